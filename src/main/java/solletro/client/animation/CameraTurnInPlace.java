/*
 * Keeps a body yaw that follows the camera yaw and, once camera input pauses, picks a left or
 * right turn clip weighted by how far the body turned since tracking began. update runs every tick
 * and returns the body yaw while moving through IDLE, TRACKING and ANIMATING; sample and active
 * read the clip, time and strength it leaves behind. reset seeds previousLook and targetYaw from
 * the current yaw, and without it the first update measures the look change from zero.
 */
package solletro.client.animation;

import org.joml.Vector3f;

/** Turns the body toward the camera yaw, then plays a turn-in-place clip once camera input pauses. */
final class CameraTurnInPlace {
    private enum State { IDLE, TRACKING, ANIMATING }

    private static final float RETARGET_SECONDS = 0.08f;
    private static final float ANGLE_EPSILON = 0.001f;

    private State state = State.IDLE;
    private float previousLook;
    /**
     * Unwrapped target that accumulates the wrapped per-tick look changes, so it can pass ±180 and
     * stays continuous across the seam.
     */
    private float targetYaw;
    private float bodyYaw;
    private float trackingStartYaw;
    private float time;
    private float strength;
    private float retargetTime;
    private double lastMotionTime;
    private boolean retargeting;
    private AnimationLibrary.Clip clip;
    private AnimationLibrary.Clip addition;

    void reset(float visualYaw, float lookYaw, double motionTime) {
        state = State.IDLE;
        previousLook = lookYaw;
        trackingStartYaw = visualYaw;
        bodyYaw = visualYaw;
        // The target is the look yaw's equivalent nearest the body: visual 350 and look 10 give
        // wrap(-340) = 20, so the target is 370.
        targetYaw = visualYaw + wrap(lookYaw - visualYaw);
        lastMotionTime = motionTime;
        retargetTime = 0.0f;
        strength = 0.0f;
        time = 0.0f;
        retargeting = false;
        clip = null;
        addition = null;
    }

    float update(float lookYaw, double motionTime, float tickTime,
                 TurnInPlaceController.Settings settings) {
        float delta = wrap(lookYaw - previousLook);
        previousLook = lookYaw;
        targetYaw += delta;

        boolean changed = Math.abs(delta) > 1.0e-6f;
        if (changed) lastMotionTime = motionTime;
        if (state == State.ANIMATING) {
            // While animating, the body yaw is held but targetYaw keeps accumulating, so a turn
            // made during the clip is caught up after it ends.
            time = Math.min(clip.length(), time + tickTime);
            if (time < clip.length()) return bodyYaw;

            clip = null;
            strength = 0.0f;
            state = State.IDLE;
            // At clip end, a leftover gap re-enters tracking with an eased retarget rather than a
            // snap.
            if (Math.abs(wrap(targetYaw - bodyYaw)) > ANGLE_EPSILON) {
                beginTracking(true);
            }
            return bodyYaw;
        }
        if (state == State.IDLE) {
            if (!changed) return bodyYaw;
            beginTracking(false);
        }

        if (retargeting) {
            retargetTime = Math.min(RETARGET_SECONDS, retargetTime + tickTime);
            float progress = retargetTime / RETARGET_SECONDS;
            // Smoothstep ease into the current target.
            progress = progress * progress * (3.0f - 2.0f * progress);
            bodyYaw = trackingStartYaw + wrap(targetYaw - trackingStartYaw) * progress;
            retargeting = retargetTime < RETARGET_SECONDS;
        } else {
            bodyYaw = targetYaw;
        }

        float turn = bodyYaw - trackingStartYaw;
        // Strength is the turn as a fraction of settings.reference(): a 45 degree turn with a
        // reference of 90 gives 0.5. The sign of the turn picks the left or right clip, and time
        // restarts at 0 on every tracking tick.
        strength = Math.clamp(Math.abs(turn / settings.reference()), 0.0f, 1.0f);
        clip = turn < 0.0f ? settings.left() : settings.right();
        addition = turn < 0.0f ? settings.leftAdd() : settings.rightAdd();
        time = 0.0f;

        // Once camera input has paused, play the turn clip; an active retarget defers it.
        boolean settled = !retargeting && !changed && motionTime - lastMotionTime >= 0.0499999;
        if (settled) {
            if (strength > 0.0f) {
                state = State.ANIMATING;
            } else {
                state = State.IDLE;
                clip = null;
            }
        }
        return bodyYaw;
    }

    private void beginTracking(boolean afterCompletion) {
        state = State.TRACKING;
        trackingStartYaw = bodyYaw;
        // Re-wraps the target to within 180 degrees of the body so the next turn takes the short
        // way.
        targetYaw = bodyYaw + wrap(targetYaw - bodyYaw);
        retargetTime = 0.0f;
        strength = 0.0f;
        time = 0.0f;
        retargeting = afterCompletion;
    }

    AnimationLibrary.Pose sample(String node) {
        // Position and rotation scale linearly with strength and scale blends from 1, so strength
        // 0 has no effect.
        if (clip == null || strength == 0.0f) return AnimationLibrary.Pose.identity();
        AnimationLibrary.Pose pose = TurnInPlaceController.sampleAuthored(clip, addition, node, time);
        return new AnimationLibrary.Pose(
                new Vector3f(pose.position()).mul(strength),
                new Vector3f(pose.rotation()).mul(strength),
                new Vector3f(1.0f).lerp(pose.scale(), strength));
    }

    boolean active() {
        return clip != null && strength > 0.0f;
    }

    /**
     * Maps degrees into [-180, 180): 190 becomes -170, -190 becomes 170, and 540 becomes -180.
     */
    private static float wrap(float degrees) {
        degrees %= 360.0f;
        if (degrees >= 180.0f) degrees -= 360.0f;
        if (degrees < -180.0f) degrees += 360.0f;
        return degrees;
    }
}
