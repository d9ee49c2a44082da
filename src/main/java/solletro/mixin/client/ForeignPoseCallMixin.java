/*
 * Works from the caller's side of HumanoidModel.setupAnim, while ForeignPoseBodyMixin reports from
 * inside the called routines. For a player model, each setupAnim runs beginFrame first. It then
 * runs beginCall, the original call and endCall around each of poseRightArm, poseLeftArm and
 * setupAttackAnimation. Other humanoid models still get beginFrame, but their pose calls run
 * without any bracket. The three wrappers are the same apart from their target.
 */
package solletro.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import solletro.client.render.ForeignPoseJournal;

/**
 * This thin call boundary journals model fields without owning their animation algorithm. A frame
 * starts at the head of 'setupAnim', and each arm or attack pose call on a player model is wrapped so
 * the journal learns whether it completed.
 */
@Mixin (value = HumanoidModel.class, priority = 3000)
public abstract class ForeignPoseCallMixin {

	@Inject (
			method = "setupAnim(Lnet/minecraft/client/renderer/entity/state/HumanoidRenderState;)V",
			at = @At (value = "HEAD")
	)
	private void solletro$beginFrame(CallbackInfo ci) {
		// Runs for every humanoid model, player or not, before any pose call in the frame.
		ForeignPoseJournal.beginFrame(this);
	}

	@WrapOperation (
			method = "setupAnim(Lnet/minecraft/client/renderer/entity/state/HumanoidRenderState;)V",
			at = @At (
					value = "INVOKE",
					target = "Lnet/minecraft/client/model/HumanoidModel;poseRightArm(Lnet/minecraft/client/renderer/entity/state/HumanoidRenderState;)V"
			)
	)
	private void solletro$wrapPoseRightArm(HumanoidModel<?> model, HumanoidRenderState state, Operation<Void> operation) {
		// Non-player models skip the journal but must still run the original call, or their arm
		// would never be posed.
		if (!(model instanceof PlayerModel playerModel)) {
			operation.call(model, state);
			return;
		}

		// The journal receives the model together with every part reachable from its root, not
		// just the arm being posed.
		ForeignPoseJournal.beginCall(playerModel, playerModel.root().getAllParts());
		// completed stays false if the call throws. The finally block then reports endCall(false),
		// so each beginCall is paired with an endCall while the exception still propagates.
		boolean completed = false;
		try {
			operation.call(model, state);
			completed = true;
		} finally {
			ForeignPoseJournal.endCall(completed);
		}
	}

	@WrapOperation (
			method = "setupAnim(Lnet/minecraft/client/renderer/entity/state/HumanoidRenderState;)V",
			at = @At (
					value = "INVOKE",
					target = "Lnet/minecraft/client/model/HumanoidModel;poseLeftArm(Lnet/minecraft/client/renderer/entity/state/HumanoidRenderState;)V"
			)
	)
	private void solletro$wrapPoseLeftArm(HumanoidModel<?> model, HumanoidRenderState state, Operation<Void> operation) {
		if (!(model instanceof PlayerModel playerModel)) {
			operation.call(model, state);
			return;
		}

		// The left arm gets its own bracket, separate from the right arm's, so the journal records
		// each side as a distinct call.
		ForeignPoseJournal.beginCall(playerModel, playerModel.root().getAllParts());
		boolean completed = false;
		try {
			operation.call(model, state);
			completed = true;
		} finally {
			ForeignPoseJournal.endCall(completed);
		}
	}

	@WrapOperation (
			method = "setupAnim(Lnet/minecraft/client/renderer/entity/state/HumanoidRenderState;)V",
			at = @At (
					value = "INVOKE",
					target = "Lnet/minecraft/client/model/HumanoidModel;setupAttackAnimation(Lnet/minecraft/client/renderer/entity/state/HumanoidRenderState;)V"
			)
	)
	private void solletro$wrapSetupAttackAnimation(HumanoidModel<?> model, HumanoidRenderState state,
										  Operation<Void> operation) {
		if (!(model instanceof PlayerModel playerModel)) {
			operation.call(model, state);
			return;
		}

		// The attack swing is bracketed the same way as the arm poses, so a swing that throws is
		// also reported as not completed.
		ForeignPoseJournal.beginCall(playerModel, playerModel.root().getAllParts());
		boolean completed = false;
		try {
			operation.call(model, state);
			completed = true;
		} finally {
			ForeignPoseJournal.endCall(completed);
		}
	}
}
