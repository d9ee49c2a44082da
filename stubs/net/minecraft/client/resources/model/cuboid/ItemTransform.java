/*
 * Stand-in for Minecraft's ItemTransform: an item model's display transform for one context.
 */
package net.minecraft.client.resources.model.cuboid;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;

import net.minecraft.util.Mth;

public record ItemTransform(Vector3fc rotation, Vector3fc translation, Vector3fc scale) {
    public static final ItemTransform NO_TRANSFORM = new ItemTransform(new Vector3f(), new Vector3f(), new Vector3f(1.0f));

    public void apply(boolean leftHand, PoseStack.Pose pose) {
        float sign = leftHand ? -1.0f : 1.0f;
        pose.pose().translate(sign * translation.x(), translation.y(), translation.z());
        // Only the position matrix turns here; the game's transform also turns the pose's normals.
        pose.pose().rotate(new Quaternionf().rotationXYZ(rotation.x() * Mth.DEG_TO_RAD, sign * rotation.y() * Mth.DEG_TO_RAD, sign * rotation.z() * Mth.DEG_TO_RAD));
        pose.pose().scale(scale.x(), scale.y(), scale.z());
    }
}
