/*
 * Stand-in for Minecraft's Screen: a GUI screen and its size in GUI pixels.
 */
package net.minecraft.client.gui.screens;

public abstract class Screen {
    public int width = 480;
    public int height = 270;
}
