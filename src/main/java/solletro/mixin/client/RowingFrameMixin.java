/*
 * Starts each rendered frame for the rowing animation, so that the oars solved for the last frame
 * expire.
 */
package solletro.mixin.client;

import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import solletro.client.render.BoatPaddleAnimation;

@Mixin(GameRenderer.class)
public abstract class RowingFrameMixin {

    @Inject(method = "render", at = @At("HEAD"))
    private void solletro$beginFrame(final CallbackInfo callback) {
        BoatPaddleAnimation.beginFrame();
    }
}
