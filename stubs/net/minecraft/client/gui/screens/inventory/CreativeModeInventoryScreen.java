/*
 * Stand-in for Minecraft's CreativeModeInventoryScreen.
 */
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;

public class CreativeModeInventoryScreen extends AbstractContainerScreen<Object> {
    public CreativeModeInventoryScreen(int leftPos, int topPos) {
        super(leftPos, topPos);
    }

    /**
     * Does nothing in this stub, unlike the game, where creative slot clicks move items.
     */
    @Override
    public void slotClicked(Slot slot, int slotId, int button, ContainerInput input) {
    }
}
