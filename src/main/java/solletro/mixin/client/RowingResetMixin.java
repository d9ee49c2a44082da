/*
 * Drops every boat's rowing state and the rower samplers when the client joins another world or
 * leaves one.
 */
package solletro.mixin.client;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import solletro.client.render.BoatRowingPose;

@Mixin(Minecraft.class)
public abstract class RowingResetMixin {

    @Inject(method = "setLevel", at = @At("HEAD"))
    private void solletro$reset(final CallbackInfo callback) {
        BoatRowingPose.reset();
    }
}
