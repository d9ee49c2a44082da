/*
 * Draws held fishing rods from their rigs and keeps, per player and arm, what the line's start
 * needs. What it keeps holds baked quads, which a resource reload replaces, so reload drops it.
 */
package solletro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.resources.model.cuboid.ItemTransform;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;

import solletro.mixin.client.FishingHookAccessor;

/**
 * Draws the fishing rods that players hold in third person. A rod whose
 * model has a rig draws its hanging parts turned about the rig's pivot, as a
 * weight on a string that swings under gravity as the hand moves, and does
 * not draw them while the player's hook is out, since the cast line then
 * leaves from that pivot. For each player and arm it keeps the rod drawn
 * last (its baked quads, display transform and place in the world) for
 * {@link FishingRodAnchor}; a reload drops them with the models they came from.
 */
public final class FishingRodLines {
    /** Pull on the hanging end, in blocks per tick squared. */
    private static final float GRAVITY = 0.08F;
    /** The share of its speed that the hanging end keeps from one step to the next. */
    private static final float DAMPING = 0.9F;
    /** One simulation step, in ticks. */
    private static final float STEP = 0.25F;
    /**
     * A rod not drawn for longer than this many ticks no longer marks where the line starts, and
     * its hanging parts start again from the model's rest.
     */
    static final float STALE = 2.0F;

    private static final Map<AbstractClientPlayer, Map<HumanoidArm, Rod>> RODS = new WeakHashMap<>();
    /** The rod being drawn, between beginHand and endHand. */
    private static Rod current;

    private FishingRodLines() {
    }

    /** The rod one arm of a player drew last. */
    static final class Rod {
        Item item;
        List<BakedQuad> quads;
        ItemTransform transform;
        boolean left;
        boolean cast;
        /** Item space to world space, as last drawn. */
        final Matrix4f pose = new Matrix4f();
        /** The player's render position and age when last drawn. */
        Vec3 origin;
        float age;
        /** The hanging end in the world, now and one step before; null while at the model's rest. */
        Vector3f end;
        Vector3f previous;
        /** The tick time simulated up to, and the first quad of the model the end belongs to. */
        float simulated;
        BakedQuad firstQuad;
    }

    /** Drops the rods kept from earlier frames and their baked quads; runs on every resource reload. */
    public static void clear() {
        RODS.clear();
        current = null;
    }

    /**
     * Whether a fish is biting the player's hook, for {@code MotionSignals.biting}; false with no
     * hook out.
     */
    public static boolean biting(Player player) {
        return player.fishing != null && ((FishingHookAccessor) player.fishing).solletro$isBiting();
    }

    /** The rod that arm drew within the last STALE ticks before the given age, or null. */
    static Rod rod(AbstractClientPlayer player, HumanoidArm arm, float age) {
        Map<HumanoidArm, Rod> rods = RODS.get(player);
        Rod rod = rods == null ? null : rods.get(arm);
        return rod == null || rod.quads == null || Math.abs(age - rod.age) > STALE ? null : rod;
    }

    /**
     * Opens the drawing of one held item, the pose stack at the hand. Only fishing rods of known
     * players count, and not on the inventory doll, which is drawn in screen space.
     */
    public static void beginHand(AvatarRenderState state, ItemStack stack, HumanoidArm arm) {
        AbstractClientPlayer player = AvatarRenderStateTracker.get(state);
        if (player == null || AvatarRenderStateTracker.isGuiDoll(state) || !(stack.getItem() instanceof FishingRodItem)) {
            return;
        }

        Rod rod = RODS.computeIfAbsent(player, key -> new EnumMap<>(HumanoidArm.class)).computeIfAbsent(arm, key -> new Rod());
        if (rod.item != stack.getItem() || Math.abs(state.ageInTicks - rod.age) > STALE) {
            rod.end = null;
        }

        rod.item = stack.getItem();
        rod.left = arm == HumanoidArm.LEFT;
        rod.cast = player.fishing != null;
        rod.origin = new Vec3(state.x, state.y, state.z);
        rod.age = state.ageInTicks;
        current = rod;
    }

    public static void endHand() {
        current = null;
    }

    /**
     * Draws one model layer's quads, the pose stack in item space. Outside a rod, or for a model
     * without a rig, draw gets all the quads at once; a rigged rod's hanging parts are drawn
     * apart, turned, or not at all while cast.
     */
    public static void submit(List<BakedQuad> quads, ItemTransform transform, PoseStack poseStack, Consumer<List<BakedQuad>> draw) {
        Rod rod = current;
        if (rod == null || quads.isEmpty()) {
            draw.accept(quads);
            return;
        }

        // The pose stack is relative to the camera; the record is kept in world space.
        Vec3 camera = Minecraft.getInstance().gameRenderer.mainCamera().position();
        rod.pose.translation((float) camera.x, (float) camera.y, (float) camera.z).mul(poseStack.last().pose());
        rod.quads = List.copyOf(quads);
        rod.transform = transform;

        RodRigs.Match match = RodRigs.match(rod.item, rod.quads);
        if (match == null) {
            draw.accept(quads);
            return;
        }

        draw.accept(match.still());
        if (rod.cast) {
            rod.end = null;
            return;
        }

        Vector3fc pivot = match.rig().pivot();
        poseStack.pushPose();
        poseStack.translate(pivot.x(), pivot.y(), pivot.z());
        poseStack.mulPose(swing(rod, match.rig(), rod.quads.get(0)));
        poseStack.translate(-pivot.x(), -pivot.y(), -pivot.z());
        draw.accept(match.hanging());
        poseStack.popPose();
    }

    /**
     * Moves the hanging end (RodRig.end) on to the rod's age, as a weight on a string of fixed
     * length from the pivot, and gives the item-space turn that carries the model's end there.
     */
    private static Quaternionf swing(Rod rod, RodRig rig, BakedQuad firstQuad) {
        Vector3f pivot = rod.pose.transformPosition(new Vector3f(rig.pivot()));
        Vector3f rest = rod.pose.transformPosition(new Vector3f(rig.end()));
        float length = pivot.distance(rest);
        if (rod.end == null || rod.firstQuad != firstQuad) {
            rod.end = rest;
            rod.previous = new Vector3f(rest);
            rod.simulated = rod.age;
            rod.firstQuad = firstQuad;
        }

        for (; rod.simulated + STEP <= rod.age; rod.simulated += STEP) {
            Vector3f next = new Vector3f(rod.end).sub(rod.previous).mul(DAMPING).add(rod.end);
            next.y -= GRAVITY * STEP * STEP;
            rod.previous.set(rod.end);
            // The string keeps its length; an end that falls onto the pivot stays where it was.
            if (next.distanceSquared(pivot) > 1.0E-12F) {
                rod.end.set(next.sub(pivot).normalize(length).add(pivot));
            }
        }

        Vector3f modelled = new Vector3f(rig.end()).sub(rig.pivot());
        Vector3f now = new Matrix4f(rod.pose).invert().transformPosition(new Vector3f(rod.end)).sub(rig.pivot());
        return new Quaternionf().rotationTo(modelled, now);
    }
}
