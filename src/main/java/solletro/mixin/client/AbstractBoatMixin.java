/*
 * Advances the paddle animation once per boat tick, on the client only.
 */
package solletro.mixin.client;

import net.minecraft.world.entity.vehicle.boat.AbstractBoat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import solletro.client.render.BoatPaddleAnimation;

/**
 * Ticks the client-side paddle animation at the end of each boat tick.
 */
@Mixin(AbstractBoat.class)
public abstract class AbstractBoatMixin {

	/**
	 * At TAIL the vanilla boat tick has finished, so the animation sees this tick's updated boat;
	 * server-side boats are skipped.
	 */
	@Inject(method = "tick()V", at = @At("TAIL"))
	private void solletro$tickVisualPaddles(final CallbackInfo callback) {
		final AbstractBoat boat = (AbstractBoat) (Object) this;
		if (boat.level().isClientSide()) {
			BoatPaddleAnimation.tick(boat);
		}
	}
}
