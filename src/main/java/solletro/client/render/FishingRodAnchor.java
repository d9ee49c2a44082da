/*
 * Where the fishing line leaves the rod: the rod tip in world space, or null to keep vanilla's.
 */
package solletro.client.render;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.phys.Vec3;

public final class FishingRodAnchor {
    private FishingRodAnchor() {
    }

    public static Vec3 sample(AbstractClientPlayer player, float partialTick) {
        return null;
    }
}
