/*
 * Stand-in for Better Combat's BetterCombatClientEvents (another mod's public API): the event fired
 * on the client when the local player's attack starts its upswing.
 */
package net.bettercombat.api.client;

import net.bettercombat.api.AttackHand;
import net.bettercombat.api.event.Publisher;
import net.minecraft.client.player.LocalPlayer;

public final class BetterCombatClientEvents {
    public static final Publisher<PlayerAttackStart> ATTACK_START = new Publisher<>();

    private BetterCombatClientEvents() {
    }

    @FunctionalInterface
    public interface PlayerAttackStart {
        void onPlayerAttackStart(LocalPlayer player, AttackHand attackHand);
    }
}
