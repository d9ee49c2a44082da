/*
 * Stand-in for Minecraft's FishingHookRenderer: where the line leaves the hand holding the rod.
 */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.FishingHookRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.phys.Vec3;

public class FishingHookRenderer extends EntityRenderer<FishingHook, FishingHookRenderState> {
    @Override
    public FishingHookRenderState createRenderState() {
        return new FishingHookRenderState();
    }

    @Override
    public void extractRenderState(FishingHook hook, FishingHookRenderState state, float partialTick) {
        super.extractRenderState(hook, state, partialTick);
        Player owner = hook.getPlayerOwner();
        Vec3 hand = getPlayerHandPos(owner, owner.getYRot(partialTick) * Mth.DEG_TO_RAD, partialTick);
        state.lineOriginOffset = hand.add(new Vec3(-state.x, -state.y, -state.z));
    }

    /**
     * The line starts 1.2 above the feet, 0.35 sideways and 0.8 ahead here, without the game's
     * swing, crouch, scale or first-person terms.
     */
    private Vec3 getPlayerHandPos(Player player, float bodyRotation, float partialTick) {
        int side = player.getMainArm() == HumanoidArm.RIGHT ? 1 : -1;
        if (!(player.getMainHandItem().getItem() instanceof FishingRodItem)) side = -side;
        Vec3 hand = new Vec3(-0.35 * side, 0.0, 0.8).yRot(-bodyRotation);
        return new Vec3(Mth.lerp(partialTick, player.xo, player.getX()) + hand.x,
                Mth.lerp(partialTick, player.yo, player.getY()) + 1.2,
                Mth.lerp(partialTick, player.zo, player.getZ()) + hand.z);
    }
}
