/*
 * The camera pose that a spatial GUI transition starts from, between begin and end.
 */
package solletro.client.compat.spatial;

import net.minecraft.world.phys.Vec3;

public final class SpatialCameraEntry {
    private SpatialCameraEntry() {
    }

    /** Whether this transition starts from the entry pose. */
    public static boolean begin() {
        return false;
    }

    public static float yaw(float original) {
        return original;
    }

    public static float pitch() {
        return 0.0f;
    }

    public static Vec3 position(Vec3 original) {
        return original;
    }

    public static void end() {
    }

    public static float entryFov(float fov) {
        return fov;
    }
}
