/*
 * Stand-in for Minecraft's Items: the vanilla items this mod names, plus a few that its default
 * bindings play, registered under their vanilla ids with their vanilla tags.
 */
package net.minecraft.world.item;

import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;

public final class Items {
    public static final Item AIR = plain("air");
    public static final Item STICK = plain("stick");
    /**
     * Each item gets only the tags listed; in Minecraft these items belong to more tags, such as
     * the enchantable ones.
     */
    public static final Item DIAMOND_SWORD = register("diamond_sword", new Item(ItemUseAnimation.NONE, Set.of(ItemTags.SWORDS)));
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new Item(ItemUseAnimation.NONE, Set.of(ItemTags.PICKAXES)));
    public static final Item IRON_AXE = register("iron_axe", new Item(ItemUseAnimation.NONE, Set.of(ItemTags.AXES)));
    public static final Item IRON_SHOVEL = register("iron_shovel", new Item(ItemUseAnimation.NONE, Set.of(ItemTags.SHOVELS)));
    public static final Item IRON_HOE = register("iron_hoe", new Item(ItemUseAnimation.NONE, Set.of(ItemTags.HOES)));
    public static final Item IRON_SPEAR = register("iron_spear", new Item(ItemUseAnimation.SPEAR, Set.of(ItemTags.SPEARS)));
    public static final Item EGG = register("egg", new Item(ItemUseAnimation.NONE, Set.of(ItemTags.EGGS)));
    public static final Item BREAD = register("bread", new Item(ItemUseAnimation.EAT, Set.of()));
    public static final Item POTION = register("potion", new Item(ItemUseAnimation.DRINK, Set.of()));
    public static final Item SHIELD = register("shield", new Item(ItemUseAnimation.BLOCK, Set.of()));
    public static final Item BOW = register("bow", new BowItem(ItemUseAnimation.BOW, Set.of()));
    public static final Item ARROW = plain("arrow");
    public static final Item CROSSBOW = register("crossbow", new CrossbowItem());
    public static final Item TRIDENT = register("trident", new Item(ItemUseAnimation.TRIDENT, Set.of()));
    public static final Item MACE = plain("mace");
    public static final Item FLINT_AND_STEEL = plain("flint_and_steel");
    public static final Item SHEARS = plain("shears");
    public static final Item FISHING_ROD = register("fishing_rod", new FishingRodItem(ItemUseAnimation.NONE, Set.of()));
    public static final Item BUCKET = plain("bucket");
    public static final Item WATER_BUCKET = register("water_bucket", new BucketItem(ItemUseAnimation.NONE, Set.of()));
    public static final Item POWDER_SNOW_BUCKET = plain("powder_snow_bucket");
    public static final Item FIREWORK_ROCKET = register("firework_rocket", new FireworkRocketItem());
    public static final Item GOAT_HORN = register("goat_horn", new Item(ItemUseAnimation.TOOT_HORN, Set.of()));
    public static final Item FILLED_MAP = plain("filled_map");
    public static final Item SPYGLASS = register("spyglass", new Item(ItemUseAnimation.SPYGLASS, Set.of()));
    public static final Item IRON_CHESTPLATE = plain("iron_chestplate");
    public static final Item BRUSH = register("brush", new Item(ItemUseAnimation.BRUSH, Set.of()));
    public static final Item LANTERN = register("lantern", new Item(ItemUseAnimation.NONE,
            Set.of(TagKey.create(net.minecraft.core.registries.Registries.ITEM, Identifier.withDefaultNamespace("lanterns")))));

    private Items() {
    }

    /**
     * A bare Item with no animation, no tags and no use behaviour, so flint and steel, buckets,
     * shears and the iron chestplate do nothing when used here, unlike their Minecraft items.
     */
    private static Item plain(String id) {
        return register(id, new Item(ItemUseAnimation.NONE, Set.of()));
    }

    private static <T extends Item> T register(String id, T item) {
        return BuiltInRegistries.ITEM.register(Identifier.withDefaultNamespace(id), item);
    }
}
