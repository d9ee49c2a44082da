/*
 * The shoulder camera on the main camera: each update it moves the vanilla pose to where
 * ShoulderCameraController places the camera and scales the field of view; while the shoulder
 * camera is on it counts as detached, so the avatar is drawn and the hands are not. It also
 * solves the settled pose for an entity, for the spatial GUI's handoff.
 */
package solletro.mixin.client;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import solletro.client.camera.CameraPoseTarget;
import solletro.client.camera.ShoulderCameraController;

@Mixin(Camera.class)
public abstract class ShoulderCameraMixin implements CameraPoseTarget {
    @Shadow protected abstract void setPosition(Vec3 position);

    // Default priority: runs before the spatial GUI handoff (priority 1200) at the same call, which
    // then blends from the shoulder pose.
    @Inject(method = "update",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/Camera;calculateFov(F)F"))
    private void solletro$placeShoulderCamera(DeltaTracker deltaTracker, CallbackInfo ci) {
        Camera camera = (Camera) (Object) this;
        Vec3 position = ShoulderCameraController.place(camera, camera.getCameraEntityPartialTicks(deltaTracker));
        if (position != null) {
            setPosition(position);
        }
    }

    @ModifyReturnValue(method = "calculateFov", at = @At("RETURN"))
    private float solletro$shoulderFov(float fov) {
        return ShoulderCameraController.fov(fov);
    }

    @ModifyReturnValue(method = "isDetached", at = @At("RETURN"))
    private boolean solletro$detachedOnShoulder(boolean detached) {
        return detached || ShoulderCameraController.isActive();
    }

    @Override
    public void solletro$solveTarget(ClientLevel level, Entity entity, boolean detached, boolean mirrored, float alpha) {
        Camera camera = (Camera) (Object) this;
        camera.setup(level, entity, detached, mirrored, alpha);
        Vec3 target = ShoulderCameraController.target(camera, entity, alpha);
        if (target != null) {
            setPosition(target);
        }
    }
}
