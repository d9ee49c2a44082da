/*
 * Stand-in for Minecraft's BlockGetter: reads the block and fluid at a block position, and casts
 * a segment through the blocks.
 */
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);

    FluidState getFluidState(BlockPos pos);

    /** The first block whose shape the segment meets, found in steps of 1/64 block (all shapes are full here). */
    default BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom(), delta = context.getTo().subtract(from);
        int steps = (int) Math.ceil(delta.length() * 64.0);
        for (int step = 0; step <= steps; step++) {
            Vec3 point = from.add(delta.scale(steps == 0 ? 0.0 : step / (double) steps));
            BlockPos pos = BlockPos.containing(point.x, point.y, point.z);
            if (!context.getBlockShape(getBlockState(pos), this, pos).isEmpty()) return new BlockHitResult(point, pos);
        }
        Vec3 to = context.getTo();
        return BlockHitResult.miss(to, BlockPos.containing(to.x, to.y, to.z));
    }
}
