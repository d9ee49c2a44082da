/*
 * Tilts passengers, and the nautilus they ride, with the pitch and bank that PassengerRideDynamics
 * keeps for the vehicle: a turn about the entity's feet after its yaw, before the model flip.
 * Climbing (negative pitch) leans back, a negative bank leans right.
 */
package solletro.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.entity.state.NautilusRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.nautilus.AbstractNautilus;

import org.joml.Quaternionf;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import solletro.client.animation.PassengerRideDynamics;
import solletro.client.render.AvatarRenderStateTracker;
import solletro.client.render.NautilusRenderStateTracker;

@Mixin(LivingEntityRenderer.class)
public abstract class PassengerTiltMixin {

    @Inject(method = "setupRotations", at = @At("TAIL"))
    private void solletro$tilt(final LivingEntityRenderState state, final PoseStack poseStack, final float bodyRot,
            final float scale, final CallbackInfo callback) {
        final Entity entity = state instanceof AvatarRenderState avatar ? AvatarRenderStateTracker.get(avatar)
                : state instanceof NautilusRenderState nautilus ? NautilusRenderStateTracker.get(nautilus) : null;
        if (entity == null)
            return;
        final Entity vehicle = entity instanceof AbstractNautilus ? entity : entity.getVehicle();
        if (!PassengerRideDynamics.isTracking(vehicle))
            return;
        final PassengerRideDynamics.Tilt tilt = PassengerRideDynamics.sample(vehicle, state.ageInTicks - entity.tickCount);
        poseStack.mulPose(new Quaternionf().rotationZ(tilt.bank() * Mth.DEG_TO_RAD).rotateX(-tilt.pitch() * Mth.DEG_TO_RAD));
    }
}
