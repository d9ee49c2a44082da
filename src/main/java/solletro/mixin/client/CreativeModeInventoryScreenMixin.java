/*
 * Forwards each creative-inventory slot click to SpatialGuiCompat after vanilla has finished
 * handling it.
 */
package solletro.mixin.client;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import solletro.client.compat.SpatialGuiCompat;

@Mixin(CreativeModeInventoryScreen.class)
public abstract class CreativeModeInventoryScreenMixin {

	/**
	 * Passes every finished creative slot click on to the spatial GUI.
	 */
	@Inject (
			method = "slotClicked(Lnet/minecraft/world/inventory/Slot;IILnet/minecraft/world/inventory/ContainerInput;)V",
			at = @At("RETURN")
	)
	private void solletro$slotGesture(Slot slot, int slotId, int clickedButton, ContainerInput containerInput, CallbackInfo ci) {
		// The cast through Object is needed because the mixin class is not a subclass of the
		// screen at compile time. At run time this is the creative screen itself. Only the slot
		// and the input kind are forwarded; slotId and clickedButton are dropped.
		SpatialGuiCompat.afterClick((AbstractContainerScreen<?>) (Object) this, slot, containerInput);
	}
}
