/*
 * Stand-in for Better Combat's hook into the client's attack key (another mod): while that mod is
 * loaded and the main hand holds a weapon it has attacks for (its presets: swords slash right then
 * left, axes slam), the key starts the next attack of the weapon's combo and fires ATTACK_START
 * instead of the game's swing. The combo starts over after a pause of three attack cooldowns.
 */
package net.bettercombat.client;

import java.util.List;

import net.bettercombat.api.AttackHand;
import net.bettercombat.api.ComboState;
import net.bettercombat.api.WeaponAttributes;
import net.bettercombat.api.client.BetterCombatClientEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ItemStack;

public final class ClientAttack {
    private static final List<WeaponAttributes.Attack> SWORD = List.of(
            new WeaponAttributes.Attack("bettercombat:one_handed_slash_horizontal_right", 0.5),
            new WeaponAttributes.Attack("bettercombat:one_handed_slash_horizontal_left", 0.5));
    private static final List<WeaponAttributes.Attack> AXE = List.of(new WeaponAttributes.Attack("bettercombat:one_handed_slam", 0.5));
    private static int combo;
    private static long lastAttack = Long.MIN_VALUE / 2;

    private ClientAttack() {
    }

    /** Starts Better Combat's attack; false when it leaves the key to the game. */
    public static boolean startAttack(LocalPlayer player) {
        ItemStack weapon = player.getMainHandItem();
        List<WeaponAttributes.Attack> attacks = weapon.is(ItemTags.SWORDS) ? SWORD : weapon.is(ItemTags.AXES) ? AXE : List.of();
        if (!FabricLoader.getInstance().isModLoaded("bettercombat") || attacks.isEmpty()) return false;
        if (player.tickCount - lastAttack > 3 * player.getCurrentItemAttackStrengthDelay()) combo = 0;
        lastAttack = player.tickCount;
        int step = combo++ % attacks.size();
        AttackHand hand = new AttackHand(attacks.get(step), new ComboState(step + 1), false, weapon);
        BetterCombatClientEvents.ATTACK_START.invoke(listener -> listener.onPlayerAttackStart(player, hand));
        return true;
    }
}
