/*
 * Stand-in for Minecraft's Entity: position, motion, rotation, riding and the state flags the mod
 * reads, as plain fields that the host sets. A tick moves it by its motion and adds a descent to
 * its fall distance, which landing clears; a vehicle that moves carries its passengers.
 */
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static int nextId;
    private final int id = ++nextId;
    private final UUID uuid = UUID.randomUUID();
    private final EntityType<?> type;
    protected Level level;
    public int tickCount;
    public double xo, yo, zo;
    public double xOld, yOld, zOld;
    private double x, y, z;
    private float yRot;
    public float yRotO;
    public double fallDistance;
    private float xRot;
    public float xRotO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround = true;
    private boolean inWater, inLava, underWater, alive = true, sprinting;
    private int ticksFrozen;
    private Pose pose = Pose.STANDING;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public float getYRot() {
        return yRot;
    }

    public float getYRot(float partialTick) {
        return partialTick == 1.0f ? yRot : yRotO + partialTick * (yRot - yRotO);
    }

    /** The yaw the entity is drawn at: the stand-in draws a living one's body at its yaw too. */
    public float getVisualRotationYInDegrees() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public float getXRot(float partialTick) {
        return partialTick == 1.0f ? xRot : xRotO + partialTick * (xRot - xRotO);
    }

    /** Turns by a mouse movement, as the game does: 0.15 degrees a unit, the pitch kept within 90 degrees. */
    public void turn(double yRotDelta, double xRotDelta) {
        yRot += (float) yRotDelta * 0.15f;
        xRot = Mth.clamp(xRot + (float) xRotDelta * 0.15f, -90.0f, 90.0f);
    }

    /** The eyes stand 1.62 above the feet. */
    public Vec3 getEyePosition(float partialTick) {
        return new Vec3(Mth.lerp(partialTick, xo, x), Mth.lerp(partialTick, yo, y) + 1.62, Mth.lerp(partialTick, zo, z));
    }

    public Vec3 getViewVector(float partialTick) {
        float pitch = getXRot(partialTick) * Mth.DEG_TO_RAD, yaw = getYRot(partialTick) * Mth.DEG_TO_RAD;
        return new Vec3(-Mth.sin(yaw) * Mth.cos(pitch), -Mth.sin(pitch), Mth.cos(yaw) * Mth.cos(pitch));
    }

    /** The block the eyes look at within the range. */
    public HitResult pick(double range, float partialTick, boolean fluids) {
        Vec3 eye = getEyePosition(partialTick);
        return level.clip(new ClipContext(eye, eye.add(getViewVector(partialTick).scale(range)), ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE, this));
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean isInWater() {
        return inWater;
    }

    public boolean isInLava() {
        return inLava;
    }

    public boolean isUnderWater() {
        return underWater;
    }

    public void setInWater(boolean inWater, boolean underWater) {
        this.inWater = inWater;
        this.underWater = underWater;
    }

    public boolean isAlive() {
        return alive;
    }

    public boolean isSpectator() {
        return false;
    }

    public Pose getPose() {
        return pose;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public List<Entity> getPassengers() {
        return passengers;
    }

    public Entity getControllingPassenger() {
        return passengers.isEmpty() ? null : passengers.getFirst();
    }

    public boolean startRiding(Entity vehicle) {
        stopRiding();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) vehicle.passengers.remove(this);
        vehicle = null;
    }

    public void discard() {
        alive = false;
        level.entities().remove(this);
    }

    /** How far above this entity's position its passengers' feet are. */
    protected double passengerHeight() {
        return 0.0;
    }

    /** Moves the passengers onto this entity after it moved, turned as far as it turned this tick. */
    protected void positionPassengers() {
        for (Entity passenger : passengers) {
            passenger.setPos(x, y + passengerHeight(), z);
            passenger.yRot += yRot - yRotO;
        }
    }

    public void tick() {
        xo = xOld = x;
        yo = yOld = y;
        zo = zOld = z;
        yRotO = yRot;
        xRotO = xRot;
        tickCount++;
        setPos(x + deltaMovement.x, y + deltaMovement.y, z + deltaMovement.z);
        if (onGround) fallDistance = 0.0;
        else if (deltaMovement.y < 0.0) fallDistance -= deltaMovement.y;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    /** Every entity here is as big as a player: 0.6 wide; 1.8 high, or 0.6 while swimming or crawling. */
    public AABB getBoundingBox() {
        return new AABB(x - 0.3, y, z - 0.3, x + 0.3, y + (pose == Pose.SWIMMING ? 0.6 : 1.8), z + 0.3);
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public void setTicksFrozen(int ticksFrozen) {
        this.ticksFrozen = ticksFrozen;
    }

    /** Frozen ticks over the 140 that freeze fully, at most 1. */
    public float getPercentFrozen() {
        return Math.min(ticksFrozen, 140) / 140.0f;
    }
}
