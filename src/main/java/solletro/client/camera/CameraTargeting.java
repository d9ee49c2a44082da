/*
 * Picks the targeted block or entity along the camera's line of sight.
 */
package solletro.client.camera;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3fc;

public final class CameraTargeting {
    private CameraTargeting() {
    }

    /**
     * Runs after vanilla's picking; vanilla's hit result stands while the shoulder camera is off.
     * The line starts at the camera and runs as much further as the camera sits from the eyes, so
     * it reaches as far past the player as vanilla's; a target beyond the player's reach from the
     * eyes is a miss, as in vanilla.
     */
    public static void pick(Minecraft minecraft, float partialTick, Vec3 position, Vector3fc forward) {
        LocalPlayer player = minecraft.player;
        if (!ShoulderCameraController.isActive() || player == null) return;
        Vec3 eye = player.getEyePosition(partialTick);
        double reach = Math.max(player.blockInteractionRange(), player.entityInteractionRange());
        Vec3 end = position.add(new Vec3(forward).scale(reach + position.distanceTo(eye)));
        HitResult hit = minecraft.level.clip(new ClipContext(position, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        end = hit.getLocation();
        EntityHitResult entity = ProjectileUtil.getEntityHitResult(player, position, end, new AABB(position, end).inflate(1.0),
                target -> !target.isSpectator(), position.distanceToSqr(end));
        if (entity != null) hit = entity;
        double range = entity != null ? player.entityInteractionRange() : player.blockInteractionRange();
        Vec3 at = hit.getLocation();
        minecraft.hitResult = at.distanceToSqr(eye) <= range * range ? hit : BlockHitResult.miss(at, BlockPos.containing(at.x, at.y, at.z));
    }
}
