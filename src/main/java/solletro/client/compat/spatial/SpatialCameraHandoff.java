/*
 * Hands the camera back from the spatial GUI: what remains of the blend towards the handoff pose.
 */
package solletro.client.compat.spatial;

import net.minecraft.world.phys.Vec3;

public final class SpatialCameraHandoff {
    /** Set while the camera solves its target pose for the handoff. */
    public static boolean computingTarget;

    private SpatialCameraHandoff() {
    }

    /** Whether the handoff solves the camera's target itself. */
    public static boolean direct() {
        return false;
    }

    /** The share of the handoff pose still blended in, from one down to zero. */
    public static float remaining() {
        return 0.0f;
    }

    public static Vec3 position(Vec3 camera, float remaining) {
        return camera;
    }

    public static float yaw(float camera, float remaining) {
        return camera;
    }

    public static float pitch(float camera, float remaining) {
        return camera;
    }
}
