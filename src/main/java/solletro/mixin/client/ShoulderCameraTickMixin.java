/*
 * Ticks the shoulder camera with the local player.
 */
package solletro.mixin.client;

import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import solletro.client.camera.ShoulderCameraController;

@Mixin(LocalPlayer.class)
public abstract class ShoulderCameraTickMixin {
    /**
     * Injected at TAIL, so on every game tick the controller is stepped once, after the local
     * player's own tick body has run. The controller is handed that player.
     */
    @Inject(method = "tick", at = @At("TAIL"))
    private void solletro$tickShoulderCamera(CallbackInfo ci) {
        ShoulderCameraController.tick((LocalPlayer) (Object) this);
    }
}
