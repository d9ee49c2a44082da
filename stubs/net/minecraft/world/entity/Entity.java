/*
 * Stand-in for Minecraft's Entity: position, motion, rotation, riding and the state flags the mod
 * reads, as plain fields that the host sets; a vehicle that moves carries its passengers.
 */
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.world.level.Level;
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
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround = true;
    private boolean inWater, inLava, underWater, alive = true;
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

    public void setYRot(float yRot) {
        this.yRot = yRot;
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
        tickCount++;
    }
}
