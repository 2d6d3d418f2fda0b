// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: a one-line text field: value (m_94155_ / m_94144_) cut to its max length, and a hint.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String m_94155_() {
        return value;
    }

    public void m_94144_(String text) {
        this.value = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        m_94144_(value);
    }

    public void m_257771_(Component hint) {
        this.hint = hint;
    }

    @Override
    public void render(GuiGraphics graphics) {
        if (f_93624_) {
            if (value.isEmpty() && hint != null) {
                graphics.m_280614_(font, hint, x + 4, y + (height - 8) / 2, 0x707070, false);
            } else {
                graphics.m_280056_(font, value, x + 4, y + (height - 8) / 2, 0xE0E0E0, true);
            }
        }
    }

    @Override
    public String describe() {
        return "<" + getMessage().getString() + ": \"" + value + "\">";
    }
}
