/*
 * Stand-in for Minecraft's EntityType: a kind of entity, named through BuiltInRegistries.ENTITY_TYPE.
 */
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class EntityType<T extends Entity> {
    public static <T extends Entity> EntityType<T> register(String id) {
        return BuiltInRegistries.ENTITY_TYPE.register(Identifier.parse(id), new EntityType<>());
    }
}
