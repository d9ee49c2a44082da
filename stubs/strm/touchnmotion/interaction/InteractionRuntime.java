/*
 * Stand-in for Touch & Motion's InteractionRuntime (another mod): gives a drawn player's limbs to
 * the interactions that want them and poses them over the pack's pose. Of the interactions, the
 * stand-in keeps one, plainly: the right hand reaches for the nearest lever within reach
 * (ButtonPress), the arm pointing at it and the torso turned a quarter of the way. holds tells
 * whether an interaction holds a limb for a target since the player was last drawn.
 */
package strm.touchnmotion.interaction;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeverBlock;

import strm.emfcompat.core.EMFCompatConfig;

public final class InteractionRuntime {
    /** How far from the shoulder, in blocks, a lever is within reach. */
    private static final double REACH = 2.5;
    /** The share of the lever's bearing that the torso turns. */
    private static final float TORSO_SHARE = 0.25F;
    private static final Map<UUID, Hold> HOLDS = new HashMap<>();

    private record Hold(String source, Effector limb, Object target) {
    }

    private InteractionRuntime() {
    }

    /** Lets go of everything the player holds, as when another mod takes over the whole pose. */
    public static void suspend(UUID uuid) {
        HOLDS.remove(uuid);
    }

    public static boolean holds(UUID uuid, String source, Effector limb, Object target) {
        Hold hold = HOLDS.get(uuid);
        return hold != null && hold.source.equals(source) && hold.limb == limb && hold.target.equals(target);
    }

    /** Finds what the drawn player's hand reaches for and poses the parts towards it. */
    public static void apply(UUID uuid, Function<String, ModelPart> parts) {
        HOLDS.remove(uuid);
        Player player = Minecraft.getInstance().level == null ? null : Minecraft.getInstance().level.players().stream()
                .filter(candidate -> candidate.getUUID().equals(uuid)).findFirst().orElse(null);
        if (player == null || !EMFCompatConfig.getBoolean("buttonpress.enabled", true)) return;
        // The player's frame: forward and left along the ground, from its yaw (0 faces +Z).
        double yaw = Math.toRadians(player.getYRot());
        double forwardX = -Math.sin(yaw), forwardZ = Math.cos(yaw);
        double shoulderX = player.getX() - forwardZ * 0.3125, shoulderY = player.getY() + 1.4, shoulderZ = player.getZ() + forwardX * 0.3125;
        BlockPos lever = null;
        double[] reach = null;
        for (int x = -3; x <= 3; x++) {
            for (int y = -3; y <= 3; y++) {
                for (int z = -3; z <= 3; z++) {
                    BlockPos pos = BlockPos.containing(shoulderX + x, shoulderY + y, shoulderZ + z);
                    if (!(player.level().getBlockState(pos).getBlock() instanceof LeverBlock)) continue;
                    double[] to = {pos.x() + 0.5 - shoulderX, pos.y() + 0.5 - shoulderY, pos.z() + 0.5 - shoulderZ};
                    if (length(to) <= REACH && (reach == null || length(to) < length(reach))) {
                        lever = pos;
                        reach = to;
                    }
                }
            }
        }
        if (lever == null) return;
        Block block = player.level().getBlockState(lever).getBlock();
        HOLDS.put(uuid, new Hold("ButtonPress", Effector.RIGHT_ARM, new ContactTarget(SubLevels.at(player.level(), lever), lever, block)));
        // Model space faces -Z with Y down: a positive yRot turns towards the player's right, an
        // xRot of -90 degrees holds the arm straight forward.
        double ahead = reach[0] * forwardX + reach[2] * forwardZ;
        double aside = reach[0] * forwardZ - reach[2] * forwardX;
        float bearing = (float) Math.atan2(aside, ahead);
        ModelPart arm = parts.apply(Effector.RIGHT_ARM.part);
        ModelPart body = parts.apply("body");
        if (arm != null) arm.setRotation((float) -Math.atan2(Math.sqrt(ahead * ahead + aside * aside), -reach[1]), -bearing, 0.0F);
        if (body != null) body.yRot -= bearing * TORSO_SHARE;
    }

    private static double length(double[] vector) {
        return Math.sqrt(vector[0] * vector[0] + vector[1] * vector[1] + vector[2] * vector[2]);
    }
}
