/*
 * Stand-in for Minecraft's ItemStackRenderState: the item stack a layer draws.
 */
package net.minecraft.client.renderer.item;

import net.minecraft.world.item.ItemStack;

public class ItemStackRenderState {
    public ItemStack stack = ItemStack.EMPTY;

    public boolean isEmpty() {
        return stack.isEmpty();
    }
}
