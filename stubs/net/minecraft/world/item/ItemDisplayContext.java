/*
 * Stand-in for Minecraft's ItemDisplayContext: where an item model is drawn.
 */
package net.minecraft.world.item;

public enum ItemDisplayContext {
    NONE, THIRD_PERSON_LEFT_HAND, THIRD_PERSON_RIGHT_HAND;

    public boolean leftHand() {
        return this == THIRD_PERSON_LEFT_HAND;
    }
}
