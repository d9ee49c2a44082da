/*
 * Stand-in for Minecraft's GuiGraphics: keeps each fill and string drawn, one line a call, in place
 * of pixels, so the host can print or check what a frame drew.
 */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public class GuiGraphics {
    public final List<String> drawn = new ArrayList<>();

    public void fill(int x1, int y1, int x2, int y2, int color) {
        drawn.add("fill " + x1 + " " + y1 + " " + x2 + " " + y2);
    }

    public void drawString(Font font, String text, int x, int y, int color) {
        drawn.add("text " + x + " " + y + " " + text);
    }
}
