/*
 * Stateless helpers that turn raw movement readings into animation inputs: stride lengths,
 * direction weights, gait amplitude and phase, landing strength, fade rates and lean rotations.
 * Most of them check for non-finite input and return a neutral value instead of passing NaN on.
 * Rotations arrive as Euler degrees. They are turned into quaternions in ZYX order, combined, and
 * turned back into degrees. jumpAirHold compares sampled poses of two clips to find a good point
 * to leave a jump's launch clip.
 */
package solletro.client.animation;

import java.util.List;
import java.util.function.Function;

import net.minecraft.util.Mth;

import org.joml.Quaternionf;
import org.joml.Vector3f;

final class MovementTuning {
	/**
	 * Number of intervals the launch clip is split into, giving 97 sample times.
	 */
	private static final int AIR_HOLD_STEPS = 96;

	/**
	 * A non-finite value, or one below floor or above 8, gives 0 rather than being capped. With
	 * floor 0.5 and cap 2, displacement 3 gives 2 and displacement 9 gives 0.
	 */
	static float strideDistance(float displacement, float floor, float cap) {
		return !Float.isFinite(displacement) || displacement < floor || displacement > 8.0F
				? 0.0F
				: Math.min(displacement, cap);
	}

	private MovementTuning() {
	}

	/**
	 * Moves the share that sprint takes from backward and the sides into forward, so the four
	 * weights keep the same total. Forward 0.2, backward 0.4 and sides 0.2 each, with sprint 0.5,
	 * give 0.6, 0.2, 0.1 and 0.1.
	 */
	static Directions sprintDirections(float forward, float backward,
			float left, float right, float sprint) {
		float t = Float.isFinite(sprint) ? Math.clamp(sprint, 0.0F, 1.0F) : 0.0F;
		return new Directions(
				forward + (backward + left + right) * t, backward * (1.0F - t),
				left * (1.0F - t), right * (1.0F - t));
	}

	record Directions(float forward, float backward, float left, float right) {
	}

	/**
	 * A reference that is not positive gives full amplitude 1. The ratio is capped at maxRatio, or
	 * at 1.2 when maxRatio is not finite. Speed 0.15 against reference 0.1 gives 1.5, capped to
	 * 1.2.
	 */
	static float gaitAmplitude(float horizontalSpeed, float reference, float maxRatio) {
		if (!Float.isFinite(reference) || reference <= 0.0F) {
			return 1.0F;
		}

		if (!Float.isFinite(horizontalSpeed)) {
			return 0.0F;
		}

		return Math.clamp(Math.max(0.0F, horizontalSpeed) / reference, 0.0F,
				Float.isFinite(maxRatio) ? Math.max(0.0F, maxRatio) : 1.2F);
	}

	/**
	 * True only when the predicted landing is at least zero seconds away and sooner than both the
	 * bridge time and the clip length.
	 */
	static boolean earlyJumpLanding(float secondsUntilLikelyLanding,
			float bridge, float clipLength) {
		return Float.isFinite(secondsUntilLikelyLanding) && Float.isFinite(bridge)
				&& Float.isFinite(clipLength)
				&& secondsUntilLikelyLanding >= 0.0F && secondsUntilLikelyLanding < bridge
				&& secondsUntilLikelyLanding < clipLength;
	}

	/**
	 * The loop always runs at least once, because limit is positive and height starts at 0, so
	 * velocity is never zero when dividing. Jump speed divided by the impact speed of a
	 * limit-height fall gives a 0 to 1 scale. Limit falls back to 5 when fullStrengthDistance is not
	 * positive.
	 */
	static float landingAmplitude(float landingSpeed, float fullStrengthDistance) {
		if (!Float.isFinite(landingSpeed) || landingSpeed <= 0.0F) {
			return 0.0F;
		}

		double limit = Float.isFinite(fullStrengthDistance) && fullStrengthDistance > 0.0F
				? fullStrengthDistance : 5.0D;
		double height = 0.0D;
		double velocity = 0.0D;

		// Simulate a vanilla fall (gravity and drag per tick) until the limit height is covered
		for (int tick = 0; tick < 1024 && height < limit; tick++) {
			velocity = (velocity + 0.08D) * 0.9800000190734863D;
			height += velocity;
		}

		return (float) Math.clamp(landingSpeed / velocity, 0.0D, 1.0D);
	}

	/**
	 * Name prefixes in order of preference. A running jump tries the running family first, then
	 * the moving one.
	 */
	static List<String> jumpFamilies(boolean moving, boolean running) {
		if (!moving) {
			return List.of("jump_idle_");
		}

		return running
				? List.of("jump_running_", "jump_moving_")
				: List.of("jump_moving_");
	}

	/**
	 * Looks up the prefix plus "landing", so "jump_moving_" becomes "jump_moving_landing". It
	 * falls back to "jump_landing" when the name is null or empty or the lookup returns null.
	 */
	static <T> T jumpContact(Function<String, T> animationByName, String family) {
		T matching = family != null && !family.isEmpty()
				? animationByName.apply(family + "landing")
				: null;

		return matching != null
				? matching
				: animationByName.apply("jump_landing");
	}

	/**
	 * When reversed, keeps only the fractional cycle and mirrors it: 2.25 gives 0.75, and a whole
	 * number gives 0 rather than 1.
	 */
	static float gaitPhase(float phase, boolean reversing) {
		if (!reversing) {
			return phase;
		}

		if (!Float.isFinite(phase)) {
			return 0.0F;
		}

		float elapsedCycles = phase - (float) Math.floor(phase);

		return elapsedCycles == 0.0F ? 0.0F : 1.0F - elapsedCycles;
	}

	static float useStrideScale(float duration) {
		return Float.isFinite(duration) ? Math.clamp(duration, 0.1F, 1.0F)
				: 1.0F;
	}

	/**
	 * Weight reaches 1 at speed 0.11 times the clamped scale. At scale 0.5 that is 0.055, so speed
	 * 0.0275 gives 0.5. Negative speed gives 0.
	 */
	static float walkWeight(float horizontalSpeed, float strideScale) {
		float scale = Float.isFinite(strideScale) ? Math.clamp(strideScale, 0.1F, 1.0F) : 1.0F;

		return Float.isFinite(horizontalSpeed)
				? Math.clamp(horizontalSpeed / (0.11F * scale), 0.0F, 1.0F)
				: 0.0F;
	}

	/**
	 * The negated test also catches NaN weights. The scaled lean is multiplied in front of the
	 * base rotation, and the result is converted back to degrees.
	 */
	static Vector3f leanUnder(Vector3f base, Vector3f lean, float weight) {
		if (!(weight > 0.0F)) {
			return new Vector3f(base);
		}

		return quaternion(new Vector3f(lean).mul(Math.min(weight, 1.0F)))
				.mul(quaternion(base))
				.getEulerAnglesZYX(new Vector3f())
				.mul(57.29578F);
	}

	/**
	 * Y is flipped on the way in and again on the way out. The result is how far the shoulder
	 * point moves under the weighted lean and translation, and zero when weight is not positive.
	 */
	static Vector3f shoulderOnLean(Vector3f resolvedShoulder,
			Vector3f bendPivot, Vector3f lean, Vector3f translation, float weight) {
		if (!(weight > 0.0F)) {
			return new Vector3f();
		}

		float blend = Math.min(weight, 1.0F);
		Vector3f bone = new Vector3f(resolvedShoulder).add(
				bendPivot.x, -bendPivot.y, bendPivot.z);
		Vector3f leaned = quaternion(new Vector3f(lean).mul(blend))
				.transform(new Vector3f(bone))
				.add(translation.x * blend, -translation.y * blend,
						translation.z * blend);

		return leaned.sub(bone).set(leaned.x, -leaned.y, leaned.z);
	}

	static Vector3f armPivot(boolean right) {
		return new Vector3f(right ? 5.0F : -5.0F, 2.0F, 0.0F);
	}

	/**
	 * Mth.DEG_TO_RAD converts degrees to radians before the ZYX rotation.
	 */
	private static Quaternionf quaternion(Vector3f rotation) {
		return new Quaternionf().rotationZYX(
				rotation.z * Mth.DEG_TO_RAD, rotation.y * Mth.DEG_TO_RAD, rotation.x * Mth.DEG_TO_RAD);
	}

	/**
	 * Seconds are clamped to 0.05–5, so the rate per second stays between 0.2 and 20. fallback is
	 * used when duration is not positive or not finite.
	 */
	static float fadeRate(float duration, float fallback) {
		float seconds = Math.clamp(Float.isFinite(duration) && duration > 0.0F
				? duration : fallback, 0.05F, 5.0F);

		return 1.0F / seconds;
	}

	static float jumpAirHold(AnimationLibrary.Clip launch,
			AnimationLibrary.Clip landing, float maximumScan) {
		// Infinity means there is no pose to match against.
		if (launch == null || landing == null || landing.bones().isEmpty()) {
			return Float.POSITIVE_INFINITY;
		}

		float end = Float.isFinite(maximumScan) && maximumScan > 0.0F
				? Math.min(launch.length(), maximumScan) : launch.length();
		float best = end;
		float bestScore = Float.MAX_VALUE;

		// Find the launch time whose pose is closest to the first landing pose
		for (int step = 0; step <= AIR_HOLD_STEPS; step++) {
			float time = end * step / AIR_HOLD_STEPS;
			float score = 0.0F;

			for (String bone : landing.bones().keySet()) {
				AnimationLibrary.Pose from = launch.sampleOnce(bone, time);
				AnimationLibrary.Pose to = landing.sampleOnce(bone, 0.0F);
				score += from.rotation().distanceSquared(to.rotation())
						+ 16.0F * from.position().distanceSquared(to.position());
			}

			// A later sample must beat the best score by more than the margin, so near-ties keep
			// the earliest time.
			if (score < bestScore - 0.0001F) {
				bestScore = score;
				best = time;
			}
		}

		return best;
	}

	/**
	 * Changes the given vector in place and returns it.
	 */
	static Vector3f shortWay(Vector3f degrees) {
		return degrees.set(
				wrapDegrees(degrees.x), wrapDegrees(degrees.y), wrapDegrees(degrees.z));
	}

	/**
	 * Java's % keeps the sign, so the result lies in [-180, 180). 190 gives -170, -190 gives 170,
	 * and 540 gives -180.
	 */
	static float wrapDegrees(float degrees) {
		float wrapped = degrees % 360.0F;
		return wrapped >= 180.0F
				? wrapped - 360.0F
				: wrapped < -180.0F ? wrapped + 360.0F : wrapped;
	}
}
