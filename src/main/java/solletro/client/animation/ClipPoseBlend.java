/*
 * Plays one clip at a time, using MovingPoseBlend over Playback sources to cross-fade from
 * whatever was playing when a new clip starts. start builds a Playback with exclusive overlays
 * merged into the clip and additive ones kept aside. tick advances the blend and then pins the
 * newest playback to the caller's times and rate. sample reads the blended pose, and sampleCarry
 * reads the same blend through withoutLocalArms copies.
 */
package solletro.client.animation;

import java.util.List;
import java.util.Map;

final class ClipPoseBlend {
    private final MovingPoseBlend<AnimationLibrary.Pose> blend =
            new MovingPoseBlend<>(AnimationLibrary.Pose::identity, ClipSequencePlayer::mix);
    /**
     * Newest playback. It is null before the first start and after clear, and then the next start
     * snaps with zero blend time.
     */
    private Playback target;

    void start(AnimationLibrary.Clip clip, float time, float speed, boolean loop, float blendTime) {
        start(clip, time, speed, loop, blendTime, List.of());
    }

    void start(
            AnimationLibrary.Clip clip, float time, float speed, boolean loop, float blendTime,
            List<AnimationLibrary.ResolvedOverlay> overlays) {
        // A null clip is ignored, leaving the current playback and blend untouched.
        if (clip == null) return;
        Playback source = new Playback(
                ClipSequencePlayer.mergeExclusiveTracks(clip, overlays),
                time, speed, loop, additiveOverlays(overlays));
        blend.retarget(source, target == null ? 0.0f : blendTime);
        target = source;
    }

    void tick(float tickDelta, float previousTime, float time, float speed) {
        // The caller's clock wins for the current target, because its times are overwritten after
        // the blend tick whatever its own tick did.
        blend.tick(tickDelta);
        if (target != null) {
            target.previousTime = previousTime;
            target.time = time;
            target.rate = speed;
        }
    }

    AnimationLibrary.Pose sample(String node, float delta) {
        return blend.sample(node, delta);
    }

    AnimationLibrary.Pose sampleCarry(String node, float delta) {
        // The prefix travels as part of the node name; Playback.sample strips it and switches to
        // the withoutLocalArms clip and overlays.
        return blend.sample("carry:" + node, delta);
    }

    void clear() {
        target = null;
        blend.clear();
    }

    private static final class Playback implements MovingPoseBlend.Source<AnimationLibrary.Pose> {
        private final AnimationLibrary.Clip clip;
        private final AnimationLibrary.Clip carryClip;
        private final List<AnimationLibrary.ResolvedOverlay> overlays;
        private final List<AnimationLibrary.ResolvedOverlay> carryOverlays;
        private final boolean loop;
        private float previousTime;
        private float time;
        private float rate;

        Playback(
                AnimationLibrary.Clip clip, float time, float rate, boolean loop,
                List<AnimationLibrary.ResolvedOverlay> overlays) {
            this.clip = clip;
            this.time = time;
            this.previousTime = time;
            this.rate = rate;
            this.loop = loop;
            this.overlays = overlays;
            // The withoutLocalArms copies are built once per start, so carry sampling does no
            // stripping per frame.
            this.carryClip = clip.withoutLocalArms();
            this.carryOverlays = overlays.stream()
                    .map(overlay -> new AnimationLibrary.ResolvedOverlay(
                            overlay.clip().withoutLocalArms(), overlay.mode(), overlay.bones()))
                    .toList();
        }

        public AnimationLibrary.Pose sample(String node, float delta) {
            // delta interpolates between the last two times. Looping wraps with a positive modulo,
            // and the 1e-4 length floor avoids dividing by zero: length 2 and phase -0.5 give 1.5.
            float samplePhase = previousTime + (time - previousTime) * delta;
            if (loop) {
                float length = Math.max(1.0e-4f, clip.length());
                samplePhase = (samplePhase % length + length) % length;
            }
            boolean carry = node.startsWith("carry:");
            if (carry) node = node.substring("carry:".length());
            return ClipSequencePlayer.sampleClip(
                    carry ? carryClip : clip, carry ? carryOverlays : overlays,
                    loop, Map.of(), node, samplePhase,
                    previousTime + (time - previousTime) * delta).pose();
        }

        public void tick(float tickDelta) {
            // Committing before advancing makes the interpolation span exactly this tick's step.
            commit();
            time += tickDelta * rate;
        }

        public void commit() {
            previousTime = time;
        }
    }

    /** Keeps only the additive overlays. */
    private static List<AnimationLibrary.ResolvedOverlay> additiveOverlays(
            List<AnimationLibrary.ResolvedOverlay> overlays) {
        return overlays.stream()
                .filter(overlay -> overlay.mode() == ItemAnimationBindings.OverlayMode.ADDITIVE)
                .toList();
    }

}
