// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: drawing goes nowhere, but every text drawn is recorded (texts()) so the host can print a frame.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final List<String> texts = new ArrayList<>();

    /** Host: the texts drawn so far, in order. */
    public List<String> texts() {
        return texts;
    }

    private void record(String text) {
        texts.add(text);
    }

    public PoseStack m_280168_() {
        return pose;
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        record(text);
        return x + font.m_92895_(text);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        String s = text.getString();
        record(s);
        return x + font.m_92895_(s);
    }

    public void m_280137_(Font font, String text, int x, int y, int color) {
        record(text);
    }

    public void m_280653_(Font font, Component text, int x, int y, int color) {
        record(text.getString());
    }

    public void m_280364_(Font font, FormattedCharSequence text, int x, int y, int color) {
        record(text.toString());
    }

    public void m_280557_(Font font, Component text, int mouseX, int mouseY) {
        // The tooltip is recorded as text with a "tooltip: " prefix rather than drawn as a tooltip
        // box.
        record("tooltip: " + text.getString());
    }

    /**
     * This and the other empty methods below draw and record nothing in this stub, unlike
     * Minecraft's GuiGraphics, which renders to the screen.
     */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
    }

    public void m_280588_(int x1, int y1, int x2, int y2) {
    }

    public void m_280618_() {
    }

    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
    }

    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                          int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
    }

    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                          int textureWidth, int textureHeight) {
    }

    public void m_280480_(ItemStack stack, int x, int y) {
    }
}
