/*
 * Stand-in for Minecraft's FishingRodItem: using it casts a hook, or reels the one out back in.
 */
package net.minecraft.world.item;

import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.level.Level;

public class FishingRodItem extends Item {
    public FishingRodItem(ItemUseAnimation useAnimation, Set<TagKey<Item>> tags) {
        super(useAnimation, tags);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (player.fishing != null) player.fishing.discard();
        else level.addEntity(new FishingHook(player));
        return InteractionResult.SUCCESS;
    }
}
