/*
 * Stand-in for Minecraft's Camera: follows its entity at eye height (or behind it when detached,
 * turned round when mirrored) and computes the field of view each update.
 */
package net.minecraft.client;

import org.joml.Vector3f;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private Entity entity;
    private boolean detached;
    private Vec3 position = Vec3.ZERO;
    private float xRot;
    private float yRot;
    private float fov;
    private final Vector3f forwards = new Vector3f(0.0f, 0.0f, 1.0f);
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
        fov = calculateFov(partialTick);
    }

    /** Takes the pose for the entity: at its eyes with its turn (reversed when mirrored), 4 blocks back when detached. */
    public void setup(BlockGetter level, Entity entity, boolean detached, boolean mirrored, float partialTick) {
        setRotation(entity.getYRot(partialTick) + (mirrored ? 180.0f : 0.0f), entity.getXRot(partialTick) * (mirrored ? -1.0f : 1.0f));
        setPosition(entity.getEyePosition(partialTick));
        if (detached) setPosition(position.add(new Vec3(forwards).scale(-4.0)));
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
