/*
 * Stand-in for Minecraft's FishingHook: a cast bobber, owned by a player, that a fish may bite.
 */
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

public class FishingHook extends Entity {
    public static final EntityType<FishingHook> TYPE = EntityType.register("minecraft:fishing_bobber");
    private final Player owner;
    private boolean biting;

    public FishingHook(Player owner) {
        super(TYPE, owner.level());
        this.owner = owner;
        owner.fishing = this;
    }

    public Player getPlayerOwner() {
        return owner;
    }

    public void setBiting(boolean biting) {
        this.biting = biting;
    }
}
