/*
 * Hands each item model layer's quads to FishingRodLines on their way to the collector, so a
 * rigged rod's hanging parts are drawn apart from the rest.
 */
package solletro.mixin.client;

import java.util.List;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.resources.model.cuboid.ItemTransform;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.world.item.ItemDisplayContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

import solletro.client.render.FishingRodLines;

/**
 * Targets ItemStackRenderState's nested LayerRenderState by name and reroutes its call to
 * SubmitNodeCollector.submitItem through FishingRodLines.submit. That call receives the layer's
 * quads, its transform and the pose stack, plus a callback that submits a given quad list with the
 * layer's other original arguments.
 */
@Mixin(targets = "net.minecraft.client.renderer.item.ItemStackRenderState$LayerRenderState")
public abstract class FishingRodLayerMixin {
    /**
     * Shadowing gives this mixin the layer's private transform, so it can be passed to
     * FishingRodLines.
     */
    @Shadow
    private ItemTransform transform;

    @WrapOperation(method = "submit", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/SubmitNodeCollector;submitItem(Lcom/mojang/blaze3d/vertex/PoseStack;"
                    + "Lnet/minecraft/world/item/ItemDisplayContext;IIILjava/util/List;)V"))
    private void solletro$splitRod(SubmitNodeCollector collector, PoseStack poseStack, ItemDisplayContext context,
            int light, int overlay, int outline, List<BakedQuad> quads, Operation<Void> original) {
        // Every run of the callback reuses the same collector, pose stack, display context, light,
        // overlay and outline, and only the quad list changes.
        FishingRodLines.submit(quads, this.transform, poseStack,
                part -> original.call(collector, poseStack, context, light, overlay, outline, part));
    }
}
