/*
 * Gives outside code the container panel's on-screen position, which the screen keeps in its
 * leftPos and topPos fields.
 */
package solletro.mixin.client;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the screen's {@code leftPos} / {@code topPos} fields. */
@Mixin(AbstractContainerScreen.class)
public interface AbstractContainerScreenAccessor {
	@Accessor("leftPos")
	int solletro$leftPos();

	@Accessor("topPos")
	int solletro$topPos();
}
