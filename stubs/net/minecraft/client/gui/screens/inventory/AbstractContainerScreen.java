/*
 * Stand-in for Minecraft's AbstractContainerScreen: a container screen at its position, whose
 * slots are clicked.
 */
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;

public abstract class AbstractContainerScreen<T> extends Screen {
    protected int leftPos;
    protected int topPos;

    protected AbstractContainerScreen(int leftPos, int topPos) {
        this.leftPos = leftPos;
        this.topPos = topPos;
    }

    public void slotClicked(Slot slot, int slotId, int button, ContainerInput input) {
    }
}
