/*
 * Decides whether a player counts as a rower and solves where that rower's arms meet the oars.
 * BoatPaddleAnimation.frame calls solve, which either uses the model and state being drawn or
 * samples the rider into a private Sampler under the SAMPLING flag. It then rebuilds the rider's
 * model matrix and relates it to the hull transform for BoatRowingGeometry. During rendering,
 * remember stores the pose a rower's body was drawn with, and carry copies it onto other models
 * drawn for the same state; DRAWN is cleared each frame through BoatPaddleAnimation.beginFrame.
 */
package solletro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.BoatRenderState;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;
import net.minecraft.world.entity.vehicle.boat.AbstractChestBoat;
import net.minecraft.world.entity.vehicle.boat.ChestRaft;
import net.minecraft.world.entity.vehicle.boat.Raft;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

import solletro.client.PlayerAnimationEngine;
import solletro.client.compat.SpatialGuiCompat;
import solletro.client.compat.TouchMotionBridge;
import solletro.mixin.client.AvatarRendererAccessor;

/**
 * The rowing pose of the player controlling a vanilla boat: the seat offset, the hull
 * orientation, and the arms reaching for the paddles.
 */
public final class BoatRowingPose {
    private static final float PIXEL = 1.0F / 16.0F;

    private BoatRowingPose() {}

    /** A model and render state of its own, used to sample a rider's pose outside of rendering. */
    private static final class Sampler {
        final AvatarRenderState state = new AvatarRenderState();
        final PlayerModel model;

        Sampler(boolean slim) {
            model = new PlayerModel(Minecraft.getInstance().getEntityModels()
                    .bakeLayer(slim ? ModelLayers.PLAYER_SLIM : ModelLayers.PLAYER), slim);
        }
    }

    /**
     * One sampler per renderer, built with the slim flag of the first rower it serves; weak keys
     * release it along with the renderer.
     */
    private static final Map<AvatarRenderer<?>, Sampler> SAMPLERS = new WeakHashMap<>();

    /** The partial tick of a sample in progress, if any. */
    private static final ThreadLocal<Float> SAMPLING = new ThreadLocal<>();

    /** The model and pose the rider's body was drawn with this frame, keyed by the state's identity. */
    private static final Map<AvatarRenderState, Drawn> DRAWN = new IdentityHashMap<>();

    /**
     * The drawing model is kept so that carry can refuse to copy a pose back onto it.
     */
    private record Drawn(PlayerModel model, HumanoidPose pose) {}

    /** Whether a rider's pose is currently being sampled. */
    public static boolean sampling() {
        // Set only inside solve's sampling block; remember, carry and apply all return early while
        // it is set.
        return SAMPLING.get() != null;
    }

    /** The partial tick of the sample in progress, or the given one when not sampling. */
    public static float partialTick(float real) {
        Float sampled = SAMPLING.get();
        return sampled == null ? real : sampled;
    }

    public static void reset() {
        SAMPLERS.clear();
        DRAWN.clear();
        BoatPaddleAnimation.reset();
    }

    /**
     * Runs from BoatPaddleAnimation.beginFrame, so remembered poses last for one rendered frame.
     */
    static void beginFrame() {
        DRAWN.clear();
    }

    /** Remembers the pose the rower's body was just drawn with. */
    public static void remember(AbstractClientPlayer player, PlayerModel model, AvatarRenderState state) {
        if (sampling() || !isRower(player)) return;
        // GUI doll states are never remembered, so carry has nothing to copy for them.
        if (!AvatarRenderStateTracker.isGuiDoll(state)) {
            DRAWN.put(state, new Drawn(model, HumanoidPose.capture(model)));
        }
    }

    /**
     * Copies the remembered pose onto another model drawn for the same state. Returns whether it
     * did so.
     */
    public static boolean carry(PlayerModel model, AvatarRenderState state) {
        Drawn drawn = DRAWN.get(state);
        if (sampling() || AvatarRenderStateTracker.isGuiDoll(state)
                || drawn == null || drawn.model() == model) return false;
        drawn.pose().apply(model);
        return true;
    }

    public static boolean isRower(AbstractClientPlayer player) {
        // Every condition must hold: the player is a live, non-spectating controlling passenger of
        // a boat whose type is registered under the minecraft namespace. The local player counts
        // only outside first person, and neither compat hook may be handling the rider.
        return player != null && player.isAlive() && !player.isSpectator()
                && player.getVehicle() instanceof AbstractBoat boat
                && boat.getControllingPassenger() == player
                && BuiltInRegistries.ENTITY_TYPE.getKey(boat.getType()).getNamespace().equals("minecraft")
                && (player != Minecraft.getInstance().player
                || !Minecraft.getInstance().options.getCameraType().isFirstPerson())
                && !SpatialGuiCompat.posesAvatar(player)
                && !TouchMotionBridge.ridesBoats();
    }

    /** Where the seat moves the rower this frame, scaled by the rowing weight. */
    public static Vec3 riderRenderOffset(AbstractClientPlayer player, float partialTick) {
        // Zero while the GUI doll is drawn. Otherwise the seat offset scales with the rowing
        // weight, so it eases in together with the arms.
        if (!isRower(player) || AvatarRenderStateTracker.inGuiDoll()) return Vec3.ZERO;
        AbstractBoat boat = (AbstractBoat) player.getVehicle();
        return seatOffset(
                        boat.getYRot(partialTick),
                        boat instanceof AbstractChestBoat,
                        boat.getPassengers().size())
                .scale(BoatPaddleAnimation.weight(boat, partialTick));
    }

    /**
     * Moves the rower backwards along the hull: 0.8 blocks in a chest boat, otherwise 5 pixels
     * (0.3125) alone or 4 pixels (0.25) with another passenger. For example, yaw 0 with one
     * passenger gives (0, 0, -0.3125); the yaw is converted from degrees to radians for the
     * rotation.
     */
    public static Vec3 seatOffset(float yaw, boolean chestBoat, int passengers) {
        if (chestBoat) {
            return new Vec3(0.0, 0.0, -0.8).yRot(-yaw * Mth.DEG_TO_RAD);
        }
        float zOffset = passengers > 1 ? 4.0F : 5.0F;
        return new Vec3(0.0, 0.0, -zOffset * PIXEL).yRot(-yaw * Mth.DEG_TO_RAD);
    }

    /** The hull's render yaw; chest boats are turned around. */
    public static float hullRenderYaw(float bodyYaw, boolean chestBoat) {
        // For example, a body yaw of 170 becomes wrapDegrees(350) = -10.
        return chestBoat ? Mth.wrapDegrees(bodyYaw + 180.0F) : bodyYaw;
    }

    /** Turns a chest boat's hull around and swaps its oars to match. */
    public static void orientHull(BoatRenderState boat, boolean chestBoat) {
        if (!chestBoat) return;

        boat.yRot = hullRenderYaw(boat.yRot, true);
        // The left phase is saved first because the right one overwrites it. Each phase is
        // negated, matching the reversed direction that BoatPaddleAnimation replays for chest
        // boats.
        float vanillaLeftPhase = boat.rowingTimeLeft;
        boat.rowingTimeLeft = -boat.rowingTimeRight;
        boat.rowingTimeRight = -vanillaLeftPhase;
    }

    /** Poses the rower's arms on the paddles. */
    public static void apply(
            AbstractClientPlayer player, PlayerModel model, AvatarRenderState state, float partialTick) {
        if (sampling() || !isRower(player) || AvatarRenderStateTracker.isGuiDoll(state)) return;
        BoatPaddleAnimation.Frame paddles =
                BoatPaddleAnimation.frame((AbstractBoat) player.getVehicle(), partialTick, model, state);
        // Nothing is posed without a solved frame or before any weight has built up.
        if (paddles == null || paddles.weight() <= 0.0F) return;
        BoatRowingGeometry.apply(model, paddles, player.getSkin().model() == PlayerModelType.SLIM);
    }

    /**
     * Solves the rowing frame in the rider's body space, sampling the rider's pose first when no
     * live model and state are given.
     */
    static BoatPaddleAnimation.Frame solve(
            AbstractBoat boat,
            BoatPaddleAnimation.Pose left,
            BoatPaddleAnimation.Pose right,
            float weight,
            float partialTick,
            PlayerModel liveModel,
            AvatarRenderState liveState,
            BoatPaddleAnimation.RiderMotion motion) {
        // Null when no client player controls the boat.
        if (!(boat.getControllingPassenger() instanceof AbstractClientPlayer rower)) return null;

        @SuppressWarnings("unchecked")
        AvatarRenderer<AbstractClientPlayer> renderer =
                (AvatarRenderer<AbstractClientPlayer>) Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(rower);
        boolean slim = rower.getSkin().model() == PlayerModelType.SLIM;
        PlayerModel model;
        AvatarRenderState state;
        // Without a live model and state the rider is sampled. SAMPLING is set for exactly the
        // extract and setupAnim calls, and the finally block clears it even if they throw.
        if (liveModel == null || liveState == null) {
            Sampler sampler = SAMPLERS.computeIfAbsent(renderer, ignored -> new Sampler(slim));
            SAMPLING.set(partialTick);
            try {
                renderer.extractRenderState(rower, sampler.state, partialTick);
                sampler.model.setupAnim(sampler.state);
            } finally {
                SAMPLING.remove();
            }
            model = sampler.model;
            state = sampler.state;
        } else {
            model = liveModel;
            state = liveState;
        }
        // The negated test also rejects a NaN scale; a near-zero scale would make the rider's
        // matrix singular.
        if (!(state.scale > 1.0e-4F)) return null;

        // The interpolated boat position minus the rider's render position.
        Vec3 seat = new Vec3(
                Mth.lerp(partialTick, boat.xOld, boat.getX()) - state.x,
                Mth.lerp(partialTick, boat.yOld, boat.getY()) - state.y,
                Mth.lerp(partialTick, boat.zOld, boat.getZ()) - state.z);

        float hurtAngle = 0.0F;
        // Hurt wobble: for example, hurt time 5, damage 10 and partial tick 0 give 5 × sin(5) × 10
        // / 10 ≈ -4.79, times the hurt direction. Damage below the partial tick counts as zero.
        float hitAge = boat.getHurtTime() - partialTick;
        if (hitAge > 0.0F) {
            float shake = boat.getDamage() - partialTick;
            if (shake < 0.0F) shake = 0.0F;
            hurtAngle = Mth.sin(hitAge) * hitAge * shake / 10.0F * boat.getHurtDir();
        }
        // No bubble roll is applied under water.
        float bubbleRoll = boat.isUnderWater() ? 0.0F : boat.getBubbleAngle(partialTick);
        float yaw = hullRenderYaw(boat.getYRot(partialTick), boat instanceof AbstractChestBoat);

        Matrix4f boatToOrigin = BoatRowingGeometry.boatTransform(seat, yaw, hurtAngle, bubbleRoll);
        // Rebuilds the rider's model matrix through the renderer's own offset, rotation and scale
        // hooks. Matrix steps don't commute, so their order matters.
        PoseStack poseStack = new PoseStack();
        Vec3 renderOffset = renderer.getRenderOffset(state);
        poseStack.translate(renderOffset.x, renderOffset.y, renderOffset.z);
        poseStack.scale(state.scale, state.scale, state.scale);
        AvatarRendererAccessor renderAccess = (AvatarRendererAccessor) renderer;
        renderAccess.solletro$setupRotations(state, poseStack, state.bodyRot, state.scale);
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        renderAccess.solletro$scale(state, poseStack);
        poseStack.translate(0.0F, -1.501F, 0.0F);
        model.root().translateAndRotate(poseStack);
        // A near-zero determinant means the matrix can't be inverted, so no frame is solved.
        if (Math.abs(poseStack.last().pose().determinant()) < 1.0e-9F) return null;

        boolean raft = boat instanceof Raft || boat instanceof ChestRaft;
        boolean chestBoat = boat instanceof AbstractChestBoat;
        // The matrix is copied before inverting, which leaves the stack's own matrix as it is;
        // combined with the boat transform, it relates the model root's space to the hull's.
        Matrix4f boatToBody = new Matrix4f(poseStack.last().pose()).invert().mul(boatToOrigin);
        // Per-arm weights from PlayerAnimationEngine let riding actions claim each arm. Time is
        // passed in seconds (ticks over 20), as the RiderMotion springs expect, so a gap of more
        // than ten ticks makes them snap.
        return BoatRowingGeometry.solve(
                model, boatToBody, raft, chestBoat, slim, left, right, weight,
                PlayerAnimationEngine.ridingActionWeight(rower, "left_arm", partialTick),
                PlayerAnimationEngine.ridingActionWeight(rower, "right_arm", partialTick),
                motion, ((double) boat.tickCount + partialTick) / 20.0);
    }
}
