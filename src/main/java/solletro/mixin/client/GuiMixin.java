/*
 * Adjusts HUD behaviour: it drives the tutorial from the HUD tick and keeps the crosshair visible
 * while the shoulder camera is active.
 */
package solletro.mixin.client;

import net.minecraft.client.CameraType;
import net.minecraft.client.Options;
import net.minecraft.client.gui.Hud;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import solletro.client.camera.ShoulderCameraController;
import solletro.client.tutorial.TutorialManager;

@Mixin(Hud.class)
public abstract class GuiMixin {

	@Inject (
			method = "tick(Z)V",
			at = @At(value = "TAIL")
	)
	private void solletro$tutorial(boolean runTicks, CallbackInfo ci) {
		// TutorialManager.tick runs only on HUD ticks whose runTicks argument is false.
		if (!runTicks)
			TutorialManager.tick();
	}

    @Redirect(method = "extractCrosshair", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/Options;getCameraType()Lnet/minecraft/client/CameraType;"))
    private CameraType solletro$showCrosshairInShoulderView(Options options) {
        // The FIRST_PERSON answer is given only at this call inside extractCrosshair, which makes
        // its camera-type check draw the crosshair in shoulder view. Every other caller of
        // getCameraType still sees the real setting.
        return ShoulderCameraController.isActive() ? CameraType.FIRST_PERSON : options.getCameraType();
    }
}
