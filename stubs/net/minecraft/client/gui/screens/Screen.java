/*
 * Stand-in for Minecraft's Screen: a GUI screen and its size in GUI pixels, set when the game opens it.
 */
package net.minecraft.client.gui.screens;

public abstract class Screen {
    public int width = 480;
    public int height = 270;

    public void init(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
