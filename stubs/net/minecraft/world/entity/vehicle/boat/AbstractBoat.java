/*
 * Stand-in for Minecraft's AbstractBoat: paddles that turn while they row, hurt wobble and bubble
 * roll, as the host sets them.
 */
package net.minecraft.world.entity.vehicle.boat;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class AbstractBoat extends Entity {
    private final boolean[] paddleState = new boolean[2];
    private final float[] paddlePositions = new float[2];
    private final float[] previousPaddlePositions = new float[2];
    private int hurtTime;
    private int hurtDir = 1;
    private float damage;
    private float bubbleAngle;
    private float bubbleAngleO;

    protected AbstractBoat(EntityType<?> type, Level level) {
        super(type, level);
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
        for (int side = 0; side <= 1; side++) {
            previousPaddlePositions[side] = paddlePositions[side];
            paddlePositions[side] = paddleState[side] ? paddlePositions[side] + (float) (Math.PI / 8.0) : 0.0f;
        }
    }
}
