/*
 * After vanilla fills an avatar render state, the tail hook hands that state and its player to
 * AvatarRenderStateTracker, so later rendering code that only receives the state can find the
 * player, and the engine turns the body to the yaw of a turn in place.
 */
package solletro.mixin.client;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import solletro.AllRightsReserved;
import solletro.client.PlayerAnimationEngine;
import solletro.client.render.AvatarRenderStateTracker;

@AllRightsReserved
@Mixin(AvatarRenderer.class)
public abstract class AvatarRendererMixin {

    @Inject(
        method = "extractRenderState(Lnet/minecraft/client/player/AbstractClientPlayer;Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;F)V",
        at = @At("TAIL")
    )
    private void solletro$track(AbstractClientPlayer player, AvatarRenderState state, float partialTick, CallbackInfo info) {
        AvatarRenderStateTracker.track(state, player);
        PlayerAnimationEngine.turnBody(player, state, partialTick);
    }
}
