/*
 * Stand-in for Not Enough Animations' PlayerTransformer (another mod): the hooks that mod runs from
 * its own mixins before and after the player model is posed, called members only. Of the other
 * mod's pose changes, updateModel keeps one plain one: it raises the right arm a little.
 */
package dev.tr7zw.notenoughanimations.logic;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;

public class PlayerTransformer {
    public void preUpdate(AbstractClientPlayer entity, PlayerModel model, float partialTick, CallbackInfo info) {
    }

    public void updateModel(AbstractClientPlayer entity, PlayerModel model, float partialTick, CallbackInfo info) {
        model.rightArm.xRot -= 0.3f;
    }
}
