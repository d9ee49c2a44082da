/*
 * Hooks the head of another mod's class by name. @Pseudo lets the mixin load when that class is
 * absent, and require = 0 keeps a missing preUpdate or updateModel from failing startup.
 */
package solletro.mixin.client;

import net.minecraft.client.player.AbstractClientPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import solletro.AllRightsReserved;
import solletro.client.PlayerAnimationEngine;

/** Skips Not Enough Animations' player transform when the animation engine asks for it. */
@AllRightsReserved
@Pseudo
@Mixin(targets = "dev.tr7zw.notenoughanimations.logic.PlayerTransformer", remap = false)
public abstract class NotEnoughAnimationsSuppressMixin {

    @Inject(
            method = {"preUpdate", "updateModel"},
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 0
    )
    private void solletro$suppress(
            @Coerce Object entity,
            @Coerce Object model,
            float partialTick,
            CallbackInfo info,
            CallbackInfo suppressed
    ) {
        // Only client players the engine flags are affected; other entities and unflagged players
        // run the original transform.
        if (entity instanceof AbstractClientPlayer player
                && PlayerAnimationEngine.suppressesNotEnoughAnimations(player)) {
            suppressed.cancel();
        }
    }
}
