/*
 * Stand-in for Spatial GUI's SpatialGUIConfig (another mod): where the GUI panel floats and where
 * the camera stands while a container screen is shown in space.
 */
package org.tastytrash.spatialGUI.config;

public class SpatialGUIConfig {
    private static final SpatialGUIConfig INSTANCE = new SpatialGUIConfig();

    /** The camera's height above the player's feet, in blocks. */
    public double cameraHeightOffset = 1.2;
    /** The camera's pitch once the transition has ended, in degrees (down is positive). */
    public double cameraTargetPitch = 0.0;
    /** Frames the panel from the view instead of the set distance and side offset. */
    public boolean smartCamera;
    /** How far ahead of the player the panel floats, in blocks. */
    public double screenDistance = 1.0;

    public static SpatialGUIConfig get() {
        return INSTANCE;
    }
}
