/*
 * Stand-in for Minecraft's ClientboundDamageEventPacket: an entity took damage, maybe from a
 * position.
 */
package net.minecraft.network.protocol.game;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public record ClientboundDamageEventPacket(int entityId, Vec3 sourcePosition) {
    public DamageSource getSource(Level level) {
        return new DamageSource(sourcePosition);
    }
}
