/*
 * Stand-in for Minecraft's PlayerSkin: which arm model the skin uses, and whether it has a cape.
 */
package net.minecraft.world.entity.player;

public record PlayerSkin(PlayerModelType model, boolean cape) {
    public PlayerSkin(PlayerModelType model) {
        this(model, false);
    }
}
