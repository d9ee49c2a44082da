/*
 * Stand-in for Minecraft's AbstractBoat: paddles that turn while they row, hurt wobble and bubble
 * roll, as the host sets them; steered by the keys its driver holds, carrying its passengers.
 */
package net.minecraft.world.entity.vehicle.boat;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractBoat extends Entity {
    private final boolean[] paddleState = new boolean[2];
    private final float[] paddlePositions = new float[2];
    private final float[] previousPaddlePositions = new float[2];
    private int hurtTime;
    private int hurtDir = 1;
    private float damage;
    private float bubbleAngle;
    private float bubbleAngleO;
    private boolean inputLeft, inputRight, inputUp, inputDown;

    protected AbstractBoat(EntityType<?> type, Level level) {
        super(type, level);
    }

    /** The movement keys the driver holds. */
    public void setInput(boolean left, boolean right, boolean up, boolean down) {
        inputLeft = left;
        inputRight = right;
        inputUp = up;
        inputDown = down;
    }

    /** A seated player sits low in the hull. */
    @Override
    protected double passengerHeight() {
        return -0.4125;
    }

    public void setPaddleState(boolean left, boolean right) {
        paddleState[0] = left;
        paddleState[1] = right;
    }

    public boolean getPaddleState(int side) {
        return paddleState[side];
    }

    public float getRowingTime(int side, float partialTick) {
        return paddleState[side] ? Mth.clampedLerp(previousPaddlePositions[side], paddlePositions[side], partialTick) : 0.0f;
    }

    public void hurt(float damage, int hurtDir) {
        this.damage = damage;
        this.hurtDir = hurtDir;
        hurtTime = 10;
    }

    public int getHurtTime() {
        return hurtTime;
    }

    public float getDamage() {
        return damage;
    }

    public int getHurtDir() {
        return hurtDir;
    }

    public float getBubbleAngle(float partialTick) {
        return Mth.lerp(partialTick, bubbleAngleO, bubbleAngle);
    }

    @Override
    public void tick() {
        super.tick();
        if (hurtTime > 0) hurtTime--;
        if (damage > 0.0f) damage -= 1.0f;
        bubbleAngleO = bubbleAngle;
        setDeltaMovement(getDeltaMovement().scale(0.9));
        if (getControllingPassenger() != null) steer();
        else setPaddleState(false, false);
        for (int side = 0; side <= 1; side++) {
            previousPaddlePositions[side] = paddlePositions[side];
            paddlePositions[side] = paddleState[side] ? paddlePositions[side] + (float) (Math.PI / 8.0) : 0.0f;
        }
        positionPassengers();
    }

    /**
     * The side keys turn the hull 4 degrees a tick, forward pushes it ahead and back slowly astern
     * (the water takes a tenth of its speed each tick); an oar rows while the hull goes ahead or
     * turns away from its side.
     */
    private void steer() {
        setYRot(getYRot() + (inputRight ? 4.0f : 0.0f) - (inputLeft ? 4.0f : 0.0f));
        float push = inputUp ? 0.04f : inputDown ? -0.005f : 0.0f;
        float yaw = getYRot() * Mth.DEG_TO_RAD;
        setDeltaMovement(getDeltaMovement().add(new Vec3(-Mth.sin(yaw) * push, 0.0, Mth.cos(yaw) * push)));
        setPaddleState(inputRight && !inputLeft || inputUp, inputLeft && !inputRight || inputUp);
    }
}
