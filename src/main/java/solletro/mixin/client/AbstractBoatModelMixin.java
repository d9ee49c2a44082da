/*
 * Replaces the boat model's paddle pose with the frame that the renderer mixin stored in the
 * render state.
 */
package solletro.mixin.client;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.object.boat.AbstractBoatModel;
import net.minecraft.client.renderer.entity.state.BoatRenderState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import solletro.client.render.BoatPaddleAnimation;
import solletro.client.render.BoatPaddleState;

/**
 * Applies the animated paddle frame stored in the render state to the
 * existing paddle parts, after the vanilla pose has been set up.
 */
@Mixin(AbstractBoatModel.class)
public abstract class AbstractBoatModelMixin {

	/**
	 * These are shadowed so the mixin can move the model's own paddle parts instead of adding new
	 * ones.
	 */
	@Shadow
	@Final
	private ModelPart leftPaddle;

	@Shadow
	@Final
	private ModelPart rightPaddle;

	/**
	 * Running at TAIL lets the stored frame override the rotation vanilla just set; when there is
	 * no frame, the vanilla pose stays.
	 */
	@Inject(method = "setupAnim(Lnet/minecraft/client/renderer/entity/state/BoatRenderState;)V", at = @At("TAIL"))
	private void solletro$meetHands(final BoatRenderState state, final CallbackInfo callback) {
		// The render state is cast to BoatPaddleState, the same interface the renderer mixin used
		// to store the frame.
		final BoatPaddleAnimation.Frame frame = ((BoatPaddleState) state).solletro$paddles();
		if (frame != null) {
			BoatPaddleAnimation.apply(leftPaddle, frame.left());
			BoatPaddleAnimation.apply(rightPaddle, frame.right());
		}
	}
}
