/*
 * Stand-in for Better Combat's AttackHand (another mod's public API): the attack that starts, its
 * step in the weapon's combo, the hand and the weapon.
 */
package net.bettercombat.api;

import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

public record AttackHand(WeaponAttributes.Attack attack, ComboState combo, boolean isOffHand, ItemStack itemStack) {
    /** The share of the attack's time before it hits, from 0 to 1. */
    public double upswingRate() {
        return Mth.clamp(attack.upswing(), 0.0, 1.0);
    }
}
