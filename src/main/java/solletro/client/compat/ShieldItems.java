/*
 * Treats any item whose registry path contains "shield" anywhere as a shield, such as a path like
 * iron_shield. Empty stacks never qualify.
 */
package solletro.client.compat;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

/** Recognizes shield items by their registry path. */
public final class ShieldItems {
    private ShieldItems() {}

    public static boolean isShield(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        var id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return id.getPath().contains("shield");
    }
}
