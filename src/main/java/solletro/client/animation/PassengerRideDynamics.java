/*
 * Keeps a pitch and bank tilt for each vehicle, in a WeakHashMap keyed by the entity, so entries
 * go away once the entity is collected. update advances the state at most once per vehicle tick:
 * climbing or falling drives pitch, and yaw change scaled by horizontal speed drives bank, both
 * eased exponentially. sample blends the previous and current values by the partial tick for
 * rendering, and returns zero tilt for vehicles that update has never seen.
 */
package solletro.client.animation;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Per-vehicle pitch and bank tilt derived from the vehicle's vertical motion and turn rate,
 * updated once per tick and interpolated for rendering.
 */
public final class PassengerRideDynamics {
	private PassengerRideDynamics() {
	}

	private static final Map<Entity, State> STATES = new WeakHashMap<>();

	public static void update(Entity vehicle, AnimationLibrary.PassengerAnimation descriptor) {
		if (vehicle == null || descriptor == null) {
			return;
		}

		State state = STATES.computeIfAbsent(vehicle, ignored -> new State());
		// Repeated calls within the same vehicle tick are ignored, so the easing advances once per
		// tick. The first call always runs because lastTick starts at Integer.MIN_VALUE.
		if (state.lastTick == vehicle.tickCount) {
			return;
		}

		state.previousPitch = state.pitch;
		state.previousBank = state.bank;

		Vec3 motion = vehicle.getDeltaMovement();
		float speed = (float) motion.horizontalDistance();
		// For example, a threshold of 0.2 ramps the bank from a speed of 0.13 to 0.2. A threshold
		// of 0 gives the narrow range 0.02 to 0.021.
		float speedStart = Math.max(0.02f, descriptor.speedThreshold() * 0.65f);
		float speedFactor = smoothStep(
				speedStart,
				Math.max(speedStart + 0.001f, descriptor.speedThreshold()),
				speed);
		float verticalFactor = smoothStep(
				0.015f,
				Math.max(0.04f, descriptor.speedThreshold() * 0.5f),
				(float) Math.abs(motion.y));

		// Descending motion, where motion.y is negative, gives positive pitch, limited to
		// ±verticalTiltDegrees.
		float targetPitch = Mth.clamp(
				(float) -motion.y * descriptor.verticalSensitivity() * descriptor.verticalTiltDegrees(),
				-descriptor.verticalTiltDegrees(),
				descriptor.verticalTiltDegrees());
		targetPitch *= verticalFactor;

		float yaw = vehicle.getYRot();
		float targetTurnRate = 0.0f;
		if (state.yawInitialized && speedFactor > 0.0f) {
			// Wrapping makes a turn from 179° to −179° count as 2°. Changes under 0.2° are treated
			// as no turn, and on the first tick there is no previous yaw, so there is no bank.
			float yawDelta = Mth.wrapDegrees(yaw - state.lastYaw);
			if (Math.abs(yawDelta) >= 0.2f) {
				targetTurnRate = yawDelta * speedFactor;
			}
		}
		// The turn rate decays faster, at 0.45, when there is no turn than it builds toward one,
		// at 0.28. It snaps to zero below 0.05 so it does not drift forever.
		state.turnRate = Mth.lerp(targetTurnRate == 0.0f ? 0.45f : 0.28f, state.turnRate, targetTurnRate);
		if (Math.abs(state.turnRate) < 0.05f) {
			state.turnRate = 0.0f;
		}

		float targetBank = Mth.clamp(
				-state.turnRate * descriptor.bankSensitivity(),
				-descriptor.bankDegrees(),
				descriptor.bankDegrees());
		state.lastYaw = yaw;
		state.yawInitialized = true;

		// This treats tiltResponse as a per-second rate over 20 ticks a second. For example, a
		// response of 10 gives alpha ≈ 0.39, and the floor of 0.1 gives about 0.005.
		float alpha = 1.0f - (float) Math.exp(-Math.max(0.1f, descriptor.tiltResponse()) / 20.0f);
		state.pitch = Mth.lerp(alpha, state.pitch, targetPitch);
		state.bank = Mth.lerp(alpha, state.bank, targetBank);
		state.lastTick = vehicle.tickCount;
	}

	public static Tilt sample(Entity vehicle, float partialTick) {
		State state = vehicle == null ? null : STATES.get(vehicle);
		if (state == null) {
			return Tilt.ZERO;
		}

		float alpha = Mth.clamp(partialTick, 0.0f, 1.0f);
		return new Tilt(
				Mth.lerp(alpha, state.previousPitch, state.pitch),
				Mth.lerp(alpha, state.previousBank, state.bank));
	}

	public static boolean isTracking(Entity vehicle) {
		return vehicle != null && STATES.containsKey(vehicle);
	}

	public static void clear(Entity vehicle) {
		if (vehicle != null) {
			STATES.remove(vehicle);
		}
	}

	private static float smoothStep(float edge0, float edge1, float value) {
		// When the edges are equal or reversed, the result becomes a hard step at edge1.
		if (edge1 <= edge0) {
			return value >= edge1 ? 1.0f : 0.0f;
		}
		float t = Mth.clamp((value - edge0) / (edge1 - edge0), 0.0f, 1.0f);
		return t * t * (3.0f - 2.0f * t);
	}

	public record Tilt(float pitch, float bank) {
		private static final Tilt ZERO = new Tilt(0.0f, 0.0f);
	}

	private static final class State {
		private int lastTick = Integer.MIN_VALUE;
		private float previousPitch;
		private float pitch;
		private float previousBank;
		private float bank;
		private float lastYaw;
		private boolean yawInitialized;
		private float turnRate;
	}
}
