/*
 * Shows the update toast on the inventory screens and lets it take the clicks that land on it.
 */
package solletro.mixin.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.MouseButtonEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import solletro.client.update.UpdateChecker;

/** Draws the toast over every container screen's frame and answers its clicks before the slots do. */
@Mixin(AbstractContainerScreen.class)
public abstract class UpdateToastMixin {

	/**
	 * Injected at TAIL of render, so the toast is drawn after everything the container screen drew
	 * this frame and sits on top of it.
	 */
	@Inject(method = "render(Lnet/minecraft/client/gui/GuiGraphics;IIF)V", at = @At("TAIL"))
	private void solletro$drawUpdateToast(final GuiGraphics graphics, final int mouseX, final int mouseY,
			final float partialTick, final CallbackInfo callback) {
		// UpdateChecker receives the screen's width and the inventory flag together with the
		// graphics. Drawing and hit-testing are left to it.
		UpdateChecker.renderToast(graphics, ((Screen) (Object) this).width, solletro$isInventoryScreen());
	}

	/**
	 * This is a cancellable HEAD injection. When the toast takes the click, mouseClicked returns
	 * before the container's own click handling runs, slots included.
	 */
	@Inject(method = "mouseClicked(Lnet/minecraft/client/input/MouseButtonEvent;Z)Z", at = @At("HEAD"), cancellable = true)
	private void solletro$clickUpdateToast(final MouseButtonEvent event, final boolean doubleClick,
			final CallbackInfoReturnable<Boolean> callback) {
		// Only button 0 is offered to the toast. Other buttons, and clicks that clickToast
		// rejects, fall through to the screen. The same width and flag as render are passed, so
		// the click test matches what was drawn.
		if (event.button() == 0 && UpdateChecker.clickToast(event.x(), event.y(), ((Screen) (Object) this).width,
				solletro$isInventoryScreen())) {
			// Setting a return value cancels the rest of mouseClicked and reports the click as
			// handled.
			callback.setReturnValue(true);
		}
	}

	@Unique
	private boolean solletro$isInventoryScreen() {
		// Casting through Object lets the mixin test the screen's real runtime class. Only the
		// survival inventory and the creative inventory give true; every other container screen
		// gives false.
		return (Object) this instanceof InventoryScreen || (Object) this instanceof CreativeModeInventoryScreen;
	}
}
