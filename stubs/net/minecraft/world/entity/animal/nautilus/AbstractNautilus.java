/*
 * Stand-in for Minecraft's AbstractNautilus: a rideable nautilus.
 */
package net.minecraft.world.entity.animal.nautilus;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class AbstractNautilus extends LivingEntity {
    protected AbstractNautilus(EntityType<?> type, Level level) {
        super(type, level);
    }
}
