// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: one wrapped line of text ready to draw; the host keeps its plain text so drawn lines can be printed.
package net.minecraft.util;

/**
 * Minecraft's interface feeds styled characters to a sink and has no text().
 */
public interface FormattedCharSequence {
    String text();

    static FormattedCharSequence of(String text) {
        return () -> text;
    }
}
