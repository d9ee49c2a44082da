/*
 * After vanilla fills an avatar render state, hands that state and its player to
 * AvatarRenderStateTracker, so hooks that only receive the state can find the player.
 */
package solletro.mixin.client;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import solletro.client.render.AvatarRenderStateTracker;

@Mixin(AvatarRenderer.class)
public abstract class AvatarRendererMixin {
    @Inject(
        method = "extractRenderState(Lnet/minecraft/client/player/AbstractClientPlayer;Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;F)V",
        at = @At("TAIL")
    )
    private void solletro$track(AbstractClientPlayer player, AvatarRenderState state, float partialTick, CallbackInfo info) {
        AvatarRenderStateTracker.track(state, player);
    }
}
