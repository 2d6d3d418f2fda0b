// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: a named key binding; the host presses it (by name, see byName) and the mod reads clicks and held state.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final String category;
    private final InputConstants.Key key;
    private int clicks;
    private boolean down;

    public KeyMapping(String name, InputConstants.Type type, int code, String category) {
        this.name = name;
        this.category = category;
        this.key = new InputConstants.Key(type, code);
        ALL.put(name, this);
    }

    public boolean m_90859_() {
        if (clicks == 0) {
            return false;
        }
        clicks--;
        return true;
    }

    public boolean m_90857_() {
        return down;
    }

    public boolean isActiveAndMatches(InputConstants.Key other) {
        return key.equals(other);
    }

    public String getName() {
        return name;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    /** Host: one press (counted for m_90859_); hold keeps it down until setDown(false). */
    public void press(boolean hold) {
        clicks++;
        down = hold;
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    /** Host: a key went down: every mapping bound to it gets a click (and stays down if held). */
    public static void click(InputConstants.Key key, boolean hold) {
        for (KeyMapping mapping : ALL.values()) {
            if (mapping.key.equals(key)) {
                mapping.press(hold);
            }
        }
    }

    public static KeyMapping byName(String name) {
        return ALL.get(name);
    }

    public static List<KeyMapping> all() {
        return Collections.unmodifiableList(new ArrayList<>(ALL.values()));
    }
}
