/*
 * Fills the boat render state with the extra data that the model mixin reads later, once for each
 * rendered frame.
 */
package solletro.mixin.client;

import net.minecraft.client.renderer.entity.AbstractBoatRenderer;
import net.minecraft.client.renderer.entity.state.BoatRenderState;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;
import net.minecraft.world.entity.vehicle.boat.AbstractChestBoat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import solletro.client.render.BoatPaddleAnimation;
import solletro.client.render.BoatPaddleState;
import solletro.client.render.BoatRowingPose;

/**
 * Supplies the render-time inputs consumed by {@link AbstractBoatModelMixin}:
 * orients the hull and stores this frame's paddle pose in the render state.
 */
@Mixin(AbstractBoatRenderer.class)
public abstract class AbstractBoatRendererMixin {

	/**
	 * Hooked at the end of extractRenderState, after vanilla has filled the state, so vanilla
	 * cannot overwrite either value written here.
	 */
	@Inject(
			method = "extractRenderState(Lnet/minecraft/world/entity/vehicle/boat/AbstractBoat;Lnet/minecraft/client/renderer/entity/state/BoatRenderState;F)V",
			at = @At("TAIL"))
	private void solletro$rowing(final AbstractBoat boat,
			final BoatRenderState state,
			final float partialTick,
			final CallbackInfo callback) {
		// Chest boats are flagged for the hull orientation. The paddle frame is built from the
		// boat and this frame's partial tick; a null frame makes the model mixin keep the vanilla
		// pose.
		BoatRowingPose.orientHull(state, boat instanceof AbstractChestBoat);
		((BoatPaddleState) state).solletro$setPaddles(
				BoatPaddleAnimation.frame(boat, partialTick));
	}
}
