/*
 * For each owner, writes model part poses that ease from the last shown pose to the newly set pose
 * whenever the external-pose flag flips. It uses smoothstep over 3 time units toward external
 * poses and 4 back. Each call reads the parts' current values as the target, blends them, writes
 * them back and stores the result as the next starting point.
 */
package solletro.client.render;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.geom.ModelPart;

/**
 * Blends model part poses from the last captured pose to the current one when
 * pose ownership switches between external and own animation.
 */
public final class PoseOwnershipBlend {
    private final Map<Object, Track> tracks = new WeakHashMap<>();

    public void apply(Object owner, List<ModelPart> parts, boolean externalPose, float animationTime, boolean enabled) {
        Track track = this.tracks.computeIfAbsent(owner, ignored -> new Track());
        boolean sequenceIntact = Float.isFinite(animationTime)
            && Float.isFinite(track.time)
            && animationTime >= track.time
            && animationTime - track.time <= 5.0F
            && track.last != null;
        // The previous call must also have been enabled, so the first enabled frame after a
        // disabled one snaps instead of blending.
        if (!enabled || !track.enabled || !sequenceIntact) {
            track.source = null;
        } else if (externalPose != track.external) {
            track.source = track.last;
            track.started = animationTime;
            track.duration = externalPose ? 3.0F : 4.0F;
        }

        float linear = track.source == null
            ? 1.0F
            : Math.max(0.0F, Math.min(1.0F, (animationTime - track.started) / track.duration));
        float blend = linear * linear * (3.0F - 2.0F * linear);
        IdentityHashMap<ModelPart, float[]> posed = new IdentityHashMap<>();
        for (ModelPart part : parts) {
            float[] target = read(part);
            // Parts missing from the source snapshot jump straight to their target.
            float[] source = track.source == null ? null : track.source.get(part);
            if (source != null && blend < 1.0F) {
                for (int i = 0; i < 9; i++) {
                    float value = target[i];
                    float origin = source[i];
                    if (i >= 3 && i <= 5) {
                        float delta = value - origin;
                        // Rotations take the short way round. For example, origin 3.0 to target
                        // -3.0 gives a delta of -6.0, which wraps to about 0.283, so half-way is
                        // about 3.14 rather than 0.
                        delta = (float) Math.atan2(Math.sin(delta), Math.cos(delta));
                        value = origin + delta * blend;
                    } else {
                        value = origin + (value - origin) * blend;
                    }
                    target[i] = value;
                }
            }
            write(part, target);
            // The blended values are stored, not the targets, so a flip mid-blend starts from what
            // was actually shown.
            posed.put(part, target);
        }

        if (blend >= 1.0F) {
            track.source = null;
        }
        track.last = posed;
        track.external = externalPose;
        track.time = animationTime;
        track.enabled = enabled;
    }

    private static float[] read(ModelPart part) {
        return new float[] {part.x, part.y, part.z, part.xRot, part.yRot, part.zRot, part.xScale, part.yScale, part.zScale};
    }

    private static void write(ModelPart part, float[] pose) {
        part.x = pose[0];
        part.y = pose[1];
        part.z = pose[2];
        part.xRot = pose[3];
        part.yRot = pose[4];
        part.zRot = pose[5];
        part.xScale = pose[6];
        part.yScale = pose[7];
        part.zScale = pose[8];
    }

    private static final class Track {
        IdentityHashMap<ModelPart, float[]> last;
        IdentityHashMap<ModelPart, float[]> source;
        boolean external;
        boolean enabled;
        /**
         * NaN means no previous call, so the first call never blends.
         */
        float time = Float.NaN;
        float started;
        float duration;
    }
}
