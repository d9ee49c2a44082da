/*
 * Brackets the submission of the local player's avatar so AvatarRenderStateTracker knows while
 * that avatar is being submitted. It also lets the shoulder camera suppress the avatar entirely.
 * The head hook either cancels the submission or opens the bracket, and the return hook closes it.
 * Render states of other entities pass through untouched.
 */
package solletro.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import solletro.client.camera.ShoulderCameraController;
import solletro.client.render.AvatarRenderStateTracker;

@Mixin(EntityRenderDispatcher.class)
public abstract class EntityRenderDispatcherMixin {

	@Inject (
			method = "submit",
			at = @At (value = "HEAD"),
			cancellable =true
	)
	private void solletro$beginLocalAvatarSubmission(EntityRenderState state, CameraRenderState cameraRenderState,
														double x, double y, double z,
														PoseStack poseStack, SubmitNodeCollector submitNodeCollector,
														CallbackInfo ci) {
		// Remote players' avatars and non-avatar states fail this test and are submitted as usual.
		if (!(state instanceof AvatarRenderState avatar) || !AvatarRenderStateTracker.isLocalAvatar(avatar))
			return;

		// Cancelling stops the whole submit call, so the avatar is not drawn this frame and
		// beginLocalAvatarRender is never reached.
		if (ShoulderCameraController.shouldHideLocalPlayerDuringTransition()
				|| ShoulderCameraController.shouldSkipLocalAvatarForCameraCollision()) {
			ci.cancel();
			return;
		}

		AvatarRenderStateTracker.beginLocalAvatarRender(avatar);
	}

	@Inject (
			method = "submit",
			at = @At ("RETURN")
	)
	private void solletro$endLocalAvatarSubmission(EntityRenderState state, CameraRenderState cameraRenderState,
													  double x, double y, double z,
													  PoseStack poseStack, SubmitNodeCollector submitNodeCollector,
													  CallbackInfo ci) {
		// Repeats the head's local-avatar test so the tracker's bracket is closed only for the
		// same kind of state that opened it.
		if (state instanceof AvatarRenderState avatar && AvatarRenderStateTracker.isLocalAvatar(avatar))
			AvatarRenderStateTracker.endLocalAvatarRender();
	}
}
