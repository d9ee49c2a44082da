/*
 * Animates the oars of boats steered by a rowing player and caches one solved rowing frame per
 * boat per rendered frame. The private animation(boat) is the shared entry point: it looks up or
 * rebuilds the boat's Animation, replays each game tick that passed since its last call (rowing
 * weight, phase and each Paddle), and clears the cached solution. frame() samples both paddles at
 * the partial tick and hands them, with the boat's RiderMotion springs, to BoatRowingPose.solve.
 * beginFrame must run once per rendered frame, because the static frame counter is what lets a
 * cached solution expire.
 */
package solletro.client.render;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;
import net.minecraft.world.entity.vehicle.boat.AbstractChestBoat;
import net.minecraft.world.phys.Vec3;

/**
 * The state of rowing.
 *
 * <p>Each boat's oars follow vanilla's rowing phase, advanced once per game tick, and are smoothed
 * for rendering: a direction change starts from the paddle's current pitch and yaw rather than
 * jumping to the new target pose.
 */
public final class BoatPaddleAnimation {
    /**
     * Phase added per game tick while an oar moves; at this rate an oar completes a full stroke of
     * two pi in 16 ticks.
     */
    private static final float STEP = Mth.PI / 8.0F;

    /**
     * Weak keys let an unloaded boat's Animation be collected. Entries are also dropped as soon as
     * the boat has no qualifying rower, so the rowing weight restarts from zero the next time.
     */
    private static final Map<AbstractBoat, Animation> BOATS = new WeakHashMap<>();

    /**
     * Rendered-frame counter compared against Animation.frame; it only grows, so the initial -1 in
     * Animation never matches it.
     */
    private static long frame;

    private BoatPaddleAnimation() {}

    /**
     * Drops every boat's state; the next query rebuilds it from the boat's own rowing time.
     */
    public static void reset() {
        BOATS.clear();
    }

    /** Called once per game frame; invalidates the cached solutions of the previous frame. */
    public static void beginFrame() {
        frame++;
        BoatRowingPose.beginFrame();
    }

    /** One oar's pitch and yaw. */
    public record Pose(float pitch, float yaw) {}

    /**
     * One solved rowing pose: both oars, where the hands grip them, and the rider's torso.
     * {@code weight} is how far the rowing pose is blended in, from zero to one.
     */
    public record Frame(Pose left, Pose right, Vec3 leftGrip, Vec3 rightGrip, float torsoPitch, float weight,
                        float torsoYaw) {
        /** A frame without torso yaw. */
        public Frame(Pose left, Pose right, Vec3 leftGrip, Vec3 rightGrip, float torsoPitch, float weight) {
            this(left, right, leftGrip, rightGrip, torsoPitch, weight, 0.0F);
        }
    }

    /** Vanilla's oar-pose formula, used as each paddle's target. */
    public static Pose vanillaPose(int side, float phase) {
        // Each angle comes from a sine of the phase mapped into zero to one. At phase 0 the pitch
        // factor is 0.5, so pitch sits halfway between its two bounds; yaw uses the phase shifted
        // by one radian.
        float pitch = Mth.lerp(((float) Math.sin(-phase) + 1.0F) / 2.0F, -1.0471976F, -0.2617994F);
        float yaw = Mth.lerp(((float) Math.sin(-phase + 1.0F) + 1.0F) / 2.0F, -Mth.PI / 4.0F, Mth.PI / 4.0F);
        // Side 1 mirrors yaw as pi minus yaw, so both oars sweep symmetrically.
        return new Pose(pitch, side == 1 ? Mth.PI - yaw : yaw);
    }

    /**
     * Shared by tick, weight and frame. It returns null and forgets the boat unless the
     * controlling passenger is a client player that isRower accepts; otherwise it catches the
     * Animation up to the boat's current tick.
     */
    private static Animation animation(AbstractBoat boat) {
        if (!(boat.getControllingPassenger() instanceof AbstractClientPlayer rower) || !BoatRowingPose.isRower(rower)) {
            BOATS.remove(boat);
            return null;
        }
        Animation animation = BOATS.computeIfAbsent(boat, Animation::new);
        int age = boat.tickCount - animation.tick;
        // A gap of more than 40 ticks, a tick count that went backwards or a different rower makes
        // replay meaningless, so the state is rebuilt from the boat's own rowing time instead.
        if (age < 0 || age > 40 || animation.rowerId != rower.getId()) {
            animation = new Animation(boat);
            BOATS.put(boat, animation);
            return animation;
        }
        // Several calls within one tick share a single replay; only the first call after the tick
        // advances anything.
        if (age == 0) {
            return animation;
        }

        // Backing is read once and applied to every replayed tick.
        boolean backing = backing(boat, rower);
        for (int step = 0; step < age; step++) {
            animation.previousWeight = animation.weight;
            // Weight rises 0.2 per tick and reaches 1 after five ticks; it never falls while the
            // entry lives. previousWeight keeps the value that the partial tick interpolates from.
            animation.weight = Math.min(1.0F, animation.weight + 0.2F);
            for (int side = 0; side < 2; side++) {
                boolean paddling = boat.getPaddleState(side);
                // A paddling oar moves forward (1); a resting oar moves backward (-1) while
                // backing and stays still (0) otherwise.
                int direction = paddling ? 1 : backing ? -1 : 0;
                // Chest boats are drawn turned around, so their oars run the other way.
                if (boat instanceof AbstractChestBoat) direction = -direction;
                animation.phase[side] += direction * STEP;
                // Past 16 full turns the phase is reduced modulo two pi. This leaves the
                // sine-based pose unchanged and keeps the float precise.
                if (Math.abs(animation.phase[side]) > 32.0F * Mth.PI) {
                    animation.phase[side] %= Mth.TWO_PI;
                }
                animation.paddles[side].tick(direction, animation.phase[side]);
            }
        }
        // Clearing the solution forces frame() to solve again for the new oar state.
        animation.tick = boat.tickCount;
        animation.solution = null;
        return animation;
    }

    /** Advances the boat's oars to its current tick. */
    public static void tick(AbstractBoat boat) {
        animation(boat);
    }

    /** How far the rowing pose is blended in, eased with a smoothstep curve. */
    public static float weight(AbstractBoat boat, float partialTick) {
        Animation animation = animation(boat);
        if (animation == null) {
            return 0.0F;
        }
        // Smoothstep of the tick-interpolated weight: for example, linear 0.2 gives 0.008 × 7.24 ≈
        // 0.058, while linear 0.5 stays 0.5. It is zero when the boat has no rower.
        float progress = Mth.clamp(partialTick, 0.0F, 1.0F);
        float linear = Mth.lerp(progress, animation.previousWeight, animation.weight);
        return linear * linear * linear * (10.0F + linear * (-15.0F + 6.0F * linear));
    }

    /** The oars as the rider grips them, smoothed to this frame. */
    public static Frame frame(AbstractBoat boat, float partialTick) {
        return frame(boat, partialTick, null, null);
    }

    /**
     * Solves against the given model and state, or against a sampled one when they are null.
     * The solution is cached until the frame, the partial tick or the oars change.
     */
    static Frame frame(AbstractBoat boat, float partialTick, PlayerModel liveModel, AvatarRenderState liveState) {
        Animation animation = animation(boat);
        if (animation == null) {
            return null;
        }
        float progress = Mth.clamp(partialTick, 0.0F, 1.0F);
        // The cached solution is reused only for the same rendered frame and the same clamped
        // partial tick. A null solution, including one from a failed solve, is always retried.
        if (animation.frame != frame || animation.partial != progress || animation.solution == null) {
            Pose left = animation.paddles[0].sample(progress);
            Pose right = animation.paddles[1].sample(progress);
            // In a chest boat each oar takes the other side's pose, mirrored, to match the hull
            // that orientHull turns around.
            if (boat instanceof AbstractChestBoat) {
                Pose leftSide = left;
                left = oppositeSide(right);
                right = oppositeSide(leftSide);
            }
            // weight() reaches the same tick, so calling it here replays nothing.
            animation.solution = BoatRowingPose.solve(
                    boat, left, right, weight(boat, progress), progress, liveModel, liveState, animation.motion);
            animation.frame = frame;
            animation.partial = progress;
        }
        return animation.solution;
    }

    /**
     * Copies an oar's pitch and yaw onto the part's X and Y rotations.
     */
    public static void apply(ModelPart paddle, Pose pose) {
        paddle.xRot = pose.pitch();
        paddle.yRot = pose.yaw();
    }

    /** The same pose mirrored to the other side, for vehicles whose hull is reversed. */
    public static Pose oppositeSide(Pose pose) {
        return new Pose(pose.pitch(), Mth.PI - pose.yaw());
    }

    /** Whether the rower is paddling backwards: from the input locally, from the boat's motion otherwise. */
    private static boolean backing(AbstractBoat boat, AbstractClientPlayer rower) {
        // For the local player, backing means the backward key is held without forward.
        if (rower instanceof LocalPlayer localPlayer) {
            Input keyPresses = localPlayer.input.keyPresses;
            return keyPresses.backward() && !keyPresses.forward();
        }
        double yaw = Math.toRadians(boat.getYRot());
        // For other riders, this tick's horizontal displacement is projected onto the direction
        // the boat's yaw faces; below -0.01 blocks per tick counts as backing.
        return -Math.sin(yaw) * (boat.getX() - boat.xo) + Math.cos(yaw) * (boat.getZ() - boat.zo) < -0.01;
    }

    /**
     * Per-boat rowing state. It is created only after animation() has found a controlling
     * passenger, which the constructor reads.
     */
    private static final class Animation {
        /**
         * These placeholders are replaced in the constructor by paddles synced to the boat.
         */
        final Paddle[] paddles = {new Paddle(0, false, 0.0F), new Paddle(1, false, 0.0F)};
        final float[] phase = new float[2];
        int tick;
        final int rowerId;
        float previousWeight;
        float weight;
        float partial;
        /**
         * -1 never equals the frame counter, so the first frame() call always solves.
         */
        long frame = -1;
        Frame solution;
        final RiderMotion motion = new RiderMotion();

        Animation(AbstractBoat boat) {
            tick = boat.tickCount;
            rowerId = boat.getControllingPassenger().getId();
            for (int side = 0; side < 2; side++) {
                boolean mirrored = boat instanceof AbstractChestBoat;
                // Starts from the boat's own rowing time, negated for chest boats just like the
                // replayed direction.
                phase[side] = boat.getRowingTime(side, 1.0F) * (mirrored ? -1 : 1);
                paddles[side] = new Paddle(side, boat.getPaddleState(side) ? (mirrored ? -1 : 1) : 0, phase[side]);
            }
        }
    }

    /** The rider's own motion: damped responses for the torso and each paddle's pitch and yaw. */
    public static final class RiderMotion {
        /**
         * The torso spring uses rate 16 and its own asymmetric clamp; each oar's pitch and yaw
         * springs use rate 20 and are clamped to ±1.2.
         */
        private final Response torso = new Response(16.0F, -0.7853982F, 0.61086524F);
        private final Response[] pitch = {new Response(20.0F, -1.2F, 1.2F), new Response(20.0F, -1.2F, 1.2F)};
        private final Response[] yaw = {new Response(20.0F, -1.2F, 1.2F), new Response(20.0F, -1.2F, 1.2F)};

        /**
         * The springs smooth the difference between the desired and the previous oar pose, and
         * that smoothed difference is added back to the previous pose.
         */
        Pose paddle(int side, Pose old, Pose desired, double now) {
            return new Pose(old.pitch() + pitch[side].update(desired.pitch() - old.pitch(), now),
                    old.yaw() + yaw[side].update(desired.yaw() - old.yaw(), now));
        }

        public float torso(float desired, double now) {
            // Unlike paddle, this spring smooths the absolute torso angle.
            return torso.update(desired, now);
        }
    }

    /**
     * A critically damped spring that keeps its displacement and velocity between updates; it snaps
     * to the target when the time goes backwards or jumps by more than half a second.
     */
    private static final class Response {
        private final float rate;
        private final float minimum;
        private final float maximum;
        private double time = Double.NaN;
        private float value;
        private float velocity;

        Response(float rate, float minimum, float maximum) {
            this.rate = rate;
            this.minimum = minimum;
            this.maximum = maximum;
        }

        /**
         * Advances the exact solution of a critically damped spring from the stored time to now.
         */
        float update(float desired, double now) {
            // A non-finite target or time returns the last value and leaves the state untouched.
            if (!Float.isFinite(desired) || !Double.isFinite(now)) return value;
            double seconds = now - time;
            // The first call, while time is still NaN, also snaps to the target.
            if (!Double.isFinite(time) || seconds < 0.0 || seconds > 0.5) {
                time = now;
                value = desired;
                velocity = 0.0F;
                return value;
            }
            // A zero step returns the current value without advancing.
            if (seconds == 0.0) return value;
            // For rate 20 over 0.05 s, decay is e^-1 ≈ 0.368. Starting 1 above the target at rest,
            // the impulse is 1, the value lands 0.736 above the target and the velocity becomes
            // -7.36.
            float decay = (float) Math.exp(-rate * seconds);
            float displacement = value - desired;
            float displacementImpulse = (velocity + rate * displacement) * (float) seconds;
            value = desired + (displacement + displacementImpulse) * decay;
            velocity = (velocity - rate * displacementImpulse) * decay;
            // Only the value is clamped; the velocity keeps its unclamped course.
            value = Mth.clamp(value, minimum, maximum);
            time = now;
            return value;
        }
    }

    /**
     * One oar following vanilla's pose for its phase. When the direction changes, the difference
     * between the old pose and the new target, and of their velocities, is blended out.
     */
    public static final class Paddle {
        private final int side;
        private int direction;
        /**
         * Phase at the end of the current tick; within a tick the phase runs from phaseEnd minus
         * direction × STEP up to it.
         */
        private float phaseEnd;
        /**
         * Pose and velocity differences left over from the last direction change; sample fades
         * them out over duration().
         */
        private Pose offset = new Pose(0.0F, 0.0F);
        private Pose velocityOffset = new Pose(0.0F, 0.0F);
        /**
         * Seconds since the last direction change, at the previous and the current tick. It grows
         * by 0.05 per tick and is capped at 0.3; starting at the cap means no blend is pending.
         */
        private float previousTime = 0.3F;
        private float time = 0.3F;

        public Paddle(int side, boolean paddling, float phaseEnd) {
            this(side, paddling ? 1 : 0, phaseEnd);
        }

        public Paddle(int side, int direction, float phaseEnd) {
            this.side = side;
            this.direction = direction;
            this.phaseEnd = phaseEnd;
        }

        public void tick(boolean paddling, float phaseEnd) {
            tick(paddling ? 1 : 0, phaseEnd);
        }

        /**
         * On a direction change, the pose and velocity at the end of the old tick are compared
         * with the new target at the start of the new tick. The stored offsets make sample
         * continue from where the oar was instead of jumping.
         */
        public void tick(int nextDirection, float nextPhaseEnd) {
            if (nextDirection != direction) {
                // Sampled before direction and phaseEnd change, because both feed the sample.
                Pose old = sample(1.0F);
                Pose oldVelocity = velocity(1.0F);
                direction = nextDirection;
                phaseEnd = nextPhaseEnd;
                Pose target = target(0.0F);
                Pose targetVelocity = targetVelocity(0.0F);
                offset = new Pose(old.pitch() - target.pitch(), old.yaw() - target.yaw());
                velocityOffset = new Pose(
                        oldVelocity.pitch() - targetVelocity.pitch(), oldVelocity.yaw() - targetVelocity.yaw());
                // Time restarts at one tick. With a duration of 0.15 s, progress reaches 1/3 at
                // the end of this tick and 1 after three ticks.
                previousTime = 0.0F;
                time = 0.05F;
            } else {
                previousTime = time;
                time = Math.min(0.3F, time + 0.05F);
            }
            phaseEnd = nextPhaseEnd;
        }

        public Pose sample(float partialTick) {
            float progress = Mth.clamp(partialTick, 0.0F, 1.0F);
            Pose base = target(progress);
            float linear = progress(progress);
            // decay falls from 1 to 0 with zero slope at both ends. displacementAllowance is zero
            // at both ends and has slope 1 at the start, so the blended pose keeps the old
            // velocity at the switch and meets the target with nothing left over.
            float decay =
                    1.0F - linear * linear * linear * (10.0F + linear * (-15.0F + 6.0F * linear));
            float displacementAllowance = duration()
                    * (linear - linear * linear * linear
                            * (6.0F + linear * (-8.0F + 3.0F * linear)));
            return new Pose(
                    base.pitch()
                            + offset.pitch() * decay
                            + velocityOffset.pitch() * displacementAllowance,
                    base.yaw()
                            + offset.yaw() * decay
                            + velocityOffset.yaw() * displacementAllowance);
        }

        /**
         * Time derivative of sample: the first factor is the per-second derivative of decay and
         * the second is that of the allowance. It is used only to capture the velocity at a
         * direction change.
         */
        private Pose velocity(float partialTick) {
            Pose base = targetVelocity(partialTick);
            float linear = progress(partialTick);
            float decayRate =
                    -30.0F * linear * linear * (1.0F - linear) * (1.0F - linear) / duration();
            float allowanceRate = 1.0F - linear * linear * (18.0F + linear * (-32.0F + 15.0F * linear));
            return new Pose(
                    base.pitch()
                            + offset.pitch() * decayRate
                            + velocityOffset.pitch() * allowanceRate,
                    base.yaw()
                            + offset.yaw() * decayRate
                            + velocityOffset.yaw() * allowanceRate);
        }

        /**
         * Blends toward a moving oar last 0.15 s and blends toward rest last 0.3 s.
         */
        private float duration() {
            return direction != 0 ? 0.15F : 0.3F;
        }

        private float progress(float partialTick) {
            return Mth.clamp(Mth.lerp(partialTick, previousTime, time) / duration(), 0.0F, 1.0F);
        }

        private float phase(float partialTick) {
            return Mth.lerp(partialTick, phaseEnd - direction * STEP, phaseEnd);
        }

        private Pose target(float partialTick) {
            // A resting oar targets the phase-0 pose.
            return vanillaPose(side, direction != 0 ? phase(partialTick) : 0.0F);
        }

        private Pose targetVelocity(float partialTick) {
            if (direction == 0) return new Pose(0.0F, 0.0F);
            float phase = phase(partialTick);
            // The phase advances one STEP per 0.05 s tick, so these velocities are in radians per
            // second.
            float angularVelocity = direction * STEP / 0.05F;
            // 0.3926991 is half the pitch range of vanillaPose and pi/4 is half its yaw range, the
            // amplitudes of its two sines. Side 1 negates the yaw velocity because its yaw is
            // mirrored.
            float pitchVelocity = -0.3926991F * (float) Math.cos(-phase) * angularVelocity;
            float yawVelocity = -Mth.PI / 4.0F * (float) Math.cos(-phase + 1.0F) * angularVelocity;
            return new Pose(pitchVelocity, side == 1 ? -yawVelocity : yawVelocity);
        }
    }
}
