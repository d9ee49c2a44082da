/*
 * Stand-in for Minecraft's Nautilus: swims by its motion, carrying its rider.
 */
package net.minecraft.world.entity.animal.nautilus;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Nautilus extends AbstractNautilus {
    public static final EntityType<Nautilus> NAUTILUS = EntityType.register("minecraft:nautilus");

    public Nautilus(Level level) {
        super(NAUTILUS, level);
    }

    @Override
    public void tick() {
        super.tick();
        positionPassengers();
    }
}
