/*
 * Where the fishing line leaves the rod: the rod tip in world space, or null to keep vanilla's.
 */
package solletro.client.render;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class FishingRodAnchor {
    private FishingRodAnchor() {
    }

    /**
     * The tip (RodRigs.tip) of the rod in the hand vanilla draws the line from, placed by the
     * player's hand as last drawn in third person and moved on with the player since. Null when
     * that hand drew no rod in the last ticks (first person, or the player not drawn).
     */
    public static Vec3 sample(AbstractClientPlayer player, float partialTick) {
        // Vanilla's choice: the main arm when the main hand holds a rod, else the other one.
        HumanoidArm arm = player.getMainHandItem().getItem() instanceof FishingRodItem ? player.getMainArm() : player.getMainArm().getOpposite();
        FishingRodLines.Rod rod = FishingRodLines.rod(player, arm, player.tickCount + partialTick);
        boolean main = arm == player.getMainArm();
        if (rod == null || rod.item != (main ? player.getMainHandItem() : player.getOffhandItem()).getItem()) {
            return null;
        }

        Vector3f tip = rod.pose.transformPosition(new Vector3f(RodRigs.tip(rod.item, rod.quads, rod.transform, rod.left)));
        return new Vec3(tip.x + Mth.lerp(partialTick, player.xo, player.getX()) - rod.origin.x,
                tip.y + Mth.lerp(partialTick, player.yo, player.getY()) - rod.origin.y,
                tip.z + Mth.lerp(partialTick, player.zo, player.getZ()) - rod.origin.z);
    }
}
