/*
 * Brackets the avatar's setupRotations: the pose stack is captured before it and, after it (and any
 * mod hooked into it) turned the body, the engine eases that turn when the player's pose passed
 * between the engine and another mod.
 */
package solletro.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import solletro.AllRightsReserved;
import solletro.client.PlayerAnimationEngine;
import solletro.client.render.AvatarRenderStateTracker;
import solletro.client.render.OuterPoseOwnershipBlend;

@AllRightsReserved
@Mixin(AvatarRenderer.class)
public abstract class AvatarRotationsMixin {
    @Unique
    private OuterPoseOwnershipBlend.Input solletro$input;

    @Inject(method = "setupRotations(Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;Lcom/mojang/blaze3d/vertex/PoseStack;FF)V",
            at = @At("HEAD"))
    private void solletro$captureTurn(AvatarRenderState state, PoseStack poseStack, float bodyRot, float scale, CallbackInfo info) {
        solletro$input = OuterPoseOwnershipBlend.Input.capture(poseStack);
    }

    @Inject(method = "setupRotations(Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;Lcom/mojang/blaze3d/vertex/PoseStack;FF)V",
            at = @At("RETURN"))
    private void solletro$easeTurn(AvatarRenderState state, PoseStack poseStack, float bodyRot, float scale, CallbackInfo info) {
        AbstractClientPlayer player = AvatarRenderStateTracker.get(state);
        if (player != null) PlayerAnimationEngine.easeOuterPose(player, poseStack, solletro$input, state);
    }
}
