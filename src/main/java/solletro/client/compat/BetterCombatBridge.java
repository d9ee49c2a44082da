/*
 * Plays Better Combat's attacks on the player. Started when that mod is loaded, it listens to the
 * mod's client attack start and hands the attack to the engine: the hand and weapon, the attack's
 * animation id and combo step, the weapon's cooldown as the attack's length and the upswing as the
 * share of it before the hit.
 */
package solletro.client.compat;

import net.bettercombat.api.client.BetterCombatClientEvents;
import net.minecraft.world.InteractionHand;

import solletro.client.PlayerAnimationEngine;

public final class BetterCombatBridge {
    private BetterCombatBridge() {
    }

    public static void start() {
        BetterCombatClientEvents.ATTACK_START.register((player, attack) -> PlayerAnimationEngine.triggerBetterCombatAttack(player,
                attack.isOffHand() ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND, attack.itemStack(), attack.attack().animation(),
                attack.combo().current(), player.getCurrentItemAttackStrengthDelay(), (float) attack.upswingRate()));
    }
}
