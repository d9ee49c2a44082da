/*
 * Stand-in for Minecraft's FenceBlock: a solid block a player can stand on top of.
 */
package net.minecraft.world.level.block;

public class FenceBlock extends Block {
    public FenceBlock() {
        super(true, false);
    }
}
