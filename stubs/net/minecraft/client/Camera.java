/*
 * Stand-in for Minecraft's Camera: follows its entity at eye height (or behind it when detached)
 * and computes the field of view each update. The spatial fields and calls, startTransition and
 * calculateCameraTransform are what Spatial GUI (another mod) adds through its own camera mixin:
 * while it shows a container screen in space, the camera eases from the pose it starts from to one
 * behind the GUI panel.
 */
package net.minecraft.client;

import org.joml.Vector3f;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.tastytrash.spatialGUI.config.SpatialGUIConfig;
import org.tastytrash.spatialGUI.render.SpatialGUIRenderer;
import org.tastytrash.spatialGUI.util.CameraUtil;

public class Camera {
    private Entity entity;
    private boolean detached;
    private Vec3 position = Vec3.ZERO;
    private float xRot;
    private float yRot;
    private float fov;
    private final Vector3f forwards = new Vector3f(0.0f, 0.0f, 1.0f);
    private static final float SPATIAL_TRANSITION_TICKS = 10.0f;
    private boolean spatial;
    private Vec3 spatialStartPos = Vec3.ZERO;
    private float spatialStartYaw;
    private float spatialStartPitch;
    private float spatialStartTick;

    public void setup(Entity entity, boolean detached) {
        this.entity = entity;
        this.detached = detached;
    }

    public void update(DeltaTracker deltaTracker) {
        if (entity == null) return;
        float partialTick = getCameraEntityPartialTicks(deltaTracker);
        boolean shown = SpatialGUIRenderer.isActive();
        // Spatial GUI hands the pitch back as it found it.
        if (spatial && !shown) xRot = spatialStartPitch;
        setRotation(entity.getYRot(partialTick), xRot);
        setPosition(new Vec3(Mth.lerp(partialTick, entity.xo, entity.getX()),
                Mth.lerp(partialTick, entity.yo, entity.getY()) + 1.62, Mth.lerp(partialTick, entity.zo, entity.getZ())));
        if (detached) setPosition(position.add(new Vec3(forwards.x, forwards.y, forwards.z).scale(-4.0)));
        if (shown && !spatial) startTransition();
        spatial = shown;
        if (spatial) calculateCameraTransform(partialTick);
        fov = calculateFov(partialTick);
    }

    private void startTransition() {
        spatialStartPos = SpatialGUIRenderer.getCameraStartPos();
        spatialStartYaw = SpatialGUIRenderer.getCameraStartYRot();
        spatialStartPitch = xRot;
        spatialStartTick = entity.tickCount;
    }

    private void calculateCameraTransform(float partialTick) {
        SpatialGUIConfig config = SpatialGUIConfig.get();
        float distance = CameraUtil.calculateAutoFovDistance(fov, config.smartCamera);
        float side = CameraUtil.calculateAutoFovSideOffset(fov, config.smartCamera);
        float yaw = SpatialGUIRenderer.getCameraStartYRot();
        Vec3 panel = SpatialGUIRenderer.panelCentre();
        Vec3 target = panel.add(new Vec3(-side, config.cameraHeightOffset - SpatialGUIRenderer.PANEL_HEIGHT, -distance)
                .yRot(-yaw * Mth.DEG_TO_RAD));
        float t = Mth.clamp((entity.tickCount + partialTick - spatialStartTick) / SPATIAL_TRANSITION_TICKS, 0.0f, 1.0f);
        float eased = t * t * (3.0f - 2.0f * t);
        setPosition(spatialStartPos.add(target.add(spatialStartPos.scale(-1.0)).scale(eased)));
        setRotation(spatialStartYaw + Mth.wrapDegrees(yaw - spatialStartYaw) * eased,
                Mth.lerp(eased, spatialStartPitch, (float) config.cameraTargetPitch));
        detached = true;
    }

    public float getCameraEntityPartialTicks(DeltaTracker deltaTracker) {
        return deltaTracker.getGameTimeDeltaPartialTick(true);
    }

    protected float calculateFov(float partialTick) {
        return 70.0f;
    }

    protected void setPosition(Vec3 position) {
        this.position = position;
    }

    protected void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
        forwards.set(0.0f, 0.0f, 1.0f).rotateX(xRot * Mth.DEG_TO_RAD).rotateY(-yRot * Mth.DEG_TO_RAD);
    }

    public Entity entity() {
        return entity;
    }

    public boolean isDetached() {
        return detached;
    }

    public Vec3 position() {
        return position;
    }

    public Vector3f forwardVector() {
        return forwards;
    }

    public float xRot() {
        return xRot;
    }

    public float yRot() {
        return yRot;
    }

    public float fov() {
        return fov;
    }
}
