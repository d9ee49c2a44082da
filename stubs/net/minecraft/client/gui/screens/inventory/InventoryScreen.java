/*
 * Stand-in for Minecraft's InventoryScreen: the player's own inventory.
 */
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.world.entity.player.Player;

public class InventoryScreen extends AbstractContainerScreen<Object> {
    public InventoryScreen(Player player) {
        super(0, 0);
    }
}
