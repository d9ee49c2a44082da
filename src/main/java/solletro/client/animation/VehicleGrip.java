/*
 * Aims a hanging arm: the rotation that points a part's +Y (down the arm, in model space) from its
 * pivot at a target.
 */
package solletro.client.animation;

import org.joml.Vector3f;

public final class VehicleGrip {
    private VehicleGrip() {
    }

    /**
     * Returns x and y rotations in degrees, z 0, for ZYX order. Straight ahead (-Z) gives
     * (-90, 0, 0), straight down gives (0, 0, 0); a target at the pivot gives zero.
     */
    public static Vector3f aim(Vector3f pivot, Vector3f target) {
        Vector3f direction = new Vector3f(target).sub(pivot);
        if (direction.lengthSquared() < 1.0e-12F) return new Vector3f();
        double horizontal = Math.hypot(direction.x, direction.z);
        float pitch = (float) -Math.toDegrees(Math.atan2(horizontal, direction.y));
        float yaw = horizontal < 1.0e-6 ? 0.0F : (float) Math.toDegrees(Math.atan2(-direction.x, -direction.z));
        return new Vector3f(pitch, yaw, 0.0F);
    }
}
