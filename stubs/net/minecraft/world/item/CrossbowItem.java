/*
 * Stand-in for Minecraft's CrossbowItem: drawing charges it, using it charged shoots.
 */
package net.minecraft.world.item;

import java.util.Set;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class CrossbowItem extends Item {
    public CrossbowItem() {
        super(ItemUseAnimation.CROSSBOW, Set.of());
    }

    public static boolean isCharged(ItemStack stack) {
        return stack.charged;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!stack.charged) return super.use(level, player, hand);
        // This stub clears the charge without firing a projectile, unlike Minecraft's, which
        // shoots the loaded one.
        stack.charged = false;
        return InteractionResult.CONSUME;
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, Player player, int ticksUsed) {
        stack.charged = ticksUsed >= 25;
    }
}
