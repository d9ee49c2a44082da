/*
 * Stand-in for Minecraft's Hud: ticks with the game and draws the crosshair in first person.
 */
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

public class Hud {
    private final Minecraft minecraft;
    private boolean crosshairDrawn;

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
}
