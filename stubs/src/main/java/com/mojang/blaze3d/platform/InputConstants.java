// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: keys as (type, code) values and a set of keys the host holds down (read by m_84830_).
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class InputConstants {
    private static final Set<Integer> HELD = new HashSet<>();

    public static Key m_84827_(int keyCode, int scanCode) {
        return new Key(Type.KEYSYM, keyCode);
    }

    public static boolean m_84830_(long window, int keyCode) {
        return HELD.contains(keyCode);
    }

    /** Host: GLFW key code for a name: a letter, digit or sign (as ']'), or space/shift/ctrl/alt/enter/escape/tab. */
    public static int keyCode(String name) {
        String n = name.toLowerCase(java.util.Locale.ROOT);
        if (n.length() == 1) {
            return Character.toUpperCase(n.charAt(0));
        }
        return switch (n) {
            case "space" -> 32;
            case "escape" -> 256;
            case "enter" -> 257;
            case "tab" -> 258;
            case "shift", "left_shift" -> 340;
            case "ctrl", "control", "left_control" -> 341;
            case "alt", "left_alt" -> 342;
            default -> -1;
        };
    }

    /** Host: hold or release a keyboard key (GLFW code). */
    public static void setHeld(int keyCode, boolean held) {
        if (held) {
            HELD.add(keyCode);
        } else {
            HELD.remove(keyCode);
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        public Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Key key && key.type == type && key.value == value;
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, value);
        }

        @Override
        public String toString() {
            return type + ":" + value;
        }
    }

    public enum Type {
        KEYSYM,
        MOUSE
    }
}
