/*
 * Stand-in for Minecraft's FishingHookRenderer: where the line leaves the player's hand.
 */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.phys.Vec3;

public class FishingHookRenderer extends EntityRenderer<FishingHook, EntityRenderState> {
    @Override
    public EntityRenderState createRenderState() {
        return new EntityRenderState();
    }

    public Vec3 lineStart(FishingHook hook, float partialTick) {
        return getPlayerHandPos(hook.getPlayerOwner(), hook.getPlayerOwner().getYRot(partialTick) * Mth.DEG_TO_RAD, partialTick);
    }

    private Vec3 getPlayerHandPos(Player player, float bodyRotation, float partialTick) {
        Vec3 hand = new Vec3(-0.35, 0.0, 0.8).yRot(-bodyRotation);
        return new Vec3(Mth.lerp(partialTick, player.xo, player.getX()) + hand.x,
                Mth.lerp(partialTick, player.yo, player.getY()) + 1.2,
                Mth.lerp(partialTick, player.zo, player.getZ()) + hand.z);
    }
}
