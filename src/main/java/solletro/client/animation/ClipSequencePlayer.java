/*
 * Plays one clip at a time, with its overlays, an optional underlay and a per-bone base retention,
 * and cross-fades through a MovingPoseBlend of Samples. play fades from whatever was showing to
 * the new clip, stop fades to nothing, tick advances the clip and the fades, and sample reads a
 * bone between the last two ticks. A sample's weight is how much the player owns the bone (0 for
 * bones nothing animates); its retain is the share of the base pose the clip keeps. The static
 * helpers mix poses, compose a sample onto a base pose and sample a clip with its overlays.
 */
package solletro.client.animation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.util.Mth;

import org.joml.Vector3f;

final class ClipSequencePlayer {
    private static final MovingPoseBlend.Source<Sample> NOTHING = (bone, partial) -> Sample.empty();
    private final MovingPoseBlend<Sample> blend = new MovingPoseBlend<>(Sample::empty, ClipSequencePlayer::mixSamples);
    /** The clip playing; null when nothing was played, after stop and after clear. */
    private Playback current;

    record Sample(AnimationLibrary.Pose pose, float weight, float retain) {
        Sample(AnimationLibrary.Pose pose, float weight) {
            this(pose, weight, 0.0F);
        }

        static Sample empty() {
            return new Sample(AnimationLibrary.Pose.identity(), 0.0F);
        }

        Sample withWeight(float weight) {
            return new Sample(pose, weight, retain);
        }
    }

    void play(AnimationLibrary.Clip clip, List<AnimationLibrary.ResolvedOverlay> overlays, boolean loop, float fadeSeconds) {
        play(clip, overlays, loop, fadeSeconds, false, BasePoseRetention.EMPTY, false, null);
    }

    void play(AnimationLibrary.Clip clip, List<AnimationLibrary.ResolvedOverlay> overlays, boolean loop, float fadeSeconds,
              boolean hold, BasePoseRetention retention, boolean left) {
        play(clip, overlays, loop, fadeSeconds, hold, retention, left, null);
    }

    /**
     * Starts the clip from 0, fading in over fadeSeconds; a null clip stops instead. hold keeps a
     * played-out clip on its last frame without reporting finished. The retention is written for
     * the right hand, so a "_left" clip played for the left hand gets its sides swapped. The
     * underlay loops under the clip and shows on the bones the clip does not animate.
     */
    void play(AnimationLibrary.Clip clip, List<AnimationLibrary.ResolvedOverlay> overlays, boolean loop, float fadeSeconds,
              boolean hold, BasePoseRetention retention, boolean left, AnimationLibrary.Clip underlay) {
        if (clip == null) {
            stop(fadeSeconds);
            return;
        }
        boolean sided = left && clip.name().endsWith("_left");
        current = new Playback(clip, overlays, loop, hold, (sided ? retention.mirrored() : retention).bones(), underlay);
        blend.retarget(current, fadeSeconds);
    }

    void tick(float seconds) {
        blend.tick(seconds);
    }

    /** Moves the clip time only, so the frames of this tick still interpolate from the last one. */
    void seek(float seconds) {
        if (current != null && Float.isFinite(seconds)) {
            current.time = current.loop ? Math.max(0.0F, seconds) : Math.clamp(seconds, 0.0F, current.clip.length());
        }
    }

    /** Fades out; a repeated stop keeps the running fade, and stopping nothing does nothing. */
    void stop(float fadeSeconds) {
        if (current == null) return;
        current = null;
        blend.retarget(NOTHING, fadeSeconds);
    }

    void clear() {
        current = null;
        blend.clear();
    }

    /** Jumps to the clip's last frame and stays there. */
    void holdLastFrame() {
        if (current == null) return;
        current.frozen = true;
        current.time = current.previousTime = current.clip.length();
    }

    /** True while a clip plays or a fade is still running. */
    boolean active() {
        return current != null || blend.transitioning();
    }

    /** True with no clip, or once a clip that neither loops nor holds reaches its end. */
    boolean finished() {
        return current == null || !current.loop && !current.hold && current.time >= current.clip.length();
    }

    /** The fraction of the clip played, of the current cycle for a loop; 1 with no clip. */
    float progress() {
        if (current == null || current.frozen || current.clip.length() <= 0.0F) return 1.0F;
        float length = current.clip.length();
        return current.loop ? wrap(current.time, length) / length : Math.min(1.0F, current.time / length);
    }

    AnimationLibrary.Clip clip() {
        return current == null ? null : current.clip;
    }

    /** Whether the clip or one of its overlays has a track of this very bone; waist tracks do not count. */
    boolean hasDirectTrack(String bone) {
        if (current == null) return false;
        if (current.clip.bones().containsKey(bone)) return true;
        for (AnimationLibrary.ResolvedOverlay overlay : current.overlays) {
            if (overlay.appliesTo(bone) && overlay.clip().bones().containsKey(bone)) return true;
        }
        return false;
    }

    Sample sample(String bone, float partial) {
        return blend.sample(bone, partial);
    }

    static AnimationLibrary.Pose mix(AnimationLibrary.Pose from, AnimationLibrary.Pose to, float amount) {
        return new AnimationLibrary.Pose(new Vector3f(from.position()).lerp(to.position(), amount),
                mixRotation(from.rotation(), to.rotation(), amount), new Vector3f(from.scale()).lerp(to.scale(), amount));
    }

    /** Degrees, each angle turning the short way: 170 to -170 at 0.5 gives 180. */
    static Vector3f mixRotation(Vector3f from, Vector3f to, float amount) {
        if (amount <= 0.0F) return new Vector3f(from);
        if (amount >= 1.0F) return new Vector3f(to);
        return new Vector3f(from.x + Mth.wrapDegrees(to.x - from.x) * amount, from.y + Mth.wrapDegrees(to.y - from.y) * amount,
                from.z + Mth.wrapDegrees(to.z - from.z) * amount);
    }

    /**
     * Puts the sample over the base. The kept share of the base (retain, combined with the
     * sample's own retain) is added under the clip pose, and the result is mixed in by the
     * sample's weight: retain 0 replaces the base, retain 1 adds onto it.
     */
    static AnimationLibrary.Pose compose(AnimationLibrary.Pose base, Sample sample, float retain) {
        float weight = Math.clamp(sample.weight(), 0.0F, 1.0F);
        if (weight <= 0.0F) return base;
        float keep = 1.0F - (1.0F - Math.clamp(retain, 0.0F, 1.0F)) * (1.0F - Math.clamp(sample.retain(), 0.0F, 1.0F));
        AnimationLibrary.Pose pose = sample.pose();
        AnimationLibrary.Pose target = new AnimationLibrary.Pose(new Vector3f(base.position()).mul(keep).add(pose.position()),
                new Vector3f(base.rotation()).mul(keep).add(pose.rotation()),
                new Vector3f(1.0F).lerp(base.scale(), keep).mul(pose.scale()));
        return mix(base, target, weight);
    }

    /**
     * Samples the clip at time (wrapped when it loops) and layers the overlays sampled at
     * overlayTime: additive ones add, override ones replace, and an exclusive one replaces and
     * ends the list. The weight is 1 when the clip (directly or through a waist track) or an
     * overlay animates the bone, else the sample is empty; retain comes from the map.
     */
    static Sample sampleClip(AnimationLibrary.Clip clip, List<AnimationLibrary.ResolvedOverlay> overlays, boolean loop,
                             Map<String, Float> retention, String bone, float time, float overlayTime) {
        boolean owned = clip.bones().containsKey(bone) || clip.bones().containsKey("waist")
                && (bone.equals("body") || bone.equals("head") || bone.endsWith("_arm"));
        AnimationLibrary.Pose pose = clip.sampleOnce(bone, loop ? wrap(time, clip.length()) : time);
        for (AnimationLibrary.ResolvedOverlay overlay : overlays) {
            if (!overlay.appliesTo(bone) || !overlay.clip().bones().containsKey(bone)) continue;
            owned = true;
            AnimationLibrary.Pose next = overlay.clip().sampleOnce(bone, loop ? wrap(overlayTime, overlay.clip().length()) : overlayTime);
            pose = overlay.mode() == ItemAnimationBindings.OverlayMode.ADDITIVE ? pose.plus(next) : next;
            if (overlay.mode() == ItemAnimationBindings.OverlayMode.EXCLUSIVE) break;
        }
        if (!owned) return Sample.empty();
        return new Sample(pose, 1.0F, retention.getOrDefault(ItemAnimationBindings.normalize(bone), 0.0F));
    }

    /** Copies the tracks of override and exclusive overlays into the clip, for the bones they apply to. */
    static AnimationLibrary.Clip mergeExclusiveTracks(AnimationLibrary.Clip clip, List<AnimationLibrary.ResolvedOverlay> overlays) {
        Map<String, AnimationLibrary.BoneTrack> tracks = new HashMap<>(clip.bones());
        boolean merged = false;
        for (AnimationLibrary.ResolvedOverlay overlay : overlays) {
            if (overlay.mode() == ItemAnimationBindings.OverlayMode.ADDITIVE) continue;
            for (var track : overlay.clip().bones().entrySet()) {
                if (overlay.appliesTo(track.getKey())) tracks.put(track.getKey(), track.getValue());
            }
            merged = true;
        }
        return merged ? new AnimationLibrary.Clip(clip.name(), clip.length(), clip.loop(), tracks) : clip;
    }

    /**
     * Cross-fades by weight: a side that does not own the bone lends no pose, so fading to an
     * empty sample keeps the pose and lowers the weight.
     */
    private static Sample mixSamples(Sample from, Sample to, float amount) {
        float weight = from.weight() * (1.0F - amount) + to.weight() * amount;
        if (weight <= 1.0e-6F) return Sample.empty();
        float share = to.weight() * amount / weight;
        return new Sample(mix(from.pose(), to.pose(), share), weight, Mth.lerp(share, from.retain(), to.retain()));
    }

    private static float wrap(float time, float length) {
        return length > 0.0F ? (time % length + length) % length : 0.0F;
    }

    private static final class Playback implements MovingPoseBlend.Source<Sample> {
        private final AnimationLibrary.Clip clip;
        private final List<AnimationLibrary.ResolvedOverlay> overlays;
        private final boolean loop;
        private final boolean hold;
        private final Map<String, Float> retention;
        private final AnimationLibrary.Clip underlay;
        private float previousTime;
        private float time;
        /** The underlay's own clock, which keeps running when the clip holds its end. */
        private float previousElapsed;
        private float elapsed;
        private boolean frozen;

        Playback(AnimationLibrary.Clip clip, List<AnimationLibrary.ResolvedOverlay> overlays, boolean loop, boolean hold,
                 Map<String, Float> retention, AnimationLibrary.Clip underlay) {
            this.clip = clip;
            this.overlays = overlays;
            this.loop = loop;
            this.hold = hold;
            this.retention = retention;
            this.underlay = underlay;
        }

        @Override
        public Sample sample(String bone, float partial) {
            float at = frozen ? time : previousTime + (time - previousTime) * partial;
            Sample sample = sampleClip(clip, overlays, loop && !frozen, retention, bone, at, at);
            if (sample.weight() > 0.0F || underlay == null) return sample;
            float underlayTime = previousElapsed + (elapsed - previousElapsed) * partial;
            return sampleClip(underlay, List.of(), underlay.loop(), retention, bone, underlayTime, underlayTime);
        }

        @Override
        public void tick(float seconds) {
            commit();
            elapsed += seconds;
            if (frozen) return;
            time += seconds;
            float length = clip.length();
            if (!loop) {
                time = Math.min(time, Math.max(0.0F, length));
            } else if (length > 0.0F && time >= length) {
                // Both times move back together, so this tick's frames still interpolate forward.
                float cycleSeconds = (float) Math.floor(time / length) * length;
                time -= cycleSeconds;
                previousTime -= cycleSeconds;
            }
        }

        @Override
        public void commit() {
            previousTime = time;
            previousElapsed = elapsed;
        }
    }
}
