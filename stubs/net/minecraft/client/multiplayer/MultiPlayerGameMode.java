/*
 * Stand-in for Minecraft's MultiPlayerGameMode: the client side of using items, blocks and
 * entities, and of breaking blocks.
 */
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

/**
 * Runs item, block and entity use and block breaking locally; unlike the game, it sends no packets
 * and ignores game mode and cooldowns.
 */
public class MultiPlayerGameMode {
    private final Minecraft minecraft;
    private boolean isDestroying;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public InteractionResult useItem(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        return stack.isEmpty() ? InteractionResult.PASS : stack.getItem().use(minecraft.level, player, hand);
    }

    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        return performUseItemOn(player, hand, hit);
    }

    private InteractionResult performUseItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        BlockState state = minecraft.level.getBlockState(hit.getBlockPos());
        ItemStack stack = player.getItemInHand(hand);
        // Sneaking never skips the block here, and the block's item use is not tried before
        // useWithoutItem, as the game tries it first.
        if (hand == InteractionHand.MAIN_HAND) {
            InteractionResult result = state.useWithoutItem(minecraft.level, player, hit);
            if (result.consumesAction()) return result;
        }
        return stack.isEmpty() ? InteractionResult.PASS : stack.useOn(new UseOnContext(player, hand, hit));
    }

    public InteractionResult interact(Player player, Entity entity, EntityHitResult hit, InteractionHand hand) {
        return player.getItemInHand(hand).isEmpty() ? InteractionResult.PASS : InteractionResult.SUCCESS;
    }

    /** Starts breaking the block at the position, if there is one; breaking lasts until stopDestroyBlock. */
    public boolean startDestroyBlock(BlockPos pos) {
        isDestroying = minecraft.level.getBlockState(pos) != Level.AIR;
        return isDestroying;
    }

    public void stopDestroyBlock() {
        isDestroying = false;
    }

    public boolean isDestroying() {
        return isDestroying;
    }

    public void releaseUsingItem(Player player) {
        ItemStack stack = player.getUseItem();
        if (!stack.isEmpty()) stack.getItem().releaseUsing(stack, minecraft.level, player, player.getTicksUsingItem());
        player.stopUsingItem();
    }
}
