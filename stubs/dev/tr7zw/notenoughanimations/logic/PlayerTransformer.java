/*
 * Stand-in for Not Enough Animations' PlayerTransformer (another mod): the hooks that mod runs from
 * its own mixins before and after the player model is posed, called members only. The other mod's
 * pose changes themselves are not rebuilt.
 */
package dev.tr7zw.notenoughanimations.logic;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;

public class PlayerTransformer {
    public void preUpdate(AbstractClientPlayer entity, PlayerModel model, float partialTick, CallbackInfo info) {
    }

    public void updateModel(AbstractClientPlayer entity, PlayerModel model, float partialTick, CallbackInfo info) {
    }
}
