/*
 * Stand-in for Touch & Motion's ContactTarget (another mod): what a hand holds, the block at a
 * position in its space; two targets are the same when all three are.
 */
package strm.touchnmotion.interaction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public record ContactTarget(Level space, BlockPos pos, Object block) {
}
