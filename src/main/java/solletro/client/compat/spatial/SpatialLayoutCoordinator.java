/*
 * Lays the spatial GUI out around the whole player: whether that layout is in use, and the camera
 * distance, side offset and pitch it needs.
 */
package solletro.client.compat.spatial;

public final class SpatialLayoutCoordinator {
    /** Set when the spatial GUI's camera-height read was redirected this transition. */
    public static boolean cameraHeightHook;

    private SpatialLayoutCoordinator() {
    }

    public static boolean active() {
        return false;
    }

    public static float distance() {
        return 0.0f;
    }

    public static float side() {
        return 0.0f;
    }

    public static float pitchForDistance(float distance) {
        return 0.0f;
    }
}
