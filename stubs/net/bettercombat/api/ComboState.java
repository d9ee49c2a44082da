/*
 * Stand-in for Better Combat's ComboState (another mod's public API): the step of the weapon's combo,
 * counted from 1.
 */
package net.bettercombat.api;

public record ComboState(int current) {
}
