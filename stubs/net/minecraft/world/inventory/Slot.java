/*
 * Stand-in for Minecraft's Slot: a container slot's index and screen position.
 */
package net.minecraft.world.inventory;

public class Slot {
    public final int index;
    public final int x;
    public final int y;

    public Slot(int index, int x, int y) {
        this.index = index;
        this.x = x;
        this.y = y;
    }
}
