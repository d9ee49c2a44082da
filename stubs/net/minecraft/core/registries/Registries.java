/*
 * Stand-in for Minecraft's Registries: keys naming the registries that tags refer to.
 */
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.material.Fluid;

public final class Registries {
    public static final ResourceKey<Registry<Item>> ITEM = new ResourceKey<>(Identifier.withDefaultNamespace("item"));
    public static final ResourceKey<Registry<Biome>> BIOME = new ResourceKey<>(Identifier.withDefaultNamespace("worldgen/biome"));
    public static final ResourceKey<Registry<Fluid>> FLUID = new ResourceKey<>(Identifier.withDefaultNamespace("fluid"));

    private Registries() {
    }
}
