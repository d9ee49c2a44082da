/*
 * Stand-in for Minecraft's PlayerItemInHandLayer: draws each held item at its hand, or at the eye
 * for a spyglass in use.
 */
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class PlayerItemInHandLayer {
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, AvatarRenderState state) {
        submitArmWithItem(state, state.rightHandItemState, state.rightHandItemState.stack, HumanoidArm.RIGHT, poseStack, collector, light);
        submitArmWithItem(state, state.leftHandItemState, state.leftHandItemState.stack, HumanoidArm.LEFT, poseStack, collector, light);
    }

    protected void submitArmWithItem(AvatarRenderState state, ItemStackRenderState item, ItemStack stack, HumanoidArm arm,
            PoseStack poseStack, SubmitNodeCollector collector, int light) {
        if (item.isEmpty()) return;
        boolean heldToEye = stack.is(Items.SPYGLASS) && state.isUsingItem;
        collector.submitItem(item, arm, heldToEye, poseStack);
    }
}
