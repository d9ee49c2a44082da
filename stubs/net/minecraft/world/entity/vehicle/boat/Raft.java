/*
 * Stand-in for Minecraft's Raft: a bamboo raft.
 */
package net.minecraft.world.entity.vehicle.boat;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Raft extends AbstractBoat {
    public static final EntityType<Raft> BAMBOO_RAFT = EntityType.register("minecraft:bamboo_raft");

    public Raft(Level level) {
        super(BAMBOO_RAFT, level);
    }
}
