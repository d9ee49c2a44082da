/*
 * Stand-in for Minecraft's ChestRaft: a bamboo raft with a chest.
 */
package net.minecraft.world.entity.vehicle.boat;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ChestRaft extends AbstractChestBoat {
    public static final EntityType<ChestRaft> BAMBOO_CHEST_RAFT = EntityType.register("minecraft:bamboo_chest_raft");

    public ChestRaft(Level level) {
        super(BAMBOO_CHEST_RAFT, level);
    }
}
