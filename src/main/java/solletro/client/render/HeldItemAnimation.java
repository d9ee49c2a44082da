/*
 * Translation comes first, then rotation, then scale, so the rotation and scale act about the
 * translated origin.
 */
package solletro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import solletro.client.animation.LocomotionController;

/**
 * Applies an animated item pose on top of the current pose stack.
 * Positions are given in pixels and converted to blocks.
 */
public final class HeldItemAnimation {
    private HeldItemAnimation() {
    }

    public static void apply(PoseStack poseStack, LocomotionController.ItemPose pose) {
        Vector3f position = pose.position();
        Vector3f rotation = pose.rotation();
        Vector3f scale = pose.scale();

        // Axes are remapped: pose x becomes negative stack x, pose z becomes negative stack y, and
        // pose y becomes stack z. For example, a position of (16, 0, 0) moves the stack one block
        // along negative x.
        poseStack.translate(-position.x / 16.0F, -position.z / 16.0F, position.y / 16.0F);
        // Near-zero rotations are skipped. rotationZYX takes the z, y and x angles in that order,
        // fed from negated pose y, z and x degrees.
        if (rotation.lengthSquared() > 1.0E-6F) {
            poseStack.mulPose(new Quaternionf().rotationZYX(
                (float) Math.toRadians(-rotation.y),
                (float) Math.toRadians(-rotation.z),
                (float) Math.toRadians(-rotation.x)
            ));
        }
        // Each axis is clamped to at least 0.001, so a zero or negative scale never flattens or
        // mirrors the item.
        poseStack.scale(
            Math.max(0.001F, scale.x),
            Math.max(0.001F, scale.y),
            Math.max(0.001F, scale.z)
        );
    }
}
