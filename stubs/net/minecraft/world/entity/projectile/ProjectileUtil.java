/*
 * Stand-in for Minecraft's ProjectileUtil: finds the entity a segment meets first.
 */
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /** The nearest entity but the shooter whose box the segment enters within the distance; null when none. */
    public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 from, Vec3 to, AABB area, Predicate<Entity> filter,
            double maxDistanceSqr) {
        EntityHitResult nearest = null;
        for (Entity entity : shooter.level().entities()) {
            if (entity == shooter || !filter.test(entity)) continue;
            Vec3 hit = entity.getBoundingBox().clip(from, to).orElse(null);
            if (hit != null && from.distanceToSqr(hit) < maxDistanceSqr) {
                nearest = new EntityHitResult(entity, hit);
                maxDistanceSqr = from.distanceToSqr(hit);
            }
        }
        return nearest;
    }
}
