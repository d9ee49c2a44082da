/*
 * For each owner, recovers the transform applied to the stack after an Input was captured. When
 * ownership flips, it eases that transform from the last output to the new one with smoothstep
 * over 3 or 4 time units. The top of the stack is then rebuilt as the input pose times the eased
 * translation and rotation. Callers capture an Input before applying their transform and call
 * apply afterwards.
 */
package solletro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;
import java.util.WeakHashMap;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Blends the rigid transform applied on top of a captured input pose when
 * pose ownership switches between external and own animation.
 */
public final class OuterPoseOwnershipBlend {
    private record Rigid(Vector3f position, Quaternionf rotation) {
    }

    private static final class Track {
        Rigid last;
        Rigid source;
        boolean external;
        /**
         * NaN means no frame has been seen yet, which makes the first call count as a broken
         * sequence.
         */
        float time = Float.NaN;
        float started;
        float duration;
    }

    public record Input(Matrix4f pose, Matrix3f normal) {
        public static Input capture(PoseStack poseStack) {
            return new Input(new Matrix4f(poseStack.last().pose()), new Matrix3f(poseStack.last().normal()));
        }
    }

    /**
     * Per-instance state keyed weakly by owner.
     */
    private final Map<Object, Track> tracks = new WeakHashMap<>();

    public void apply(
        Object owner,
        PoseStack poseStack,
        Input inputPose,
        boolean externalPose,
        float animationTime,
        boolean enabled
    ) {
        if (inputPose == null) {
            return;
        }
        // A near-singular input cannot be inverted, so its track is cleared along with disabled or
        // non-finite cases.
        if (!enabled || !Float.isFinite(animationTime) || Math.abs(inputPose.pose.determinant()) < 1.0E-8F) {
            this.tracks.remove(owner);
            return;
        }

        // inverse(input) × current gives the operation, so that input × operation reproduces the
        // current pose.
        Matrix4f operation = new Matrix4f(inputPose.pose).invert().mul(poseStack.last().pose());
        Vector3f scale = operation.getScale(new Vector3f());
        if (!operation.isFinite()
            || Math.abs(scale.x - 1.0F) > 0.001F
            || Math.abs(scale.y - 1.0F) > 0.001F
            || Math.abs(scale.z - 1.0F) > 0.001F
            || Math.abs(operation.determinant() - 1.0F) > 0.001F) {
            // Only rigid transforms are blended.
            this.tracks.remove(owner);
            return;
        }

        Rigid target = new Rigid(operation.getTranslation(new Vector3f()), operation.getUnnormalizedRotation(new Quaternionf()).normalize());
        Track track = this.tracks.computeIfAbsent(owner, ignored -> new Track());
        // Time running backwards or jumping more than 5 units restarts the track without blending.
        boolean sequenceIntact = Float.isFinite(track.time)
            && animationTime >= track.time
            && animationTime - track.time <= 5.0F
            && track.last != null;
        if (!sequenceIntact) {
            track.source = null;
        } else if (externalPose != track.external) {
            track.source = track.last;
            track.started = animationTime;
            track.duration = externalPose ? 3.0F : 4.0F;
        }

        float progress = track.source == null
            ? 1.0F
            : Math.max(0.0F, Math.min(1.0F, (animationTime - track.started) / track.duration));
        // Smoothstep: progress 0.25 gives 0.0625 × 2.5 = 0.15625, 0.5 gives 0.5, and 1 gives 1.
        float eased = progress * progress * (3.0F - 2.0F * progress);
        Rigid output = target;
        if (track.source != null && eased < 1.0F) {
            output = new Rigid(
                new Vector3f(track.source.position).lerp(target.position, eased),
                new Quaternionf(track.source.rotation).slerp(target.rotation, eased)
            );
        }

        poseStack.last().pose().set(inputPose.pose).mul(
            new Matrix4f().translation(output.position).rotate(output.rotation)
        );
        // Only the rotation reaches the normal matrix, since translation does not affect normals
        // and scale was ruled out above.
        poseStack.last().normal().set(inputPose.normal).rotate(output.rotation);
        track.last = output;
        track.external = externalPose;
        track.time = animationTime;
        // Once easing completes the source is dropped, so later frames pass the target straight
        // through.
        if (eased >= 1.0F) {
            track.source = null;
        }
    }
}
