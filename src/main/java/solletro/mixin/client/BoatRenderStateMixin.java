/*
 * Gives the boat render state a slot for the solved rowing frame, which the renderer mixin fills
 * and the model mixin reads.
 */
package solletro.mixin.client;

import net.minecraft.client.renderer.entity.state.BoatRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

import solletro.client.render.BoatPaddleAnimation;
import solletro.client.render.BoatPaddleState;

@Mixin(BoatRenderState.class)
public abstract class BoatRenderStateMixin implements BoatPaddleState {

    @Unique
    private BoatPaddleAnimation.Frame solletro$frame;

    @Override
    public BoatPaddleAnimation.Frame solletro$paddles() {
        return solletro$frame;
    }

    @Override
    public void solletro$setPaddles(final BoatPaddleAnimation.Frame frame) {
        solletro$frame = frame;
    }
}
