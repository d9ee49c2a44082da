/*
 * Stand-in for Minecraft's JukeboxBlock: a solid block whose state says whether it holds a record,
 * which it plays.
 */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class JukeboxBlock extends Block {
    public static final BooleanProperty HAS_RECORD = BooleanProperty.create("has_record");

    public JukeboxBlock() {
        super(true, true);
    }
}
