/*
 * Stand-in for Minecraft's Hud: ticks with the game, draws the crosshair in first person and shows
 * the overlay message (the line above the hotbar).
 */
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class Hud {
    private final Minecraft minecraft;
    private boolean crosshairDrawn;
    private Component overlayMessage;

    public Hud(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void tick(boolean runTicks) {
    }

    public void extractCrosshair() {
        crosshairDrawn = minecraft.options.getCameraType().isFirstPerson();
    }

    public boolean crosshairDrawn() {
        return crosshairDrawn;
    }

    public void setOverlayMessage(Component message, boolean animateColor) {
        overlayMessage = message;
    }

    /** The overlay message last set, or null. */
    public Component overlayMessage() {
        return overlayMessage;
    }
}
