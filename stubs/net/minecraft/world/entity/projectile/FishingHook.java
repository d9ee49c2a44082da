/*
 * Stand-in for Minecraft's FishingHook: a cast bobber, owned by a player, that a fish may bite.
 * It lands three blocks ahead of its owner, a block below the owner's feet.
 */
package net.minecraft.world.entity.projectile;

import net.minecraft.util.Mth;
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
        float yaw = owner.getYRot() * Mth.DEG_TO_RAD;
        setPos(owner.getX() - Mth.sin(yaw) * 3.0, owner.getY() - 1.0, owner.getZ() + Mth.cos(yaw) * 3.0);
        xo = getX();
        yo = getY();
        zo = getZ();
    }

    public Player getPlayerOwner() {
        return owner;
    }

    public void setBiting(boolean biting) {
        this.biting = biting;
    }

    @Override
    public void discard() {
        super.discard();
        if (owner.fishing == this) owner.fishing = null;
    }
}
