/*
 * Stand-in for Minecraft's SubmitNodeCollector: receives what a frame draws (the posed model and
 * each held item with its transform).
 */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.entity.HumanoidArm;

public interface SubmitNodeCollector {
    void submitModel(EntityModel<?> model, EntityRenderState state, PoseStack poseStack);

    void submitItem(ItemStackRenderState item, HumanoidArm arm, boolean heldToEye, PoseStack poseStack);
}
