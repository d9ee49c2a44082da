/*
 * Stand-in for Minecraft's Level: the entities, blocks and fluids that the host places, and one
 * biome everywhere.
 */
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public abstract class Level implements BlockGetter {
    public static final BlockState AIR = new Block(false, false).defaultBlockState();
    private final List<Entity> entities = new ArrayList<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, FluidState> fluids = new HashMap<>();
    private Holder<Biome> biome = Holder.of(Identifier.withDefaultNamespace("plains"), new Biome(0.8f), Set.of());

    public abstract boolean isClientSide();

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    public List<Entity> entities() {
        return entities;
    }

    public Entity getEntity(int id) {
        for (Entity entity : entities) {
            if (entity.getId() == id) return entity;
        }
        return null;
    }

    public List<? extends Player> players() {
        return entities.stream().filter(Player.class::isInstance).map(Player.class::cast).toList();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, AIR);
    }

    /**
     * Stores the state with no neighbour updates or flags, unlike Minecraft's setBlock.
     */
    public void setBlock(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return fluids.getOrDefault(pos, FluidState.EMPTY);
    }

    /**
     * Fluids are kept apart from block states here; in Minecraft a position's fluid comes from its
     * block state.
     */
    public void setFluid(BlockPos pos, FluidState fluid) {
        fluids.put(pos, fluid);
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        return biome;
    }

    public void setBiome(Holder<Biome> biome) {
        this.biome = biome;
    }
}
