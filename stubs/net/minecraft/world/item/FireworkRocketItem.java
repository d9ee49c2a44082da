/*
 * Stand-in for Minecraft's FireworkRocketItem: used while its user glides, it boosts the flight
 * along the user's look and succeeds; otherwise it passes.
 */
package net.minecraft.world.item;

import java.util.Set;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class FireworkRocketItem extends Item {
    public FireworkRocketItem() {
        super(ItemUseAnimation.NONE, Set.of());
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (!player.isFallFlying()) return InteractionResult.PASS;
        player.setDeltaMovement(player.getViewVector(1.0f).scale(1.5));
        return InteractionResult.SUCCESS;
    }
}
