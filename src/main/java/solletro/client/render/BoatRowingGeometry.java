/*
 * The geometry of rowing: the hull's transform as vanilla's boat renderer builds it, and the rower's
 * arms solved against the oars in the rider's body space. solve leans the torso until the handles
 * held are one arm's reach from their shoulders on average, bends each held oar (pitch first, yaw
 * less) until its handle lies one arm's reach from the leaned shoulder, smooths that bend and the
 * lean through the boat's RiderMotion, and gives the handles as the grips; apply leans the torso
 * about the hip and points each arm so that its hand lands on its grip, the shoulder giving a
 * little for what the smoothing leaves over. Body space is the model root's, in pixels.
 */
package solletro.client.render;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

import solletro.client.animation.VehicleGrip;

public final class BoatRowingGeometry {
    /** Each oarlock in the boat model, in pixels: ahead, up (a raft's a pixel lower) and out. */
    private static final float OARLOCK_AHEAD = 3.0F;
    private static final float OARLOCK_UP = -5.0F;
    private static final float RAFT_OARLOCK_UP = -4.0F;
    private static final float OARLOCK_OUT = 9.0F;
    /** The paddles lean out by this roll (radians). */
    private static final float PADDLE_ROLL = Mth.PI / 16.0F;
    /** Where a hand holds a paddle, in the paddle's space: mid-shaft, a pixel in from its inner end. */
    private static final Vector3f HANDLE = new Vector3f(0.0F, 1.0F, -4.0F);
    /** How far down the arm the hand holds, in pixels from the shoulder pivot. */
    private static final float HAND = 9.5F;
    /** From the shoulders down to the hip, about which the torso leans (pixels). */
    private static final float TORSO = 12.0F;
    /** The most the torso is leaned while solving, in radians (RiderMotion clamps it tighter). */
    private static final float MOST_LEAN = 0.8F;
    /** How far a shoulder may shift for its hand to meet a grip the smoothing left off reach (pixels). */
    private static final float SHOULDER_GIVE = 2.0F;
    /** The most an oar is bent toward the hand, in radians, as RiderMotion's springs clamp it. */
    private static final float MOST_BEND = 1.2F;
    /** Yaw bends this much less readily than pitch, so the oars keep their sweep. */
    private static final float YAW_SHARE = 0.25F;

    private BoatRowingGeometry() {
    }

    /** Poses the rower's arms and torso from a solved frame. */
    public static void apply(PlayerModel model, BoatPaddleAnimation.Frame frame, boolean slim) {
        float weight = Mth.clamp(frame.weight(), 0.0F, 1.0F);
        Quaternionf torso = torso(frame.torsoPitch() * weight, frame.torsoYaw() * weight);
        Vector3f hip = hip(model);
        for (ModelPart part : new ModelPart[] {model.body, model.head, model.leftArm, model.rightArm}) {
            Vector3f pivot = leaned(part, hip, torso);
            part.setPos(pivot.x, pivot.y, pivot.z);
        }
        model.body.xRot += frame.torsoPitch() * weight;
        model.body.yRot += frame.torsoYaw() * weight;
        reach(model.leftArm, frame.leftGrip(), hand(true, slim), weight);
        reach(model.rightArm, frame.rightGrip(), hand(false, slim), weight);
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

    /**
     * Solves where the arms meet the oars. The poses are the paddles' (left then right of the
     * hull, which a chest boat turns around, so there the right hand holds the left paddle); an arm
     * a riding action owns lets go of its oar by that weight, and the bend blends in by the weight.
     */
    public static BoatPaddleAnimation.Frame solve(PlayerModel model, Matrix4f boatToBody, boolean raft,
            boolean chestBoat, boolean slim, BoatPaddleAnimation.Pose left, BoatPaddleAnimation.Pose right,
            float weight, float leftArmWeight, float rightArmWeight, BoatPaddleAnimation.RiderMotion motion,
            double seconds) {
        BoatPaddleAnimation.Pose[] poses = {left, right};
        ModelPart[] arms = new ModelPart[2];
        float[] holds = new float[2];
        Vector3f[] handles = new Vector3f[2];
        for (int slot = 0; slot < 2; slot++) {
            boolean leftHand = slot == 0 != chestBoat;
            arms[slot] = leftHand ? model.leftArm : model.rightArm;
            holds[slot] = 1.0F - Mth.clamp(leftHand ? leftArmWeight : rightArmWeight, 0.0F, 1.0F);
            handles[slot] = handle(boatToBody, raft, slot, poses[slot]);
        }
        Vector3f hip = hip(model);
        float reach = hand(true, slim).length();
        // The torso leans forward while the held handles are beyond reach and back while they are
        // short of it (Newton steps on the held miss), and turns the shoulder whose handle is
        // further ahead forward.
        float lean = 0.0F;
        for (int step = 0; step < 6; step++) {
            float miss = heldMiss(arms, handles, holds, hip, lean, reach);
            float slope = (heldMiss(arms, handles, holds, hip, lean + 1.0e-3F, reach) - miss) * 1.0e3F;
            if (Math.abs(slope) < 1.0e-4F) break;
            lean = Mth.clamp(lean - miss / slope, -MOST_LEAN, MOST_LEAN);
        }
        float torsoPitch = motion.torso(lean, seconds);
        Vector3f leftHandle = handles[chestBoat ? 1 : 0];
        Vector3f rightHandle = handles[chestBoat ? 0 : 1];
        float torsoYaw = (float) Math.atan2(rightHandle.z - leftHandle.z, leftHandle.x - rightHandle.x) / 2.0F
                * holds[0] * holds[1];

        Quaternionf torso = torso(torsoPitch * weight, torsoYaw * weight);
        BoatPaddleAnimation.Pose[] solved = new BoatPaddleAnimation.Pose[2];
        Vec3[] grips = new Vec3[2];
        for (int slot = 0; slot < 2; slot++) {
            BoatPaddleAnimation.Pose pose = poses[slot];
            BoatPaddleAnimation.Pose bent = bend(boatToBody, raft, slot, pose, leaned(arms[slot], hip, torso), reach);
            BoatPaddleAnimation.Pose desired = new BoatPaddleAnimation.Pose(Mth.lerp(holds[slot] * weight, pose.pitch(), bent.pitch()),
                    Mth.lerp(holds[slot] * weight, pose.yaw(), bent.yaw()));
            solved[slot] = motion.paddle(slot, pose, desired, seconds);
            Vector3f grip = handle(boatToBody, raft, slot, solved[slot]);
            grips[slot] = new Vec3(grip.x, grip.y, grip.z);
        }
        return new BoatPaddleAnimation.Frame(solved[0], solved[1], grips[chestBoat ? 1 : 0], grips[chestBoat ? 0 : 1],
                torsoPitch, weight, torsoYaw);
    }

    /** How far the held handles are beyond reach of their shoulders with the torso leaned so far. */
    private static float heldMiss(ModelPart[] arms, Vector3f[] handles, float[] holds, Vector3f hip, float lean, float reach) {
        Quaternionf torso = torso(lean, 0.0F);
        return holds[0] * (handles[0].distance(leaned(arms[0], hip, torso)) - reach)
                + holds[1] * (handles[1].distance(leaned(arms[1], hip, torso)) - reach);
    }

    /**
     * The oar's pose, bent by at most MOST_BEND each way, whose handle lies the reach away from the
     * shoulder: Newton steps on the handle's miss, pitch taking the larger share.
     */
    private static BoatPaddleAnimation.Pose bend(Matrix4f boatToBody, boolean raft, int slot, BoatPaddleAnimation.Pose pose,
            Vector3f shoulder, float reach) {
        float pitch = pose.pitch();
        float yaw = pose.yaw();
        for (int step = 0; step < 8; step++) {
            float miss = away(boatToBody, raft, slot, pitch, yaw, shoulder);
            float byPitch = (away(boatToBody, raft, slot, pitch + 1.0e-3F, yaw, shoulder) - miss) * 1.0e3F;
            float byYaw = (away(boatToBody, raft, slot, pitch, yaw + 1.0e-3F, shoulder) - miss) * 1.0e3F;
            miss -= reach;
            float slope = byPitch * byPitch + YAW_SHARE * byYaw * byYaw;
            if (Math.abs(miss) < 1.0e-3F || slope < 1.0e-6F) break;
            pitch = Mth.clamp(pitch - miss * byPitch / slope, pose.pitch() - MOST_BEND, pose.pitch() + MOST_BEND);
            yaw = Mth.clamp(yaw - miss * YAW_SHARE * byYaw / slope, pose.yaw() - MOST_BEND, pose.yaw() + MOST_BEND);
        }
        return new BoatPaddleAnimation.Pose(pitch, yaw);
    }

    private static float away(Matrix4f boatToBody, boolean raft, int slot, float pitch, float yaw, Vector3f shoulder) {
        return handle(boatToBody, raft, slot, new BoatPaddleAnimation.Pose(pitch, yaw)).distance(shoulder);
    }

    /** Where the hand holds the paddle of the slot (0 left, 1 right of the hull), in body space. */
    private static Vector3f handle(Matrix4f boatToBody, boolean raft, int slot, BoatPaddleAnimation.Pose pose) {
        Vector3f handle = new Quaternionf().rotationZYX(PADDLE_ROLL, pose.yaw(), pose.pitch()).transform(new Vector3f(HANDLE))
                .add(OARLOCK_AHEAD, raft ? RAFT_OARLOCK_UP : OARLOCK_UP, slot == 0 ? OARLOCK_OUT : -OARLOCK_OUT);
        return boatToBody.transformPosition(handle.div(16.0F)).mul(16.0F);
    }

    /** Turns the arm, and shifts its shoulder by up to SHOULDER_GIVE, so that its hand lands on the grip. */
    private static void reach(ModelPart arm, Vec3 grip, Vector3f hand, float weight) {
        Vector3f pivot = new Vector3f(arm.x, arm.y, arm.z);
        Vector3f target = new Vector3f((float) grip.x, (float) grip.y, (float) grip.z);
        Vector3f aimAt = new Vector3f(target);
        Quaternionf aim = new Quaternionf();
        // The hand sits beside the arm's axis, so the aim point moves by the hand's miss a few times.
        for (int step = 0; step < 3; step++) {
            Vector3f angles = VehicleGrip.aim(pivot, aimAt).mul(Mth.DEG_TO_RAD);
            aim.rotationZYX(angles.z, angles.y, angles.x);
            aimAt.add(target).sub(aim.transform(new Vector3f(hand)).add(pivot));
        }
        Vector3f give = new Vector3f(target).sub(aim.transform(new Vector3f(hand)).add(pivot));
        if (give.length() > SHOULDER_GIVE) give.normalize(SHOULDER_GIVE);
        pivot.fma(weight, give);
        arm.setPos(pivot.x, pivot.y, pivot.z);
        Vector3f rotation = new Quaternionf().rotationZYX(arm.zRot, arm.yRot, arm.xRot).slerp(aim, weight)
                .getEulerAnglesZYX(new Vector3f());
        arm.setRotation(rotation.x, rotation.y, rotation.z);
    }

    /** The hand in the arm's space: down the arm, at the middle of its width. */
    private static Vector3f hand(boolean left, boolean slim) {
        return new Vector3f((left ? 1.0F : -1.0F) * (slim ? 0.5F : 1.0F), HAND, 0.0F);
    }

    private static Quaternionf torso(float pitch, float yaw) {
        return new Quaternionf().rotationZYX(0.0F, yaw, pitch);
    }

    private static Vector3f hip(PlayerModel model) {
        return new Vector3f(model.body.x, model.body.y + TORSO, model.body.z);
    }

    /** The part's pivot once the torso leans about the hip. */
    private static Vector3f leaned(ModelPart part, Vector3f hip, Quaternionf torso) {
        return torso.transform(new Vector3f(part.x, part.y, part.z).sub(hip)).add(hip);
    }
}
