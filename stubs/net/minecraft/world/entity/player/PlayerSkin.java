/*
 * Stand-in for Minecraft's PlayerSkin: which arm model the skin uses.
 */
package net.minecraft.world.entity.player;

public record PlayerSkin(PlayerModelType model) {
}
