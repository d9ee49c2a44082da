/*
 * Stand-in for Minecraft's ChestBoat: an oak boat with a chest.
 */
package net.minecraft.world.entity.vehicle.boat;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ChestBoat extends AbstractChestBoat {
    public static final EntityType<ChestBoat> OAK_CHEST_BOAT = EntityType.register("minecraft:oak_chest_boat");

    public ChestBoat(Level level) {
        super(OAK_CHEST_BOAT, level);
    }
}
