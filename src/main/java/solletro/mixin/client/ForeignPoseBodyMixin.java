/*
 * Reports from inside the routines whose call sites ForeignPoseCallMixin brackets from the
 * outside.
 */
package solletro.mixin.client;

import net.minecraft.client.model.HumanoidModel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import solletro.client.render.ForeignPoseJournal;

/**
 * Reports each completed vanilla arm and attack pose routine to the journal.
 */
@Mixin (value = HumanoidModel.class, priority = 4000)
public abstract class ForeignPoseBodyMixin {

	@Inject (
			method =
					{
							"poseRightArm",
							"poseLeftArm",
							"setupAttackAnimation"
					},
			at = @At (value = "RETURN")
	)
	private void solletro$vanillaReturn(CallbackInfo ci) {
		// Fires for every HumanoidModel, not only player models, and only on normal returns. A
		// routine that throws never reaches this report.
		ForeignPoseJournal.completedVanilla(this);
	}
}
