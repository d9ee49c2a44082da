/*
 * Plays one resolved attack on the player model by sampling it at a time derived from the current
 * tick. start records the start tick and Better Combat's duration and impact fraction. sampleTime
 * maps elapsed ticks onto clip time in two linear phases so the clip's impact moment lands on the
 * impact tick. sample combines the primary clip and its overlays for one bone, apply writes those
 * poses onto the model parts blended with the pose already there, and preserveOwnedPose and
 * itemPose read the same samples. revision grows on every start so callers can tell separate
 * attacks apart.
 */
package solletro.client.animation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.util.Mth;

import org.joml.Vector3f;

/** Plays one Better Combat-triggered clip as a full-body stateless sample. */
public final class BetterCombatAttackPlayer {
    /**
     * Null while idle, after stop, or when start was given invalid timing; every sampling method
     * returns early on null.
     */
    private BetterCombatAnimations.Resolved attack;
    private float startedTick;
    private float durationTicks;
    private float impactTicks;
    private long revision;

    /** Starts an attack with Better Combat's resolved duration/upswing. */
    public void start(BetterCombatAnimations.Resolved attack, float tick, float durationTicks, float impactFraction) {
        // The revision is bumped even when the timing turns out invalid.
        this.revision++;
        // Invalid timing leaves the player inactive, but the timing fields below are still
        // recorded.
        this.attack = validTiming(durationTicks, impactFraction) ? attack : null;
        this.startedTick = tick;
        this.durationTicks = durationTicks;
        // The impact tick is rounded and at least 1: duration 10 with fraction 0.35 gives
        // round(3.5) = 4, and fraction 0.01 gives round(0.1) = 0, raised to 1.
        this.impactTicks = Math.max(1, Math.round(durationTicks * impactFraction));
    }

    public static boolean validTiming(float durationTicks, float impactFraction) {
        // Duration must be finite and positive, and the impact fraction finite and strictly
        // between 0 and 1.
        return Float.isFinite(durationTicks) && durationTicks > 0f && Float.isFinite(impactFraction) && impactFraction > 0f && impactFraction < 1f;
    }

    public void stop() { attack = null; }

    public void update(boolean locomotionActive, float tick) {
        // Ends the attack only when locomotion is inactive and at least one tick has passed since
        // start.
        if (attack != null && !locomotionActive && tick - startedTick >= 1f) stop();
    }

    public long revision() { return revision; }
    public float startedTick() { return startedTick; }
    public boolean active() { return attack != null; }
    /**
     * Capped by the time to impact at 20 ticks per second, so impactTicks 2 limits the transition
     * to 0.1; idle reports 0.18.
     */
    public float transitionSeconds() { return attack == null ? 0.18f : Math.min(attack.transitionSeconds(), impactTicks / 20f); }

    public float sampleTime(float tick) {
        if (attack == null) return 0f;
        float elapsed = Math.max(0f, tick - startedTick);
        // Windup maps elapsed 0..impactTicks linearly to clip time 0..impactTime: impactTime 0.6,
        // impactTicks 4 and elapsed 2 give 0.3.
        if (elapsed <= impactTicks) return attack.impactTime() * elapsed / impactTicks;
        // The small floor avoids dividing by zero when the impact tick is at or past the duration.
        float recoveryTicks = Math.max(0.0001f, durationTicks - impactTicks);
        // Recovery runs from impactTime to the clip end and is clamped, so it holds the last frame
        // after the duration: duration 10, impact 4, elapsed 7 give 0.6 + 0.5 * (1.2 - 0.6) = 0.9.
        return Mth.lerp(Mth.clamp((elapsed - impactTicks) / recoveryTicks, 0f, 1f), attack.impactTime(), attack.clip().length());
    }

    ClipSequencePlayer.Sample sample(String bone, float tick) {
        if (attack == null) return ClipSequencePlayer.Sample.empty();
        float sampleTime = sampleTime(tick);
        // found tracks whether any clip owns the bone; the primary pose is sampled either way as
        // the base for overlays.
        boolean found = owns(attack.clip(), bone);
        AnimationLibrary.Pose pose = attack.clip().sampleOnce(bone, sampleTime);
        for (AnimationLibrary.ResolvedOverlay overlay : attack.overlays()) {
            // An overlay is skipped when it does not apply to the bone, does not own it, or the
            // bone is an unlisted "_item" bone.
            if (!overlay.appliesTo(bone) || !owns(overlay.clip(), bone) || (bone.endsWith("_item") && !overlay.bones().contains(bone))) continue;
            found = true;
            AnimationLibrary.Pose next = overlay.clip().sampleOnce(bone, sampleTime);
            // Positions and rotations add, and scales combine as a + b - 1 so a unit overlay scale
            // leaves the base unchanged: 1.2 + 1.0 - 1 = 1.2.
            if (overlay.mode() == ItemAnimationBindings.OverlayMode.ADDITIVE) pose = new AnimationLibrary.Pose(
                new Vector3f(pose.position()).add(next.position()), new Vector3f(pose.rotation()).add(next.rotation()),
                new Vector3f(pose.scale()).add(next.scale()).sub(1f, 1f, 1f));
            else pose = next;
            // Exclusive replaces the pose and ignores later overlays; override replaces it but
            // later overlays still apply.
            if (overlay.mode() == ItemAnimationBindings.OverlayMode.EXCLUSIVE) break;
        }
        return found ? new ClipSequencePlayer.Sample(pose, 1f) : ClipSequencePlayer.Sample.empty();
    }

    private static boolean owns(AnimationLibrary.Clip clip, String bone) {
        if (clip.bones().containsKey(bone)) return true;
        // A waist track claims body, head and every bone ending in "_arm".
        return clip.bones().containsKey("waist") && (bone.equals("body") || bone.equals("head") || bone.endsWith("_arm"));
    }

    public void apply(PlayerModel model, AvatarRenderState state, float tick) {
        if (attack == null) return;
        apply(model.root(), "root", tick);
        boolean headOwned = apply(model.head, "head", tick);
        apply(model.body, "body", tick);
        apply(model.rightArm, "right_arm", tick);
        apply(model.leftArm, "left_arm", tick);
        apply(model.rightLeg, "right_leg", tick);
        apply(model.leftLeg, "left_leg", tick);
        // The head's look direction is added on top of the clip pose, clamped to 85 degrees of yaw
        // and 80 of pitch and scaled by 1 - retain, so retain 0.25 keeps 75% of it.
        if (headOwned && state != null) {
            float factor = 1f - attack.locomotionRetain();
            model.head.yRot += (float) Math.toRadians(Mth.clamp(state.yRot, -85f, 85f)) * factor;
            model.head.xRot += (float) Math.toRadians(Mth.clamp(state.xRot, -80f, 80f)) * factor;
        }
    }

    private boolean apply(ModelPart part, String bone, float tick) {
        ClipSequencePlayer.Sample sample = sample(bone, tick);
        if (sample.weight() == 0f) return false;
        // Composes in clip conventions over the part's current offset from rest, then writes the
        // result back as absolute part values.
        LocomotionController.write(part, ClipSequencePlayer.compose(LocomotionController.read(part), sample, attack.locomotionRetain()));
        return true;
    }

    /** Captures the transforms of the parts this attack owns and returns a task that restores them. */
    public Runnable preserveOwnedPose(PlayerModel model, float tick) {
        // parts and bones are parallel arrays matched by index.
        ModelPart[] parts = { model.root(), model.head, model.body, model.rightArm, model.leftArm, model.rightLeg, model.leftLeg };
        String[] bones = { "root", "head", "body", "right_arm", "left_arm", "right_leg", "left_leg" };
        List<Runnable> restores = new ArrayList<>();
        for (int index = 0; index < parts.length; index++) {
            // Only parts the attack owns are captured, so the returned task restores exactly the
            // parts apply would change.
            if (sample(bones[index], tick).weight() == 0f) continue;
            ModelPart part = parts[index];
            CombatAnimationHandoff.Transform transform = CombatAnimationHandoff.Transform.capture(part);
            restores.add(() -> transform.apply(part));
        }
        return () -> restores.forEach(Runnable::run);
    }

    public LocomotionController.ItemPose itemPose(String bone, float tick) {
        ClipSequencePlayer.Sample sample = sample(bone, tick);
        // A bone the attack does not own gets the identity pose instead of an empty sample.
        AnimationLibrary.Pose pose = sample.weight() == 0f ? AnimationLibrary.Pose.identity() : sample.pose();
        return new LocomotionController.ItemPose(pose.position(), pose.rotation(), pose.scale());
    }
}
