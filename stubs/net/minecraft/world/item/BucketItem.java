/*
 * Stand-in for Minecraft's BucketItem.
 */
package net.minecraft.world.item;

import java.util.Set;

import net.minecraft.tags.TagKey;

public class BucketItem extends Item {
    public BucketItem(ItemUseAnimation useAnimation, Set<TagKey<Item>> tags) {
        super(useAnimation, tags);
    }
}
