/*
 * Stand-in for Minecraft's FluidState: a fluid and its surface height inside its block (0 to 1).
 */
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState(null, 0.0f);
    private final Fluid fluid;
    private final float height;

    public FluidState(Fluid fluid, float height) {
        this.fluid = fluid;
        this.height = height;
    }

    public boolean is(TagKey<Fluid> tag) {
        return fluid != null && fluid.tags.contains(tag);
    }

    public float getHeight(BlockGetter level, BlockPos pos) {
        return height;
    }
}
