/*
 * Computes the body shift, arm aim and head turn that let a model reach toward a point, and times
 * that reach as a clip that goes out, holds and comes back. Targets given in world blocks are
 * carried into model units by toModel, and toWorld carries them back. The usual order is stepFor
 * to get a horizontal step, then reachTo to apply it and blend the arm with a weight taken from
 * reach or weight. lookAt turns the head separately and keeps its smoothed angles in a
 * caller-owned vector between frames. apply aims the arm straight ahead of the body instead of at
 * a target.
 */
package solletro.client.animation;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

import org.joml.Quaternionf;
import org.joml.Vector2f;
import org.joml.Vector3d;
import org.joml.Vector3f;

/**
 * Reach, look and aim helpers for pointing a model's arm and head at a target, with conversions
 * between world space and model space.
 */
public final class PanelReach {
	static final float LOOK_REACH = 24.0f;
	static final float EYE_HEIGHT = 4.0f;
	/**
	 * Model reach from shoulder to hand. The solver keeps the shoulder-to-target distance under
	 * this whenever it can.
	 */
	static final float HAND_REACH = 9.5f;
	/** A floor on the horizontal lead past the target in {@link #stepFor}. */
	static final float MIN_LEAD = 4.0f;
	/** The longest body step {@link #stepFor} returns. */
	public static final float MAX_STEP = 51.0f;
	/**
	 * Rendered model scale: the reach geometry works in model units, the target arrives in world
	 * blocks through {@link #toModel}.
	 */
	static final float MODEL_SCALE = 30f / 32f;
	/** The share of the aim weight that follows the progress argument of {@link #weight}. */
	public static final float PROGRESS_SHARE = 0.35f;
	public static final float OUT_SECONDS = 0.16f;
	public static final float HOLD_SECONDS = 0.08f;
	public static final float BACK_SECONDS = 0.32f;

	private PanelReach() {
	}

	/** Eased application weight of the reach clip at the given time in seconds. */
	public static float reach(float time) {
		// The negated test also sends NaN to zero, along with negative times.
		if (!(time >= 0.0f)) {
			return 0.0f;
		}

		// With OUT 0.16, HOLD 0.08 and BACK 0.32, time 0.08 gives 0.5, the span 0.16 to 0.24 gives
		// 1, and 0.40 gives 1 minus smootherStep(0.5), which is 0.5.
		if (time < OUT_SECONDS) {
			return smootherStep(time / OUT_SECONDS);
		}
		float afterOut = time - OUT_SECONDS - HOLD_SECONDS;
		return afterOut <= 0.0f ? 1.0f : 1.0f - smootherStep(afterOut / BACK_SECONDS);
	}

	/** Whether the forward-out-back clip has fully played. */
	public static boolean done(float time) {
		// The clip ends at 0.56 seconds, when reach has returned to zero.
		return time >= OUT_SECONDS + HOLD_SECONDS + BACK_SECONDS;
	}

	/**
	 * Inverse of the rising ease crossing {@code target}: returns the clip-local time
	 * (seconds) at which the reach weight first reaches it.
	 */
	public static float rising(float target) {
		float clamped = Math.max(0.0f, Math.min(1.0f, target));
		float lower = 0.0f;
		float upper = 1.0f;
		// This bisects the rising ease on [0, 1]; 24 halvings narrow the range to 2^-24. For
		// example, a target of 0.5 converges on 0.5 and returns 0.08 seconds.
		for (int i = 0; i < 24; i++) {
			float mid = (lower + upper) * 0.5f;
			if (smootherStep(mid) < clamped) {
				lower = mid;
			} else {
				upper = mid;
			}
		}
		return (lower + upper) * 0.5f * OUT_SECONDS;
	}

	/**
	 * Point weight of the aim: {@link #PROGRESS_SHARE} scaled by progress, with the remainder
	 * added by amount.
	 */
	public static float weight(float progress, float amount) {
		// Out-of-range inputs are clamped, so the result stays within [0, 1]. For example,
		// progress 1 with amount 0 gives 0.35, and progress 0.5 with amount 0.5 gives 0.175 +
		// 0.825 × 0.5 = 0.5875.
		float base = PROGRESS_SHARE * Math.max(0.0f, Math.min(1.0f, progress));
		return base + (1.0f - base) * Math.max(0.0f, Math.min(1.0f, amount));
	}

	/**
	 * Converts a world direction into a normalized model-space direction: the body yaw is undone
	 * and X and Y are flipped. No origin or scale is applied, so this is not for points.
	 */
	public static Vector3f toModelDirection(double x, double y, double z, float bodyYaw) {
		Vector3f direction = new Vector3f((float) x, (float) y, (float) z);
		new Quaternionf().rotationY((float) Math.toRadians(180.0f - bodyYaw)).invert()
				.transform(direction);
		direction.mul(-1.0f, -1.0f, 1.0f);
		// A near-zero vector is returned as is, because normalizing a zero length would give NaN.
		return direction.lengthSquared() > 1.0e-12f ? direction.normalize() : direction;
	}

	/** Inverse of {@link #toWorld}: carries a world point into model units. */
	public static Vector3f toModel(
			double targetX,
			double targetY,
			double targetZ,
			double originX,
			double originY,
			double originZ,
			float bodyYaw,
			float scale) {
		Vector3f offset = new Vector3f(
				(float) (targetX - originX),
				(float) (targetY - originY),
				(float) (targetZ - originZ));
		new Quaternionf().rotationY((float) Math.toRadians(180.0f - bodyYaw)).invert()
				.transform(offset);
		// Model axes are X and Y flipped relative to world axes. A non-positive scale is treated
		// as 1 here, just as in toWorld, which keeps the two conversions inverse to each other.
		offset.mul(-1.0f, -1.0f, 1.0f)
				.div(MODEL_SCALE * (scale > 0.0f ? scale : 1.0f));
		return offset.add(0.0f, 1.501f, 0.0f).mul(16.0f);
	}

	/** Maps a model-space point through the player renderer's render-position transform. */
	public static Vector3d toWorld(
			Vector3f modelPoint,
			double originX,
			double originY,
			double originZ,
			float bodyYaw,
			float scale) {
		// This undoes the steps of toModel in reverse order: divide by 16, remove the offset,
		// scale, flip, then apply the forward yaw rotation.
		Vector3f offset = new Vector3f(modelPoint).div(16.0f)
				.sub(0.0f, 1.501f, 0.0f)
				.mul(MODEL_SCALE * (scale > 0.0f ? scale : 1.0f)).mul(-1.0f, -1.0f, 1.0f);
		new Quaternionf().rotationY((float) Math.toRadians(180.0f - bodyYaw)).transform(offset);
		return new Vector3d(originX + offset.x, originY + offset.y, originZ + offset.z);
	}

	/**
	 * The horizontal body shift that brings the shoulder within {@link #HAND_REACH} of the
	 * target, leading along {@code toward} (or away from the target when that is too short).
	 * Returns zero when the target is already in reach, and never more than {@link #MAX_STEP}.
	 */
	public static Vector3f stepFor(ModelPart body, ModelPart arm, Vector3f toward, Vector3f target) {
		Vector3f shoulder = shoulder(body, arm);
		if (target.distance(shoulder) <= HAND_REACH) {
			return new Vector3f();
		}

		// The lead direction falls back in order: toward's horizontal part, then the
		// target-to-shoulder direction, then +Z. Any direction except the last is turned to face
		// the shoulder's side, so the body stops short of the target and does not pass it.
		Vector3f outward = new Vector3f(toward.x, 0.0f, toward.z);
		if (!(outward.lengthSquared() >= 1.0e-8f)) {
			outward.set(shoulder.x - target.x, 0.0f, shoulder.z - target.z);
		}
		if (!(outward.lengthSquared() >= 1.0e-8f)) {
			outward.set(0.0f, 0.0f, 1.0f);
		} else if (outward.x * (shoulder.x - target.x) + outward.z * (shoulder.z - target.z) < 0.0f) {
			outward.negate();
		}

		float vertical = target.y - shoulder.y;
		// After the step, the horizontal gap equals this radius, so the shoulder sits exactly
		// HAND_REACH from the target. For example, with vertical 0 the lead is 9.5. Once the
		// vertical gap reaches 9.5 the radius is 0 and MIN_LEAD takes over with 4.
		float radius = (float) Math
				.sqrt(Math.max(0.0f, HAND_REACH * HAND_REACH - vertical * vertical));
		float lead = Math.max(MIN_LEAD, radius);
		Vector3f step = outward.normalize().mul(lead).add(target).sub(shoulder);
		// Only X and Z are shifted. A step longer than MAX_STEP is scaled down to 51 with its
		// direction kept.
		step.y = 0.0f;
		return step.length() > MAX_STEP ? step.mul(MAX_STEP / step.length()) : step;
	}

	public static void reachTo(ModelPart body, ModelPart arm, Vector3f target, float weight, Vector3f step) {
		// The step is applied even when the weight is too small to aim, so the body shift does not
		// depend on the blend.
		body.x += step.x;
		body.z += step.z;
		if (!(weight > 0.0001f)) {
			return;
		}

		// Bring the target into the body's local frame before aiming the arm.
		Quaternionf rotation = new Quaternionf().rotationZYX(body.zRot, body.yRot, body.xRot);
		Vector3f localTarget = rotation.invert()
				.transform(new Vector3f(target).sub(body.x, body.y, body.z));
		aimArm(arm, VehicleGrip.aim(new Vector3f(arm.x, arm.y, arm.z), localTarget), weight);
	}

	/**
	 * Gives the arm pivot in the body's parent space: the pivot offset is rotated by the body
	 * rotation, then the body position is added.
	 */
	static Vector3f shoulder(ModelPart body, ModelPart arm) {
		return new Quaternionf().rotationZYX(body.zRot, body.yRot, body.xRot)
				.transform(new Vector3f(arm.x, arm.y, arm.z))
				.add(body.x, body.y, body.z);
	}

	/**
	 * Turns the head a fraction of the way toward the gaze angle; with no look target it eases
	 * back to straight ahead. {@code currentRadians} holds the smoothed angles between calls.
	 */
	public static void lookAt(
			ModelPart body,
			ModelPart head,
			Vector3f lookTarget,
			Vector2f currentRadians,
			float step) {
		float targetXRot = 0.0f;
		float targetYRot = 0.0f;
		if (lookTarget != null) {
			Quaternionf rotation = new Quaternionf().rotationZYX(body.zRot, body.yRot, body.xRot);
			Vector3f eye = rotation.invert().transform(new Vector3f(lookTarget).sub(body.x, body.y, body.z));
			eye.sub(head.x, head.y - EYE_HEIGHT, head.z);
			// A target behind the head is clamped to the forward side, which pins yaw near ±90°
			// before the clamps below.
			float forward = Math.max(0.001f, -eye.z);
			targetYRot = (float) Math.atan2(-eye.x, forward);
			targetXRot = (float) Math.atan2(eye.y,
					Math.hypot(eye.x, forward));
			// The limits are about ±55° of yaw and −30° to +45° of pitch.
			targetYRot = Mth.clamp(targetYRot, -0.9599311f, 0.9599311f);
			targetXRot = Mth.clamp(targetXRot, -0.5235988f, 0.7853982f);
		}

		// x holds pitch and y holds yaw. A step of 1 snaps to the target, and 0 leaves the head
		// where it was.
		currentRadians.lerp(new Vector2f(targetXRot, targetYRot), step);
		head.setRotation(currentRadians.x, currentRadians.y, 0.0f);
	}

	public static void apply(ModelPart body, ModelPart arm, float weight) {
		if (!(weight > 0.0001f)) {
			return;
		}

		aimArm(arm, toward(body, arm), weight);
	}

	static Vector3f toward(ModelPart body, ModelPart arm) {
		Quaternionf rotation = new Quaternionf().rotationZYX(body.zRot, body.yRot, body.xRot);
		// The aim point is LOOK_REACH units along the body's −Z, starting EYE_HEIGHT units along
		// its −Y from the body position. As in reachTo, it is brought into the body's local frame,
		// where the arm pivot lies, before aiming.
		Vector3f eye = rotation.transform(new Vector3f(0.0f, -EYE_HEIGHT, 0.0f)).add(body.x, body.y, body.z);
		Vector3f forward = rotation.transform(new Vector3f(0.0f, 0.0f, -1.0f));
		return VehicleGrip.aim(new Vector3f(arm.x, arm.y, arm.z),
				rotation.invert().transform(eye.add(forward.mul(LOOK_REACH)).sub(body.x, body.y, body.z)));
	}

	/**
	 * Blends the arm's rotation toward {@code targetDegrees} by the weight, working in degrees.
	 */
	private static void aimArm(ModelPart arm, Vector3f targetDegrees, float weight) {
		float degreesPerRadian = 57.29578f;
		Vector3f from = new Vector3f(arm.xRot, arm.yRot, arm.zRot).mul(degreesPerRadian);
		// The weight is capped at 1, so the arm blends at most fully onto the new direction.
		Vector3f mixed = ClipSequencePlayer.mixRotation(from, targetDegrees, Math.min(1.0f, weight));
		arm.xRot = mixed.x / degreesPerRadian;
		arm.yRot = mixed.y / degreesPerRadian;
		arm.zRot = mixed.z / degreesPerRadian;
	}

	private static float smootherStep(float value) {
		float clamped = Math.max(0.0f, Math.min(1.0f, value));
		// This is 6t⁵ − 15t⁴ + 10t³, whose slope and curvature are both zero at 0 and at 1.
		return clamped * clamped * clamped
				* (clamped * (clamped * 6.0f - 15.0f) + 10.0f);
	}
}
