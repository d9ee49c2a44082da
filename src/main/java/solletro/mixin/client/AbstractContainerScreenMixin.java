/*
 * Forwards every slot click on a container screen to the spatial GUI compat code.
 */
package solletro.mixin.client;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import solletro.client.compat.SpatialGuiCompat;

/**
 * Hands every container slot click to {@link SpatialGuiCompat} once vanilla's
 * {@link AbstractContainerScreen#slotClicked} has returned.
 */
@Mixin(AbstractContainerScreen.class)
public abstract class AbstractContainerScreenMixin {

	/**
	 * RETURN runs after vanilla's slotClicked has handled the click, so the compat code sees its
	 * outcome. The screen, slot and input are passed on; the slot id and button are not.
	 */
	@Inject(method = "slotClicked(Lnet/minecraft/world/inventory/Slot;IILnet/minecraft/world/inventory/ContainerInput;)V", at = @At("RETURN"))
	private void solletro$slotGesture(final Slot slot, final int slotId, final int button,
			final ContainerInput input, final CallbackInfo callback) {
		SpatialGuiCompat.afterClick((AbstractContainerScreen) (Object) this, slot, input);
	}
}
