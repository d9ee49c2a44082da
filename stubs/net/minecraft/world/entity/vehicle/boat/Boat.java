/*
 * Stand-in for Minecraft's Boat: an oak boat.
 */
package net.minecraft.world.entity.vehicle.boat;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Boat extends AbstractBoat {
    public static final EntityType<Boat> OAK_BOAT = EntityType.register("minecraft:oak_boat");

    /**
     * Always oak in this stub, unlike Minecraft's Boat, whose constructor takes each wood's type.
     */
    public Boat(Level level) {
        super(OAK_BOAT, level);
    }
}
