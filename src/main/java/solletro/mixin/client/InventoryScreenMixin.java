/*
 * Brackets the drawing of the inventory doll, so that AvatarRenderStateTracker marks the render
 * states extracted for it and knows while it is drawn.
 */
package solletro.mixin.client;

import net.minecraft.client.gui.screens.inventory.InventoryScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import solletro.AllRightsReserved;
import solletro.client.render.AvatarRenderStateTracker;

@AllRightsReserved
@Mixin(InventoryScreen.class)
public abstract class InventoryScreenMixin {

    @Inject(method = "renderEntityInInventory", at = @At("HEAD"))
    private static void solletro$beginDoll(CallbackInfo info) {
        AvatarRenderStateTracker.beginGuiDoll();
    }

    @Inject(method = "renderEntityInInventory", at = @At("RETURN"))
    private static void solletro$endDoll(CallbackInfo info) {
        AvatarRenderStateTracker.endGuiDoll();
    }
}
