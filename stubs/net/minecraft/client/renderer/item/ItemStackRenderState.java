/*
 * Stand-in for Minecraft's ItemStackRenderState: the item stack a layer draws, as model layers of
 * baked quads, each drawn with its display transform.
 */
package net.minecraft.client.renderer.item;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.resources.model.cuboid.ItemTransform;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ItemStackRenderState {
    public ItemStack stack = ItemStack.EMPTY;
    ItemDisplayContext displayContext = ItemDisplayContext.NONE;
    private final List<LayerRenderState> layers = new ArrayList<>();

    /**
     * Empty here means the stack is empty; the game's state counts as empty when it has no layers,
     * so a stack whose model did not bake differs.
     */
    public boolean isEmpty() {
        return stack.isEmpty();
    }

    public void clear() {
        stack = ItemStack.EMPTY;
        displayContext = ItemDisplayContext.NONE;
        layers.clear();
    }

    public LayerRenderState newLayer() {
        LayerRenderState layer = new LayerRenderState();
        layers.add(layer);
        return layer;
    }

    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay, int outline) {
        for (LayerRenderState layer : layers) layer.submit(poseStack, collector, light, overlay, outline);
    }

    public class LayerRenderState {
        private final List<BakedQuad> quads = new ArrayList<>();
        private ItemTransform transform = ItemTransform.NO_TRANSFORM;

        public List<BakedQuad> prepareQuadList() {
            return quads;
        }

        public void setTransform(ItemTransform transform) {
            this.transform = transform;
        }

        void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay, int outline) {
            poseStack.pushPose();
            transform.apply(displayContext.leftHand(), poseStack.last());
            poseStack.translate(-0.5f, -0.5f, -0.5f);
            collector.submitItem(poseStack, displayContext, light, overlay, outline, quads);
            poseStack.popPose();
        }
    }
}
