/*
 * Lays the spatial GUI out around the whole player: whether that layout is in use, and the camera
 * distance, side offset and pitch it needs. The layout is in use while Spatial GUI shows a
 * container screen in space; the camera then stands far enough behind the panel to frame the whole
 * avatar between itself and the panel, high enough (SpatialCameraHeightMixin's 1.4 blocks) to look
 * down on it, and to one side so that the avatar and the panel share the view. JEI's item list
 * covers the right of the screen, so with JEI the layout moves further to the left.
 */
package solletro.client.compat.spatial;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.tastytrash.spatialGUI.config.SpatialGUIConfig;

import solletro.client.compat.SpatialGuiSettings;

public final class SpatialLayoutCoordinator {
    /** Set when the spatial GUI's camera-height read was redirected this transition. */
    public static boolean cameraHeightHook;

    /** The camera height SpatialCameraHeightMixin gives the layout, in blocks above the feet. */
    private static final double CAMERA_HEIGHT = 1.4;
    /** The avatar's middle, which the camera looks at, in blocks above the feet. */
    private static final double AVATAR_MIDDLE = 0.9;
    /** Half the height framed: the avatar's 1.8 blocks and a margin. */
    private static final double FRAMED_HALF_HEIGHT = 1.1;
    /** The side offset as a share of the framed half height. */
    private static final float SIDE_SHARE = 0.9f;
    private static final float JEI_SIDE_SHARE = 1.3f;

    private SpatialLayoutCoordinator() {
    }

    public static boolean active() {
        Minecraft minecraft = Minecraft.getInstance();
        return FabricLoader.getInstance().isModLoaded("spatialgui") && minecraft.player != null
                && minecraft.screen instanceof AbstractContainerScreen;
    }

    /** The camera's distance behind the panel: the avatar's own, plus what frames the avatar. */
    public static float distance() {
        return (float) (SpatialGUIConfig.get().screenDistance + framing());
    }

    /** The camera's offset to the right, which puts the avatar left of the panel on screen. */
    public static float side() {
        return (float) FRAMED_HALF_HEIGHT * (SpatialGuiSettings.isJeiLoaded() ? JEI_SIDE_SHARE : SIDE_SHARE);
    }

    /** The pitch, in degrees down, that looks at the avatar's middle from a camera that far behind the panel. */
    public static float pitchForDistance(float distance) {
        double behindAvatar = distance - SpatialGUIConfig.get().screenDistance;
        return (float) Math.toDegrees(Math.atan2(CAMERA_HEIGHT - AVATAR_MIDDLE, behindAvatar));
    }

    /** How far behind the avatar the camera frames it at the camera's field of view. */
    private static double framing() {
        return FRAMED_HALF_HEIGHT / Math.tan(Math.toRadians(fov()) / 2.0);
    }

    private static float fov() {
        return Minecraft.getInstance().gameRenderer.mainCamera().fov();
    }
}
