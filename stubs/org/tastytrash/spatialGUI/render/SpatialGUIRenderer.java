/*
 * Stand-in for Spatial GUI's SpatialGUIRenderer (another mod): shows the open container screen as a
 * panel standing in the world ahead of the player, fixed where the player stood when it opened,
 * and gives the camera pose its transition starts from.
 */
package org.tastytrash.spatialGUI.render;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.tastytrash.spatialGUI.config.SpatialGUIConfig;
import org.tastytrash.spatialGUI.util.CameraUtil;

public final class SpatialGUIRenderer {
    /** The panel's centre above the player's feet, in blocks. */
    public static final double PANEL_HEIGHT = 1.2;
    private static final double EYE_HEIGHT = 1.62;
    private static Screen shown;
    private static Vec3 feet;
    private static float yaw;

    private SpatialGUIRenderer() {
    }

    /** Whether a container screen is shown in space. */
    public static boolean isActive() {
        Minecraft minecraft = Minecraft.getInstance();
        return FabricLoader.getInstance().isModLoaded("spatialgui") && minecraft.player != null
                && minecraft.screen instanceof AbstractContainerScreen;
    }

    /** The shown screen; a newly opened one is anchored where the player stands and faces. */
    private static Screen anchor() {
        Minecraft minecraft = Minecraft.getInstance();
        if (shown != minecraft.screen) {
            shown = minecraft.screen;
            feet = minecraft.player.position();
            yaw = minecraft.player.getYRot();
        }
        return shown;
    }

    public static Vec3 getCameraStartPos() {
        anchor();
        return feet.add(new Vec3(0.0, EYE_HEIGHT, 0.0));
    }

    /** The yaw the player faced when the screen opened, which the panel faces too. */
    public static float getCameraStartYRot() {
        anchor();
        return yaw;
    }

    /** A point of the screen, in GUI pixels, on the panel in the world. */
    public static Vec3 screenToWorld(double x, double y) {
        Screen screen = anchor();
        double blocks = 2.0 * CameraUtil.PANEL_HALF_HEIGHT / screen.height;
        float radians = -yaw * Mth.DEG_TO_RAD;
        Vec3 ahead = new Vec3(0.0, 0.0, SpatialGUIConfig.get().screenDistance).yRot(radians);
        Vec3 right = new Vec3(-(x - screen.width / 2.0) * blocks, 0.0, 0.0).yRot(radians);
        return feet.add(ahead).add(right).add(new Vec3(0.0, PANEL_HEIGHT - (y - screen.height / 2.0) * blocks, 0.0));
    }

    public static Vec3 panelCentre() {
        Screen screen = anchor();
        return screenToWorld(screen.width / 2.0, screen.height / 2.0);
    }
}
