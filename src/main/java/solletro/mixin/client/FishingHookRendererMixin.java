/*
 * Moves the start of the fishing line from vanilla's hand position to a rod anchor computed by
 * FishingRodAnchor, and keeps vanilla's position whenever no anchor is available.
 */
package solletro.mixin.client;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.FishingHookRenderer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import solletro.client.render.FishingRodAnchor;

@Mixin(FishingHookRenderer.class)
public abstract class FishingHookRendererMixin {

	@Inject (
			method = "getPlayerHandPos",
			at = @At(value = "HEAD"),
			cancellable =true
	)
	private void solletro$attachLineToRod(Player player, float bodyRotation, float partialTick,
											 CallbackInfoReturnable<Vec3> cir) {
		// Only client-side player instances can be sampled. Any other Player leaves vanilla
		// computing the hand position.
		if (!(player instanceof AbstractClientPlayer clientPlayer))
			return;

		Vec3 originWorld = FishingRodAnchor.sample(clientPlayer, partialTick);
		// A null sample leaves the callback untouched, so vanilla's own computation runs. Setting
		// the value ends the method with the anchor in world coordinates.
		if (originWorld != null)
			cir.setReturnValue(originWorld);
	}
}
