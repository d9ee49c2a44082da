/*
 * Stand-in for Minecraft's ItemTransform: an item model's display transform for one context.
 */
package net.minecraft.client.resources.model.cuboid;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public record ItemTransform(Vector3fc rotation, Vector3fc translation, Vector3fc scale) {
    public static final ItemTransform NO_TRANSFORM = new ItemTransform(new Vector3f(), new Vector3f(), new Vector3f(1.0f));

    public void apply(boolean leftHand, PoseStack.Pose pose) {
        float sign = leftHand ? -1.0f : 1.0f;
        float degrees = (float) (Math.PI / 180.0);
        pose.pose().translate(sign * translation.x(), translation.y(), translation.z());
        pose.pose().rotate(new Quaternionf().rotationXYZ(rotation.x() * degrees, sign * rotation.y() * degrees, sign * rotation.z() * degrees));
        pose.pose().scale(scale.x(), scale.y(), scale.z());
    }
}
