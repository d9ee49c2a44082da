/*
 * The static face of the player animation engine. reload swaps in the AnimationLibrary read from
 * the resource packs and drops every player's playback; tick advances one LocomotionController a
 * loaded player, each made on first use and dropped with its player; the game's hooks call the
 * triggers, which the controllers play on their next tick, and the queries below. The base layer
 * goes on at the end of the model's own setup, inside the frame that tells other mods' poses from
 * it; the pose step then keeps what other mods posed, yields to another mod's whole-body animation,
 * and lays the controller's layers on, then Better Combat's attack, a rower's hands on the oars and
 * the riding actions.
 */
package solletro.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import solletro.client.animation.AnimationLibrary;
import solletro.client.animation.LocomotionController;
import solletro.client.animation.MotionSignals;
import solletro.client.compat.FantasticWingsCompat;
import solletro.client.compat.NativeAnimationActivity;
import solletro.client.compat.PlayerActionSignal;
import solletro.client.compat.TouchMotionBridge;
import solletro.client.render.AvatarRenderStateTracker;
import solletro.client.render.ForeignLocomotionFrame;
import solletro.client.render.ForeignPoseJournal;
import solletro.client.render.OuterPoseOwnershipBlend;
import solletro.client.render.PoseOwnershipBlend;
import solletro.client.render.BoatRowingPose;

public final class PlayerAnimationEngine {
    /** Replaced whole on each reload, so readers always see one complete library. */
    private static volatile AnimationLibrary library = AnimationLibrary.EMPTY;
    /** Keyed weakly by player, so a controller goes with its player. */
    private static final Map<AbstractClientPlayer, LocomotionController> CONTROLLERS = new WeakHashMap<>();
    /** Eases each player's parts when their pose passes between the engine and another mod. */
    private static final PoseOwnershipBlend OWNERSHIP = new PoseOwnershipBlend();
    private static final OuterPoseOwnershipBlend OUTER_OWNERSHIP = new OuterPoseOwnershipBlend();
    /** Whether another mod owned each player's pose in its last frame. */
    private static final Map<AbstractClientPlayer, Boolean> EXTERNAL = new WeakHashMap<>();

    private PlayerAnimationEngine() {
    }

    public static void reload(ResourceManager manager) {
        library = AnimationLibrary.load(manager);
        CONTROLLERS.clear();
    }

    /** Once a client tick: drops the controllers of players that left, then ticks the others. */
    public static void tick(Minecraft minecraft) {
        if (minecraft.level == null) {
            CONTROLLERS.clear();
            return;
        }
        CONTROLLERS.keySet().retainAll(minecraft.level.players());
        for (Player player : minecraft.level.players()) {
            if (player instanceof AbstractClientPlayer clientPlayer) controller(clientPlayer).tick(clientPlayer, library);
        }
    }

    private static LocomotionController controller(AbstractClientPlayer player) {
        return CONTROLLERS.computeIfAbsent(player, ignored -> new LocomotionController());
    }

    /** The render state's time past the player's last tick, from 0 to 1. */
    private static float partialTick(AbstractClientPlayer player, AvatarRenderState state) {
        return Math.clamp(state.ageInTicks - player.tickCount, 0.0F, 1.0F);
    }

    public static AnimationLibrary library() {
        return library;
    }

    public static void triggerUseItem(AbstractClientPlayer player, InteractionHand hand, ItemStack stack) {
        triggerUseItem(player, hand, stack, "use");
    }

    public static void triggerUseItem(AbstractClientPlayer player, InteractionHand hand, ItemStack stack, String event) {
        controller(player).requestUse(hand, stack, event);
    }

    public static boolean isToolUseAttempt(ItemStack used, ItemStack main, InteractionHand hand, InteractionResult result) {
        // A use that nothing handled still counts when the pack binds a use clip to the item; the
        // off hand counts only when the main hand holds no such item, which was tried first.
        return result instanceof InteractionResult.Pass && library.hasItemBinding(used, "use_item")
                && (hand == InteractionHand.MAIN_HAND || !library.hasItemBinding(main, "use_item"));
    }

    public static boolean isWorldInteractionGesture(InteractionResult result) {
        // A success that swings the hand on this client, such as pressing a button.
        return result instanceof InteractionResult.Success success && success.swingSource() == InteractionResult.SwingSource.CLIENT;
    }

    public static void triggerElytraFirework(AbstractClientPlayer player) {
        InteractionHand hand = player.getMainHandItem().is(Items.FIREWORK_ROCKET) ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
        controller(player).play(library, player, hand, player.getItemInHand(hand), "elytra_firework_use");
    }

    public static void triggerCrossbowShoot(AbstractClientPlayer player, InteractionHand hand) {
        controller(player).play(library, player, hand, player.getItemInHand(hand), "crossbow_shoot");
    }

    /** from is where the damage came from, or null. */
    public static void noteHit(AbstractClientPlayer player, Vec3 from) {
        // In front when the source lies ahead of the player's facing; yaw 0 faces +Z.
        double yaw = Math.toRadians(player.getYRot());
        boolean front = from == null
                || -Math.sin(yaw) * (from.x - player.getX()) + Math.cos(yaw) * (from.z - player.getZ()) >= 0.0;
        controller(player).hurt(player.tickCount, front);
    }

    public static void triggerHurt(AbstractClientPlayer player, Vec3 from) {
        // The local player's hurt is the hit it noted; one packet noting it twice plays it once.
        noteHit(player, from);
    }

    /**
     * A Better Combat attack of the stack's animation id and combo step, lasting durationTicks with
     * its hit at impactFraction; plays what the pack's better_combat rules bind to it.
     */
    public static void triggerBetterCombatAttack(AbstractClientPlayer player, InteractionHand hand, ItemStack stack, String animation,
            int combo, float durationTicks, float impactFraction) {
        if (library.betterCombat().hasPlayableAnimations(library.clips()))
            controller(player).betterCombatAttack(library, player, hand, stack, animation, combo, durationTicks, impactFraction);
    }

    public static void triggerShieldReaction(AbstractClientPlayer player, boolean broken) {
        controller(player).shield(player, broken);
    }

    public static boolean suppressesNotEnoughAnimations(AbstractClientPlayer player) {
        LocomotionController controller = CONTROLLERS.get(player);
        return controller != null && controller.animating();
    }

    public static boolean staticWhenUsing(ItemStack stack) {
        return library.staticWhenUsing(stack);
    }

    public static void finishExternalPose(AbstractClientPlayer player, PlayerModel model, AvatarRenderState state) {
        finishLocomotion(player, model, state, CONTROLLERS.get(player));
    }

    /**
     * From the end of the player model's setup, before other mods pose the model: writes the base
     * layer between the frame's base snapshots, then replays the arm poses that other mods' arm
     * routines left, over it. Nothing is written while another mod plays a whole-body pose.
     */
    public static void applyLocomotion(PlayerModel model, AvatarRenderState state) {
        AbstractClientPlayer player = AvatarRenderStateTracker.get(state);
        LocomotionController controller = player == null ? null : CONTROLLERS.get(player);
        if (controller == null || yields(player, controller, partialTick(player, state))) return;
        ForeignPoseJournal.rebase(model, () -> {
            ForeignLocomotionFrame.beginBase(model, model.root().getAllParts(), model.root(), model.body, model.leftLeg, model.rightLeg);
            controller.poseBase(model, partialTick(player, state));
            ForeignLocomotionFrame.endBase(model);
        });
    }

    /** Whether an emote, a whole-body animation, a parkour action or wings of another mod pose the player. */
    private static boolean yields(AbstractClientPlayer player, LocomotionController controller, float partial) {
        return PlayerActionSignal.active(player) || NativeAnimationActivity.controlsLocomotion(player) || controller.poseDriven()
                || FantasticWingsCompat.isFlying(player, partial);
    }

    /**
     * When another mod moved the body off the base since, the base stays only where that mod
     * wrote over it; otherwise the base comes back on the root, body and legs. Other mods' arm
     * poses are replayed, the layers go on top unless another mod owns the pose, and the switch
     * of owner eases over a few ticks (not in the inventory doll).
     */
    private static void finishLocomotion(AbstractClientPlayer player, PlayerModel model, AvatarRenderState state, LocomotionController controller) {
        ForeignLocomotionFrame.Result frame = ForeignLocomotionFrame.finish(model);
        if (frame.controlsLocomotion()) frame.removeUnownedPunchyBase();
        else frame.restorePunchyBase(model.body, model.leftLeg, model.rightLeg);
        ForeignPoseJournal.apply(model);
        if (controller == null) return;
        float partial = partialTick(player, state);
        boolean external = frame.controlsLocomotion() || yields(player, controller, partial);
        if (!external) {
            controller.pose(model, partial);
            controller.poseCombat(model, state);
            BoatRowingPose.apply(player, model, state, partial);
            // A rower sampled for the rowing solve stops here, as the live pose stands when it is solved.
            if (!BoatRowingPose.sampling()) controller.poseRiding(model, partial);
        }
        BoatRowingPose.remember(player, model, state);
        external |= NativeAnimationActivity.active(player);
        EXTERNAL.put(player, external);
        OWNERSHIP.apply(player, model.root().getAllParts(), external, state.ageInTicks, !AvatarRenderStateTracker.isGuiDoll(state));
    }

    /**
     * From the end of the avatar's render state extraction: while the player turns in place, the
     * body takes the turn's yaw and the head keeps the look (not in the inventory doll).
     */
    public static void turnBody(AbstractClientPlayer player, AvatarRenderState state, float partialTick) {
        LocomotionController controller = CONTROLLERS.get(player);
        if (controller == null || AvatarRenderStateTracker.isGuiDoll(state)) return;
        float yaw = controller.bodyYaw(partialTick);
        if (Float.isNaN(yaw)) return;
        state.yRot = Mth.wrapDegrees(state.yRot + state.bodyRot - yaw);
        state.bodyRot = yaw;
    }

    /** From after the avatar's setupRotations: eases the body's turn over a change of the pose's owner. */
    public static void easeOuterPose(AbstractClientPlayer player, PoseStack poseStack, OuterPoseOwnershipBlend.Input input, AvatarRenderState state) {
        OUTER_OWNERSHIP.apply(player, poseStack, input, EXTERNAL.getOrDefault(player, false), state.ageInTicks,
                !AvatarRenderStateTracker.isGuiDoll(state));
    }

    public static boolean hasPlayerAnimations() {
        return !library.clips().isEmpty();
    }

    /** The TouchMotionBridge.LEFT_ARM | RIGHT_ARM mask of the arms the current animation owns. */
    public static int touchMotionProtectedArms(AbstractClientPlayer player) {
        LocomotionController controller = CONTROLLERS.get(player);
        if (controller == null) return 0;
        return (controller.ownership("left_arm", 1.0F) > 0.0F ? TouchMotionBridge.LEFT_ARM : 0)
                | (controller.ownership("right_arm", 1.0F) > 0.0F ? TouchMotionBridge.RIGHT_ARM : 0);
    }

    /** Null while the player has no signals. */
    public static MotionSignals signals(AbstractClientPlayer player) {
        LocomotionController controller = CONTROLLERS.get(player);
        return controller == null ? null : controller.signals();
    }

    public static float ridingActionWeight(AbstractClientPlayer player, String bone, float partialTick) {
        LocomotionController controller = CONTROLLERS.get(player);
        return controller == null ? 0.0F : controller.ridingWeight(bone, partialTick);
    }

    /** The held item's animated pose for the left_item or right_item bone, or null. */
    public static LocomotionController.ItemPose itemPose(AbstractClientPlayer player, String bone, AvatarRenderState state) {
        LocomotionController controller = CONTROLLERS.get(player);
        return controller == null ? null : controller.combatItemPose(bone, state.ageInTicks, partialTick(player, state));
    }

    /** Plays the library's clip of the emote with this id on the player. */
    public static void playEmote(AbstractClientPlayer player, String emoteId) {
        for (AnimationLibrary.Emote candidate : library.emotes()) {
            if (candidate.id().equals(emoteId)) controller(player).playEmote(candidate.clip());
        }
    }
}
