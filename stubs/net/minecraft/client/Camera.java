/*
 * Stand-in for Minecraft's Camera: follows its entity at eye height (or behind it when detached,
 * turned round when mirrored) and computes the field of view each update. The spatial fields and
 * calls, startTransition and calculateCameraTransform are what Spatial GUI (another mod) adds
 * through its own camera mixin: while it shows a container screen in space, the camera eases from
 * the pose it starts from to one behind the GUI panel.
 */
package net.minecraft.client;

import org.joml.Vector3f;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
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
    private final Vector3f up = new Vector3f(0.0f, 1.0f, 0.0f);
    private final Vector3f left = new Vector3f(1.0f, 0.0f, 0.0f);

    public void setup(Entity entity, boolean detached) {
        this.entity = entity;
        this.detached = detached;
    }

    public void update(DeltaTracker deltaTracker) {
        if (entity == null) return;
        float partialTick = getCameraEntityPartialTicks(deltaTracker);
        Minecraft minecraft = Minecraft.getInstance();
        setup(minecraft.level, entity, detached, minecraft.options.getCameraType().isMirrored(), partialTick);
        boolean shown = SpatialGUIRenderer.isActive();
        if (shown && !spatial) startTransition();
        spatial = shown;
        if (spatial) calculateCameraTransform(partialTick);
        fov = calculateFov(partialTick);
    }

    /** Takes the pose for the entity: at its eyes with its turn (reversed when mirrored), 4 blocks back when detached. */
    public void setup(BlockGetter level, Entity entity, boolean detached, boolean mirrored, float partialTick) {
        // The level argument is ignored in this stub, so a detached camera always sits a full 4
        // blocks back; the game checks the blocks along that path and pulls the camera in front of
        // any it would pass through.
        setRotation(entity.getYRot(partialTick) + (mirrored ? 180.0f : 0.0f), entity.getXRot(partialTick) * (mirrored ? -1.0f : 1.0f));
        setPosition(entity.getEyePosition(partialTick));
        if (detached) setPosition(position.add(new Vec3(forwards).scale(-4.0)));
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
        setPosition(spatialStartPos.add(target.subtract(spatialStartPos).scale(eased)));
        setRotation(spatialStartYaw + Mth.wrapDegrees(yaw - spatialStartYaw) * eased,
                Mth.lerp(eased, spatialStartPitch, (float) config.cameraTargetPitch));
        detached = true;
    }

    public float getCameraEntityPartialTicks(DeltaTracker deltaTracker) {
        return deltaTracker.getGameTimeDeltaPartialTick(true);
    }

    /**
     * Always 70 degrees in this stub; the game takes the field of view from the options and scales
     * it for effects such as sprinting.
     */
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
        up.set(0.0f, 1.0f, 0.0f).rotateX(xRot * Mth.DEG_TO_RAD).rotateY(-yRot * Mth.DEG_TO_RAD);
        left.set(1.0f, 0.0f, 0.0f).rotateX(xRot * Mth.DEG_TO_RAD).rotateY(-yRot * Mth.DEG_TO_RAD);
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

    public Vector3f upVector() {
        return up;
    }

    public Vector3f leftVector() {
        return left;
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
