/*
 * Stand-in for Minecraft's Screen: a screen's size, set when the game opens it.
 */
package net.minecraft.client.gui.screens;

public abstract class Screen {
    public int width;
    public int height;

    public void init(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
