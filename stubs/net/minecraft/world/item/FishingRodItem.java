/*
 * Stand-in for Minecraft's FishingRodItem.
 */
package net.minecraft.world.item;

import java.util.Set;

import net.minecraft.tags.TagKey;

public class FishingRodItem extends Item {
    public FishingRodItem(ItemUseAnimation useAnimation, Set<TagKey<Item>> tags) {
        super(useAnimation, tags);
    }
}
