/*
 * Stand-in for Minecraft's PlayerItemInHandLayer: draws each held item at its hand, or at the eye
 * for a spyglass in use.
 */
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Quaternionf;

import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class PlayerItemInHandLayer {
    private final PlayerModel model;

    public PlayerItemInHandLayer(PlayerModel model) {
        this.model = model;
    }

    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, AvatarRenderState state) {
        submitArmWithItem(state, state.rightHandItemState, state.rightHandItemState.stack, HumanoidArm.RIGHT, poseStack, collector, light);
        submitArmWithItem(state, state.leftHandItemState, state.leftHandItemState.stack, HumanoidArm.LEFT, poseStack, collector, light);
    }

    protected void submitArmWithItem(AvatarRenderState state, ItemStackRenderState item, ItemStack stack, HumanoidArm arm,
            PoseStack poseStack, SubmitNodeCollector collector, int light) {
        if (item.isEmpty()) return;
        // Any spyglass goes to the eye while any item is in use; the game also needs this to be
        // the using hand.
        boolean heldToEye = stack.is(Items.SPYGLASS) && state.isUsingItem;
        float side = arm == HumanoidArm.LEFT ? -1.0f : 1.0f;
        poseStack.pushPose();
        if (heldToEye) {
            model.root().translateAndRotate(poseStack);
            // The head's pitch is used unclamped; the game limits it first.
            model.head.translateAndRotate(poseStack);
            poseStack.translate(side * 2.5f / 16.0f, -0.0625f, 0.0f);
        } else {
            model.translateToHand(state, arm, poseStack);
            poseStack.mulPose(new Quaternionf().rotationX(-Mth.PI / 2.0f).rotateY(Mth.PI));
            poseStack.translate(side / 16.0f, 0.125f, -0.625f);
        }
        item.submit(poseStack, collector, light, 0, 0);
        poseStack.popPose();
    }
}
