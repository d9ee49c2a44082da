/*
 * After vanilla fills a nautilus render state, the tail hook hands that state and its source
 * entity to NautilusRenderStateTracker, so later rendering code that only receives the state can
 * find the entity.
 */
package solletro.mixin.client;

import net.minecraft.client.renderer.entity.NautilusRenderer;
import net.minecraft.client.renderer.entity.state.NautilusRenderState;
import net.minecraft.world.entity.animal.nautilus.AbstractNautilus;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import solletro.AllRightsReserved;
import solletro.client.render.NautilusRenderStateTracker;

@AllRightsReserved
@Mixin(NautilusRenderer.class)
public abstract class NautilusRendererMixin {

    @Inject(
        method = "extractRenderState(Lnet/minecraft/world/entity/animal/nautilus/AbstractNautilus;Lnet/minecraft/client/renderer/entity/state/NautilusRenderState;F)V",
        at = @At("TAIL")
    )
    private void solletro$track(
        AbstractNautilus entity,
        NautilusRenderState state,
        float partialTicks,
        CallbackInfo info
    ) {
        // Runs at TAIL so the state is fully populated when it is recorded.
        NautilusRenderStateTracker.track(state, entity);
    }
}
