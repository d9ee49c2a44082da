/*
 * Stand-in for Minecraft's DamageSource: where the damage came from, if anywhere.
 */
package net.minecraft.world.damagesource;

import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final Vec3 sourcePosition;

    public DamageSource(Vec3 sourcePosition) {
        this.sourcePosition = sourcePosition;
    }

    public Vec3 getSourcePosition() {
        return sourcePosition;
    }
}
