/*
 * Stand-in for Minecraft's Font: the game's text renderer, which GuiGraphics draws strings with.
 */
package net.minecraft.client.gui;

public class Font {
}
