/*
 * Brackets the drawing of each held item in third person with FishingRodLines.beginHand/endHand,
 * so that the item's model layers know which player's rod, in which hand, they draw.
 */
package solletro.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.PlayerItemInHandLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import solletro.client.render.FishingRodLines;

@Mixin(PlayerItemInHandLayer.class)
public abstract class FishingRodHandMixin {

    @WrapOperation(method = "submitArmWithItem", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/item/ItemStackRenderState;submit(Lcom/mojang/blaze3d/vertex/PoseStack;"
                    + "Lnet/minecraft/client/renderer/SubmitNodeCollector;III)V"))
    private void solletro$bracketRod(ItemStackRenderState item, PoseStack poseStack, SubmitNodeCollector collector,
            int light, int overlay, int outline, Operation<Void> original, @Local(argsOnly = true) AvatarRenderState state,
            @Local(argsOnly = true) ItemStack stack, @Local(argsOnly = true) HumanoidArm arm) {
        // beginHand runs before the original call so that anything reached during the submission
        // can see this hand's state, stack and arm.
        FishingRodLines.beginHand(state, stack, arm);
        try {
            original.call(item, poseStack, collector, light, overlay, outline);
        } finally {
            // Placed in finally so that each beginHand is matched by endHand even when the
            // original submission throws.
            FishingRodLines.endHand();
        }
    }
}
