/*
 * Stand-in for Minecraft's Item: its use animation and tags; using it starts the use when it has
 * a use animation.
 */
package net.minecraft.world.item;

import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class Item {
    private final ItemUseAnimation useAnimation;
    final Set<TagKey<Item>> tags;

    public Item(ItemUseAnimation useAnimation, Set<TagKey<Item>> tags) {
        this.useAnimation = useAnimation;
        this.tags = tags;
    }

    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return useAnimation;
    }

    /**
     * Any item animated other than NONE starts use here; Minecraft's base Item starts it only
     * through the held stack's components.
     */
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (useAnimation == ItemUseAnimation.NONE) return InteractionResult.PASS;
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public void releaseUsing(ItemStack stack, Level level, Player player, int ticksUsed) {
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
    }
}
