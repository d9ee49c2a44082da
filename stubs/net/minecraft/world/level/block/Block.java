/*
 * Stand-in for Minecraft's Block: whether it is solid and whether using it with an
 * empty hand does something.
 */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final boolean solid;
    private final boolean interactive;
    private final BlockState defaultState = new BlockState(this);

    public Block(boolean solid, boolean interactive) {
        this.solid = solid;
        this.interactive = interactive;
    }

    public boolean solid() {
        return solid;
    }

    public boolean interactive() {
        return interactive;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }
}
