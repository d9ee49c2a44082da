/*
 * Runs the animation engine's per-tick update at the end of each client tick, after the level's
 * entities have ticked.
 */
package solletro.mixin.client;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import solletro.AllRightsReserved;
import solletro.client.PlayerAnimationEngine;

@AllRightsReserved
@Mixin(Minecraft.class)
public abstract class MinecraftMixin {

    @Inject(method = "tick", at = @At("TAIL"))
    private void solletro$tickAnimations(CallbackInfo info) {
        PlayerAnimationEngine.tick((Minecraft) (Object) this);
    }
}
