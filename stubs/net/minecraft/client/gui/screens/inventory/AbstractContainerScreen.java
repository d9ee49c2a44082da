/*
 * Stand-in for Minecraft's AbstractContainerScreen: a container screen at its position, whose
 * slots are clicked; it renders and takes mouse clicks.
 */
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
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

    /** Draws nothing of its own: the stand-in has no slots or background to show. */
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    /** No slot lies under the mouse in the stand-in, so the click is not taken. */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        return false;
    }
}
