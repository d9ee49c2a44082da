/*
 * Stand-in for Spatial GUI's CameraUtil (another mod): how far from a GUI panel of fixed height
 * the camera stands, and how far to its side, for the panel to fill the screen at a field of view.
 */
package org.tastytrash.spatialGUI.util;

public final class CameraUtil {
    public static final float PANEL_HALF_HEIGHT = 0.5f;
    private static final float SIDE_SHARE = 0.25f;

    private CameraUtil() {
    }

    public static float calculateAutoFovDistance(float screenFov, boolean smartCamera) {
        return PANEL_HALF_HEIGHT / (float) Math.tan(Math.toRadians(screenFov) / 2.0);
    }

    public static float calculateAutoFovSideOffset(float screenFov, boolean smartCamera) {
        return calculateAutoFovDistance(screenFov, smartCamera) * SIDE_SHARE;
    }
}
