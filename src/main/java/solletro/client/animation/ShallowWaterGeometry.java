/*
 * Finds the highest surface of water that is exactly one block deep and sits on ground with
 * collision, inside a box. It returns NaN when there is none.
 */
package solletro.client.animation;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

final class ShallowWaterGeometry {
    private ShallowWaterGeometry() {}

    // Highest surface of single-block-deep water resting on solid ground inside the box, or NaN if none
    static double occupiedSurface(final BlockGetter level, final AABB box) {
        // Shrinking the box by 0.001 keeps faces that only touch neighbouring blocks from pulling
        // those blocks into the scan.
        AABB contact = box.deflate(0.001D);
        double surface = Double.NaN;
        for (int x = Mth.floor(contact.minX); x <= Mth.floor(contact.maxX); ++x) {
            for (int z = Mth.floor(contact.minZ); z <= Mth.floor(contact.maxZ); ++z) {
                // Only the blocks up to one block above the box's bottom are scanned.
                for (int y = Mth.floor(contact.minY); y <= Mth.floor(Math.min(contact.maxY, box.minY + 1.0D)); ++y) {
                    BlockPos position = new BlockPos(x, y, z);
                    FluidState fluid = level.getFluidState(position);
                    // A block is skipped unless it is water with no water above or below it and
                    // has a collision shape beneath it.
                    if (!fluid.is(FluidTags.WATER)
                            || level.getFluidState(position.above()).is(FluidTags.WATER)
                            || level.getFluidState(position.below()).is(FluidTags.WATER)
                            || level.getBlockState(position.below()).getCollisionShape(level, position.below()).isEmpty()) {
                        continue;
                    }
                    double top = y + fluid.getHeight(level, position);
                    // The surface must rise above the box's bottom, and the block must start below
                    // its top.
                    if (top <= contact.minY || y >= contact.maxY) continue;
                    surface = Double.isFinite(surface) ? Math.max(surface, top) : top;
                }
            }
        }
        return surface;
    }
}
