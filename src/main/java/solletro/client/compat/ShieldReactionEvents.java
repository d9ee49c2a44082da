/*
 * Turns client-side shield block and break sounds into a shield reaction animation on the player
 * who made them. A positional sound goes to the closest eligible player within 0.75 blocks, and an
 * entity-bound sound goes straight to that entity. Both paths use broken to classify the sound and
 * eligible to check the player's shield state before calling
 * PlayerAnimationEngine.triggerShieldReaction.
 */
package solletro.client.compat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import solletro.client.PlayerAnimationEngine;

/** Maps shield block and break sounds to player shield reactions. */
public final class ShieldReactionEvents {
    private ShieldReactionEvents() {}

    /**
     * Tri-state: true for a break, false for a block, and null for any other sound, which callers
     * treat as not a shield event. Matching compares sound locations, not event identity.
     */
    private static Boolean broken(SoundEvent event) {
        if (event.location().equals(SoundEvents.SHIELD_BREAK.value().location())) return true;
        if (event.location().equals(SoundEvents.SHIELD_BLOCK.value().location())) return false;
        return null;
    }

    public static void atPosition(SoundEvent event, SoundSource source, double x, double y, double z) {
        var broken = broken(event);
        var client = Minecraft.getInstance();
        if (broken == null || source != SoundSource.PLAYERS || client.level == null) return;
        AbstractClientPlayer nearest = null;
        // Uses a squared radius, so only players strictly closer than 0.75 blocks to the sound
        // qualify, and the closest one wins.
        double bestDistanceSqr = 0.75 * 0.75;
        for (var candidate : client.level.players()) {
            if (candidate instanceof AbstractClientPlayer player && eligible(player, broken)) {
                double distanceSqr = player.position().distanceToSqr(new Vec3(x, y, z));
                if (distanceSqr < bestDistanceSqr) {
                    bestDistanceSqr = distanceSqr;
                    nearest = player;
                }
            }
        }
        if (nearest != null) {
            PlayerAnimationEngine.triggerShieldReaction(nearest, broken);
        }
    }

    public static void forEntity(SoundEvent event, Entity entity) {
        var broken = broken(event);
        if (broken != null && entity instanceof AbstractClientPlayer player && eligible(player, broken)) {
            PlayerAnimationEngine.triggerShieldReaction(player, broken);
        }
    }

    private static boolean eligible(AbstractClientPlayer player, boolean broken) {
        // A block requires the shield to be in active use. A break also accepts a shield held in
        // either hand even when it is not being used.
        return (player.isUsingItem() && ShieldItems.isShield(player.getUseItem()))
                || (broken && (ShieldItems.isShield(player.getMainHandItem())
                        || ShieldItems.isShield(player.getOffhandItem())));
    }
}
