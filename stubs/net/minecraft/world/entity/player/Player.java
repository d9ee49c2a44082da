/*
 * Stand-in for Minecraft's Player: abilities, inventory, food, the fishing hook, projectiles and the
 * attack cooldown.
 */
package net.minecraft.world.entity.player;

import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    public static final EntityType<Player> TYPE = EntityType.register("minecraft:player");
    private final Abilities abilities = new Abilities();
    private final Inventory inventory = new Inventory();
    private final FoodData foodData = new FoodData();
    public FishingHook fishing;

    protected Player(Level level) {
        super(TYPE, level);
    }

    public double blockInteractionRange() {
        return 4.5;
    }

    public double entityInteractionRange() {
        return 3.0;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    /** Arrows held in the off hand; the rest of the inventory is not searched. */
    public ItemStack getProjectile(ItemStack weapon) {
        return getOffhandItem().is(Items.ARROW) ? getOffhandItem() : ItemStack.EMPTY;
    }

    /** Ticks the attack takes to recharge: 20 over the held item's attack speed (swords 1.6, axes 0.9, else 4). */
    public float getCurrentItemAttackStrengthDelay() {
        ItemStack stack = getMainHandItem();
        return 20.0F / (stack.is(ItemTags.SWORDS) ? 1.6F : stack.is(ItemTags.AXES) ? 0.9F : 4.0F);
    }
}
