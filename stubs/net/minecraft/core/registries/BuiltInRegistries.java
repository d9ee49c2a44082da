/*
 * Stand-in for Minecraft's BuiltInRegistries: the item and entity-type registries, with the
 * vanilla items registered.
 */
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>();
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>();

    static {
        // The vanilla items register themselves when their class initialises, as the game's
        // bootstrap does before any lookup. When Items itself started first (its first item
        // registering here), its field is still unset and the rest of its items follow.
        final Item first = Items.AIR;
    }

    private BuiltInRegistries() {
    }
}
