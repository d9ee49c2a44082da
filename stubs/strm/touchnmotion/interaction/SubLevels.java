/*
 * Stand-in for Touch & Motion's SubLevels (another mod): the space a block is in, which is a
 * moving sub-level (a ship, a contraption) where one holds it, else the level itself. The stand-in
 * game has no sub-levels.
 */
package strm.touchnmotion.interaction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class SubLevels {
    private SubLevels() {
    }

    public static Level at(Level level, BlockPos pos) {
        return level;
    }
}
