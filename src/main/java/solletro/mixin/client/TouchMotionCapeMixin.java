/*
 * Just before the cape layer submits its model, TouchMotionBridge carries the torso of the
 * player's drawn pose onto it, as Touch & Motion keeps it.
 */
package solletro.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.player.PlayerCapeModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.CapeLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import solletro.AllRightsReserved;
import solletro.client.compat.TouchMotionBridge;

@AllRightsReserved
@Mixin(CapeLayer.class)
public abstract class TouchMotionCapeMixin {
    /**
     * This is the cape model owned by the layer, shadowed so that the bridge poses the same
     * instance that the layer submits next.
     */
    @Shadow
    @Final
    private PlayerCapeModel model;

    /**
     * The hook runs just before the layer's submitModel call inside submit. Whatever the bridge
     * writes onto the model in this frame is therefore what the collector receives, with no later
     * setup in between.
     */
    @Inject(method = "submit", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/SubmitNodeCollector;submitModel("
            + "Lnet/minecraft/client/model/EntityModel;Lnet/minecraft/client/renderer/entity/state/EntityRenderState;"
            + "Lcom/mojang/blaze3d/vertex/PoseStack;)V"))
    private void solletro$carryCape(PoseStack poseStack, SubmitNodeCollector collector, int light, AvatarRenderState state,
            CallbackInfo info) {
        // The bridge needs only the cape model and the avatar state. The pose stack, the collector
        // and the light value go unused here.
        TouchMotionBridge.carryCape(model, state);
    }
}
