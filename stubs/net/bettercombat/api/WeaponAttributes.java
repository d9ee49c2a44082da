/*
 * Stand-in for Better Combat's WeaponAttributes (another mod's public API): of a weapon's attacks,
 * the animation id each plays and its upswing, the share of the attack's time before it hits.
 */
package net.bettercombat.api;

public final class WeaponAttributes {
    private WeaponAttributes() {
    }

    public record Attack(String animation, double upswing) {
    }
}
