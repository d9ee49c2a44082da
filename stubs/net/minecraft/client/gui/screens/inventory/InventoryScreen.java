/*
 * Stand-in for Minecraft's InventoryScreen: the player's own inventory, which draws an entity as
 * the inventory doll, extracting its render state and submitting it into the screen's scaled pose.
 */
package net.minecraft.client.gui.screens.inventory;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class InventoryScreen extends AbstractContainerScreen<Object> {
    public InventoryScreen(Player player) {
        super(0, 0);
    }

    public static void renderEntityInInventory(float scale, LivingEntity entity, SubmitNodeCollector collector) {
        EntityRenderDispatcher dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
        EntityRenderState state = dispatcher.extractEntity(entity, 1.0f);
        PoseStack poseStack = new PoseStack();
        poseStack.scale(scale, scale, -scale);
        dispatcher.submit(state, null, 0.0, 0.0, 0.0, poseStack, collector);
    }
}
