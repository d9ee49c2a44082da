/*
 * Stand-in for Minecraft's Player: abilities, inventory, food, the fishing hook and projectiles.
 */
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    public static final EntityType<Player> TYPE = EntityType.register("minecraft:player");
    private final Abilities abilities = new Abilities();
    private final Inventory inventory = new Inventory();
    private final FoodData foodData = new FoodData();
    public FishingHook fishing;
    private ItemStack projectile = ItemStack.EMPTY;

    protected Player(Level level) {
        super(TYPE, level);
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

    public ItemStack getProjectile(ItemStack weapon) {
        return projectile;
    }

    public void setProjectile(ItemStack projectile) {
        this.projectile = projectile;
    }
}
