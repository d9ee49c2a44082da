/*
 * Stand-in for Minecraft's ItemModelResolver: fills an item's render state from its baked model.
 */
package net.minecraft.client.renderer.item;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ItemModelResolver {
    public void updateForLiving(ItemStackRenderState state, ItemStack stack, ItemDisplayContext context, LivingEntity entity) {
        state.clear();
        state.stack = stack;
        state.displayContext = context;
        ModelManager.ItemModel model = stack.isEmpty() ? null : Minecraft.getInstance().getModelManager().getItemModel(stack.getItem());
        if (model == null) return;
        ItemStackRenderState.LayerRenderState layer = state.newLayer();
        layer.prepareQuadList().addAll(model.quads());
        // The right-hand third-person transform serves every display context passed here, whereas
        // the game picks the transform for the given context.
        layer.setTransform(model.thirdPerson());
    }
}
