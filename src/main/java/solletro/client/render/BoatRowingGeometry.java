/*
 * The geometry of rowing: the hull's transform as vanilla's boat renderer builds it, and the rower's
 * arms solved against the oars in the rider's body space.
 */
package solletro.client.render;

import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public final class BoatRowingGeometry {
    private BoatRowingGeometry() {
    }

    /** Poses the rower's arms and torso from a solved frame. */
    public static void apply(PlayerModel model, BoatPaddleAnimation.Frame frame, boolean slim) {
    }

    /**
     * The boat model's space relative to the rider's render origin: the seat offset, then the hull's
     * lift, yaw, hurt wobble and bubble roll (degrees), then the model flip, as vanilla renders boats.
     */
    public static Matrix4f boatTransform(Vec3 seat, float yaw, float hurtAngle, float bubbleRoll) {
        return new Matrix4f()
                .translate((float) seat.x, (float) seat.y + 0.375F, (float) seat.z)
                .rotateY((float) Math.toRadians(180.0F - yaw))
                .rotateX((float) Math.toRadians(hurtAngle))
                .rotate(new Quaternionf().setAngleAxis((float) Math.toRadians(bubbleRoll), 1.0F, 0.0F, 1.0F))
                .scale(-1.0F, -1.0F, 1.0F)
                .rotateY((float) Math.toRadians(90.0F));
    }

    /** Solves where the arms meet the oars; null when no frame can be solved. */
    public static BoatPaddleAnimation.Frame solve(PlayerModel model, Matrix4f bodyToBoat, boolean raft,
            boolean chestBoat, boolean slim, BoatPaddleAnimation.Pose left, BoatPaddleAnimation.Pose right,
            float weight, float leftArmWeight, float rightArmWeight, BoatPaddleAnimation.RiderMotion motion,
            double seconds) {
        return null;
    }
}
