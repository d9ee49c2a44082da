/*
 * During Minecraft.pick, hands the main camera's position and forward vector to CameraTargeting,
 * so targets can be chosen along the camera's line of sight.
 */
package solletro.mixin.client;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import solletro.client.camera.CameraTargeting;

@Mixin(Minecraft.class)
public abstract class GameRendererMixin {

	@Inject (
			method = "pick(F)V",
			at = @At (
					value = "INVOKE",
					target = "Lnet/minecraft/util/profiling/ProfilerFiller;pop()V"
			)
	)
	private void solletro$pickFromCamera(float partialTick, CallbackInfo ci) {
		Minecraft minecraft = Minecraft.getInstance();
		Camera camera = minecraft.gameRenderer.mainCamera();
		// Injected before the profiler's pop() with no ordinal, so this runs after vanilla's
		// picking in that section, and at every pop() call inside pick.
		CameraTargeting.pick(minecraft, partialTick, camera.position(), camera.forwardVector());
	}
}
