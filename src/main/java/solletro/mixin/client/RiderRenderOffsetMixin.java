/*
 * Moves a rower's avatar to its seat: the avatar renderer's render offset gains the seat offset
 * that BoatRowingPose eases in with the rowing weight.
 */
package solletro.mixin.client;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import solletro.client.render.AvatarRenderStateTracker;
import solletro.client.render.BoatRowingPose;

@Mixin(AvatarRenderer.class)
public abstract class RiderRenderOffsetMixin {

    @ModifyReturnValue(
            method = "getRenderOffset(Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;)Lnet/minecraft/world/phys/Vec3;",
            at = @At("RETURN"))
    private Vec3 solletro$seatRower(final Vec3 offset, final AvatarRenderState state) {
        final AbstractClientPlayer player = AvatarRenderStateTracker.get(state);
        if (player == null)
            return offset;
        // The state's age runs the partial tick past the player's tick count; a rower being sampled
        // for the rowing solve gives the sample's own.
        final float partialTick = BoatRowingPose.partialTick(Math.clamp(state.ageInTicks - player.tickCount, 0.0F, 1.0F));
        return offset.add(BoatRowingPose.riderRenderOffset(player, partialTick));
    }
}
