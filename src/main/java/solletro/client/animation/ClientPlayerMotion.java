/*
 * Gives a per-tick player velocity for animation. The local player uses its own movement vector,
 * and other players use the change from their previous-tick position. A non-finite value or a jump
 * longer than 8 (squared length above 64) is reported as zero.
 */
package solletro.client.animation;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;

final class ClientPlayerMotion {
    private ClientPlayerMotion() {}

    static Vec3 velocity(AbstractClientPlayer player) {
        Vec3 measured = new Vec3(
                player.getX() - player.xo,
                player.getY() - player.yo,
                player.getZ() - player.zo);
        return select(player instanceof LocalPlayer, player.getDeltaMovement(), measured);
    }

    /** Remote players use their position change, rejecting non-finite or teleport-sized jumps. */
    static Vec3 select(boolean local, Vec3 actual, Vec3 measured) {
        if (local) return actual;
        if (!Double.isFinite(measured.x)
                || !Double.isFinite(measured.y)
                || !Double.isFinite(measured.z)
                || measured.lengthSqr() > 8.0 * 8.0) {
            return Vec3.ZERO;
        }
        return measured;
    }
}
