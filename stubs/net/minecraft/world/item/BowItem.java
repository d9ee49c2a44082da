/*
 * Stand-in for Minecraft's BowItem.
 */
package net.minecraft.world.item;

import java.util.Set;

import net.minecraft.tags.TagKey;

public class BowItem extends Item {
    public BowItem(ItemUseAnimation useAnimation, Set<TagKey<Item>> tags) {
        super(useAnimation, tags);
    }
}
