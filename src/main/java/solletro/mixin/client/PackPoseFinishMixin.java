/*
 * At the end of player model setup, runs a fixed chain of compat hooks in order. The first hook
 * that reports it carried a pose ends the method, so the later hooks and the engine's own
 * finishing are skipped. Only when no hook claims the pose does the engine finish it for the
 * player tracked for this render state. SpatialGuiCompat then records the resulting pose.
 */
package solletro.mixin.client;

import net.minecraft.client.model.player.PlayerCapeModel;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import solletro.AllRightsReserved;
import solletro.client.PlayerAnimationEngine;
import solletro.client.compat.SpatialGuiCompat;
import solletro.client.compat.TouchMotionBridge;
import solletro.client.render.AvatarRenderStateTracker;
import solletro.client.render.BoatRowingPose;

/**
 * Finishes the animation engine's pose at the end of player model setup, unless a compat layer already carried one.
 */
@AllRightsReserved
@Mixin(value = PlayerModel.class, priority = 3000)
public abstract class PackPoseFinishMixin {

    @Inject(
            method = "setupAnim(Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;)V",
            at = @At("TAIL")
    )
    private void solletro$finishPack(AvatarRenderState state, CallbackInfo callback) {
        // Cape models are left alone when TouchMotionBridge already holds a pose for this state.
        if ((Object) this instanceof PlayerCapeModel && TouchMotionBridge.hasPose(state)) {
            return;
        }
        PlayerModel model = (PlayerModel) (Object) this;
        if (SpatialGuiCompat.carryPose(model, state)) {
            return;
        }
        if (BoatRowingPose.carry(model, state)) {
            return;
        }
        if (TouchMotionBridge.carryArmor(model, state)) {
            return;
        }
        AbstractClientPlayer player = AvatarRenderStateTracker.get(state);
        // With no tracked player the engine step is skipped, but the pose is still remembered.
        if (player != null) {
            PlayerAnimationEngine.finishExternalPose(player, model, state);
        }
        SpatialGuiCompat.rememberPose(model, state);
    }
}
