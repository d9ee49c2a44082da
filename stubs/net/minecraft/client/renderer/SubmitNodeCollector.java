/*
 * Stand-in for Minecraft's SubmitNodeCollector: receives what a frame draws (the posed model and
 * each item model layer's quads with their transform).
 */
package net.minecraft.client.renderer;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.world.item.ItemDisplayContext;

public interface SubmitNodeCollector {
    void submitModel(EntityModel<?> model, EntityRenderState state, PoseStack poseStack);

    void submitItem(PoseStack poseStack, ItemDisplayContext context, int light, int overlay, int outline, List<BakedQuad> quads);
}
