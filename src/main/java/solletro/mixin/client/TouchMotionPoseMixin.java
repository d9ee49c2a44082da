/*
 * Hands each player's draw to TouchMotionBridge around the model's setup: capture before the model
 * is set up, apply once Punchy's pose is on it, and remember just before the posed model is
 * submitted, so that the layers drawn after it (armor, cape) can carry that pose.
 */
package solletro.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import solletro.AllRightsReserved;
import solletro.client.compat.TouchMotionBridge;
import solletro.client.render.AvatarRenderStateTracker;

@AllRightsReserved
@Mixin(LivingEntityRenderer.class)
public abstract class TouchMotionPoseMixin {
    /**
     * This is the full descriptor of LivingEntityRenderer.submit. All three injections share it,
     * so they hook the same method and see the same state and model.
     */
    private static final String SUBMIT = "submit(Lnet/minecraft/client/renderer/entity/state/LivingEntityRenderState;"
            + "Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;"
            + "Lnet/minecraft/client/renderer/state/level/CameraRenderState;)V";
    /**
     * This is the setupAnim call inside submit. Capture hooks before it and apply hooks after it
     * (Shift.AFTER), so the pair brackets the model's own setup for each draw.
     */
    private static final String SETUP =
            "Lnet/minecraft/client/model/EntityModel;setupAnim(Lnet/minecraft/client/renderer/entity/state/EntityRenderState;)V";

    /**
     * This is the renderer's model, shadowed. Apply and remember act only when it is a
     * PlayerModel, while capture accepts any model type.
     */
    @Shadow
    @Final
    protected EntityModel<?> model;

    @Inject(method = SUBMIT, at = @At(value = "INVOKE", target = SETUP))
    private void solletro$captureTouchMotion(LivingEntityRenderState state, PoseStack poseStack, SubmitNodeCollector collector,
            CameraRenderState camera, CallbackInfo info) {
        // Capture runs for any avatar state whatever the model type. For a non-player model the
        // later apply and remember are skipped, so only this step happens.
        if (state instanceof AvatarRenderState avatar) {
            TouchMotionBridge.capture(avatar, model);
        }
    }

    @Inject(method = SUBMIT, at = @At(value = "INVOKE", target = SETUP, shift = At.Shift.AFTER))
    private void solletro$applyTouchMotion(LivingEntityRenderState state, PoseStack poseStack, SubmitNodeCollector collector,
            CameraRenderState camera, CallbackInfo info) {
        if (state instanceof AvatarRenderState avatar && model instanceof PlayerModel playerModel) {
            // AvatarRenderStateTracker.get looks up what the tracker holds for this render state.
            // The bridge receives that along with the posed model and the state itself.
            TouchMotionBridge.apply(AvatarRenderStateTracker.get(avatar), playerModel, avatar);
        }
    }

    /**
     * Within one submit the order is capture, then setupAnim, then apply, then remember, then
     * submitModel. Remember therefore reads the pose after apply has changed it.
     */
    @Inject(method = SUBMIT, at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/SubmitNodeCollector;submitModel("
            + "Lnet/minecraft/client/model/EntityModel;Lnet/minecraft/client/renderer/entity/state/EntityRenderState;"
            + "Lcom/mojang/blaze3d/vertex/PoseStack;)V"))
    private void solletro$rememberTouchMotion(LivingEntityRenderState state, PoseStack poseStack, SubmitNodeCollector collector,
            CameraRenderState camera, CallbackInfo info) {
        if (state instanceof AvatarRenderState avatar && model instanceof PlayerModel playerModel) {
            // Remember gets the same tracker entry, model and state as apply did. This lets the
            // bridge pair the two steps for one player's draw.
            TouchMotionBridge.remember(AvatarRenderStateTracker.get(avatar), playerModel, avatar);
        }
    }
}
