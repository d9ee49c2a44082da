/*
 * The per-player animation controller. tick runs once a client tick: it fills the player's
 * MotionSignals, then advances the item sequence (with the use asked for since the last tick), the
 * gesture that item uses, interactions, attacks and emotes play, the shield reaction, the hurt
 * reaction, the base layer (locomotion and ambient clips) and Better Combat's attack. poseBase
 * writes the base layer under everything; pose writes the other layers, bone by bone, onto the
 * player model in clip units: pixels with +Y up, degrees, and scale as a ratio to the rest pose;
 * poseCombat writes Better Combat's attack over them. While the player rides, the
 * RidingActionController plays its uses and swings over the seated pose (poseRiding lays them on
 * last) and the pack's passenger state for the vehicle drives the vehicle's tilt.
 */
package solletro.client.animation;

import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import solletro.client.compat.ShieldItems;
import solletro.client.render.FishingRodLines;

public final class LocomotionController {
    /** The model's bones in the order pose writes them, parallel to parts(model). */
    private static final String[] BONES = {"root", "body", "head", "right_arm", "left_arm", "right_leg", "left_leg"};
    private final MotionSignals signals = new MotionSignals();
    private final ItemSequenceController sequence = new ItemSequenceController();
    private final ShieldReactionController shield = new ShieldReactionController();
    /** Use, interaction, firework, crossbow and attack clips that no item sequence plays. */
    private final ClipSequencePlayer gesture = new ClipSequencePlayer();
    /** The hurt clip, added on top of everything else. */
    private final ClipSequencePlayer reaction = new ClipSequencePlayer();
    /** The locomotion and ambient clips under the layers above, written before other mods pose the model. */
    private final LocomotionLayer base = new LocomotionLayer();
    private boolean gestureMirrored;
    /** A gesture that lasts while its item is in use, such as eating. */
    private boolean gestureHeld;
    /** The use asked for since the last tick, handed to the item sequence by the next tick. */
    private boolean useRequested;
    private InteractionHand useHand = InteractionHand.MAIN_HAND;
    private ItemStack useStack = ItemStack.EMPTY;
    private String useAction = "";
    /** Whether the player was using an item at the last tick. */
    private boolean wasUsing;
    private boolean wasSwinging;
    private int lastSwingTime;
    private int attackIndex;
    private int lastAttackTick;
    private int hurtPlayed = MotionSignals.NEVER;
    /** Better Combat's attack, written over the other layers until the weapon's cooldown ends. */
    private final BetterCombatAttackPlayer combat = new BetterCombatAttackPlayer();
    private float combatEnd;
    /**
     * Per bone of BONES, then left_item and right_item: the pose the attack's last frame showed
     * (null before one) and that frame's time in ticks; what the last frame showed while an attack
     * did; and what the attack playing eases in from, the last frame's pose when it started (null:
     * the pose under it). combatRevision is the attack's revision when it was first shown.
     */
    private AnimationLibrary.Pose[] combatShown;
    private float combatShownTick;
    private final AnimationLibrary.Pose[] combatLast = new AnimationLibrary.Pose[BONES.length + 2];
    private AnimationLibrary.Pose[] combatFrom = combatLast.clone();
    private long combatRevision;
    /** Uses and swings while seated. */
    private final RidingActionController riding = new RidingActionController();
    /** What the player rode at the last tick, or null. */
    private Entity vehicle;

    /** An animated held-item bone: position in pixels, rotation in degrees, scale as a multiplier. */
    public record ItemPose(Vector3f position, Vector3f rotation, Vector3f scale) {
    }

    public MotionSignals signals() {
        return signals;
    }

    /** Records a use that the next tick hands to the item sequence, or else plays as a gesture. */
    public void requestUse(InteractionHand hand, ItemStack stack, String event) {
        useRequested = true;
        useHand = hand;
        useStack = stack.copy();
        useAction = event;
    }

    /** Records a hit at the tick; the next tick plays the hurt clip for its side. */
    public void hurt(int tick, boolean fromFront) {
        signals.hurt = tick;
        signals.hurtFromFront = fromFront;
    }

    /** Queues the shield reaction on the arm that holds the shield in use, else a held one. */
    public void shield(AbstractClientPlayer player, boolean broken) {
        InteractionHand hand = player.isUsingItem() && ShieldItems.isShield(player.getUseItem()) ? player.getUsedItemHand()
                : ShieldItems.isShield(player.getMainHandItem()) ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
        shield.queue(player.getItemInHand(hand), left(player, hand) ? HumanoidArm.LEFT : HumanoidArm.RIGHT, broken);
    }

    /** Plays a one-shot gesture of the type at once, on the arm of the hand, in place of the click's use. */
    public void play(AnimationLibrary library, AbstractClientPlayer player, InteractionHand hand, ItemStack stack, String type) {
        boolean left = left(player, hand);
        AnimationLibrary.Clip clip = library.handedClipFor(stack, type, left).clip();
        if (clip == null) return;
        useRequested = false;
        gestureMirrored = ItemUseController.mirrorFallback(clip, left);
        gestureHeld = false;
        gesture.play(clip, library.overlaysFor(stack, type, left, clip), false, 0.10F);
    }

    /** Plays an emote's clip once over the whole body, as a gesture. */
    public void playEmote(AnimationLibrary.Clip clip) {
        gestureMirrored = false;
        gestureHeld = false;
        gesture.play(clip, List.of(), false, 0.10F);
    }

    public void tick(AbstractClientPlayer player, AnimationLibrary library) {
        ItemSequenceController.Input input = ItemSequenceController.Input.capture(player);
        Vec3 velocity = ClientPlayerMotion.velocity(player);
        signals.begin(player.tickCount);
        signals.grounded = player.onGround();
        signals.crouching = player.getPose() == Pose.CROUCHING;
        signals.fishing = player.fishing != null;
        signals.biting = FishingRodLines.biting(player);
        signals.moving = velocity.horizontalDistance() > 0.01;
        signals.mining = input.local() && Minecraft.getInstance().gameMode.isDestroying();
        // A swing started since the last tick: the swing flag rose, or its timer started over.
        boolean swing = player.swinging && (!wasSwinging || player.swingTime < lastSwingTime);
        wasSwinging = player.swinging;
        lastSwingTime = player.swingTime;
        boolean targetable = !player.isPassenger() && !player.isFallFlying() && !player.isSleeping();
        // Another player's use reaches this client only as its using state: one that starts asks for the use.
        if (!input.local() && input.using() && !wasUsing) requestUse(input.usedHand(), input.usingStack(), "use");
        wasUsing = input.using();
        ride(player, library, input, swing);
        sequence.tick(input, library, targetable, swing, player.onGround(), player.fallDistance, useRequested, useHand,
                useStack, useAction, false, (float) velocity.horizontalDistance(), (float) player.fallDistance);
        if (useRequested && vehicle == null && !ItemSequenceController.supportsUse(ItemSequenceController.behavior(library, useStack), useAction)
                && (ItemSequenceController.behavior(library, useStack).isBlank() || !sequence.hasClip())) {
            use(library, player, input);
        } else if (swing && targetable && ItemSequenceController.behavior(library, input.main()).isBlank()) {
            attack(library, player, input);
        }
        useRequested = false;
        useStack = ItemStack.EMPTY;
        if (gestureHeld && !input.using()) {
            gestureHeld = false;
            gesture.stop(0.28F);
        }
        if (gesture.finished()) gesture.stop(0.28F);
        gesture.tick(0.05F);
        shield.tick(library);
        if (signals.hurt != hurtPlayed && signals.hurt != MotionSignals.NEVER) {
            hurtPlayed = signals.hurt;
            AnimationLibrary.Clip clip = signals.hurtFromFront ? null : library.handedClipFor(ItemStack.EMPTY, "hurt_back", false).clip();
            if (clip == null) clip = library.handedClipFor(ItemStack.EMPTY, "hurt", false).clip();
            reaction.play(clip, library.overlaysFor(ItemStack.EMPTY, "hurt", false, clip), false, 0.06F);
        }
        if (reaction.finished()) reaction.stop(0.12F);
        reaction.tick(0.05F);
        base.tick(player, library, signals, velocity, sequence);
        combat.update(player.tickCount < combatEnd, player.tickCount);
    }

    /** Writes the base layer onto the parts it poses, over the vanilla pose. */
    public void poseBase(PlayerModel model, float partial) {
        ModelPart[] parts = parts(model);
        for (int index = 0; index < parts.length; index++) {
            AnimationLibrary.Pose vanilla = read(parts[index]);
            AnimationLibrary.Pose pose = base.pose(BONES[index], vanilla, partial);
            if (pose != vanilla) write(parts[index], pose);
        }
    }

    /** While the player turns in place, the body yaw the turn keeps at the partial tick; else NaN. */
    public float bodyYaw(float partial) {
        return base.bodyYaw(partial);
    }

    /** Whether another mod's parkour action drives the player, so that the layers leave it alone. */
    public boolean poseDriven() {
        return base.driven();
    }

    /**
     * Starts Better Combat's attack with the clip that the pack's better_combat rules give its
     * animation id or combo step (from 1), timed to the attack's length and hit; an attack they
     * give no clip ends the one playing.
     */
    public void betterCombatAttack(AnimationLibrary library, AbstractClientPlayer player, InteractionHand hand, ItemStack stack,
            String animation, int combo, float durationTicks, float impactFraction) {
        // Once the last attack's ease-out is over by the clock, drawn or not, its pose is no longer shown.
        if (!combat.active() && player.tickCount >= combatEnd + 20.0F * combat.transitionSeconds()) Arrays.fill(combatLast, null);
        combat.start(library.betterCombat().resolve(stack, animation, combo, left(player, hand), library.clips()), player.tickCount,
                durationTicks, impactFraction);
        combatEnd = player.tickCount + durationTicks;
    }

    /**
     * Writes Better Combat's attack over the layers, at the render's time in ticks, eased in over
     * the attack's transition from the pose shown when it started (the last attack's while it or its
     * ease-out lasts, else the pose under it); once it ends, the pose its last frame showed eases back
     * into the pose under it over the idle transition.
     */
    public void poseCombat(PlayerModel model, AvatarRenderState state) {
        float tick = state.ageInTicks;
        float weight = combatWeight(tick);
        if (!combat.active() && weight <= 0.0F) return;
        ModelPart[] parts = parts(model);
        AnimationLibrary.Pose[] under = new AnimationLibrary.Pose[parts.length];
        for (int index = 0; index < parts.length; index++) under[index] = read(parts[index]);
        combat.apply(model, state, tick);
        for (int index = 0; index < parts.length; index++) write(parts[index], combatPose(index, under[index], read(parts[index]), tick, weight));
    }

    /** The attack's share of the pose at the tick; an attack shown for the first time eases in from what the last frame showed. */
    private float combatWeight(float tick) {
        if (combat.active() && combat.revision() != combatRevision) {
            combatRevision = combat.revision();
            combatFrom = combatLast.clone();
        }
        float weight = combat.active() ? eased(tick - combat.startedTick(), combat.transitionSeconds())
                : combatShown == null ? 0.0F : 1.0F - eased(tick - combatShownTick, combat.transitionSeconds());
        if (!combat.active() && weight <= 0.0F) {
            combatShown = null;
            Arrays.fill(combatLast, null);
        }
        return weight;
    }

    /** The bone's pose at the weight: from what the attack eases in from, or the pose under it, to the attack's or its last shown. */
    private AnimationLibrary.Pose combatPose(int index, AnimationLibrary.Pose under, AnimationLibrary.Pose attack, float tick, float weight) {
        boolean active = combat.active();
        if (active && combatShown == null) combatShown = new AnimationLibrary.Pose[combatLast.length];
        AnimationLibrary.Pose from = active && combatFrom[index] != null ? combatFrom[index] : under;
        AnimationLibrary.Pose shown = ClipSequencePlayer.mix(from, active ? attack : combatShown[index] == null ? under : combatShown[index], weight);
        combatLast[index] = shown;
        if (active) {
            combatShown[index] = shown;
            combatShownTick = tick;
        }
        return shown;
    }

    /** How far a transition of the seconds is after the ticks, eased with smoothstep; one of 0 seconds is over at once. */
    private static float eased(float ticks, float seconds) {
        float progress = ticks >= 20.0F * seconds ? 1.0F : Math.clamp(ticks / (20.0F * seconds), 0.0F, 1.0F);
        return progress * progress * (3.0F - 2.0F * progress);
    }

    /**
     * The held item's pose for left_item or right_item (null while nothing owns it) with Better
     * Combat's pose of the bone (rest without a track) mixed over it as poseCombat mixes the parts.
     */
    public ItemPose combatItemPose(String bone, float tick, float partial) {
        ItemPose own = itemPose(bone, partial);
        float weight = combatWeight(tick);
        if (!combat.active() && weight <= 0.0F) return own;
        ItemPose attack = combat.itemPose(bone, tick);
        AnimationLibrary.Pose shown = combatPose(BONES.length + (bone.equals("left_item") ? 0 : 1),
                own == null ? AnimationLibrary.Pose.identity() : new AnimationLibrary.Pose(own.position(), own.rotation(), own.scale()),
                new AnimationLibrary.Pose(attack.position(), attack.rotation(), attack.scale()), tick, weight);
        return new ItemPose(shown.position(), shown.rotation(), shown.scale());
    }

    /**
     * While seated: the riding actions take this tick's use and swing, and the vehicle tilts as the
     * pack's passenger state for it says (no state, no tilt). Getting off drops both.
     */
    private void ride(AbstractClientPlayer player, AnimationLibrary library, ItemSequenceController.Input input, boolean swing) {
        Entity current = player.getVehicle();
        if (vehicle != null && vehicle != current) {
            PassengerRideDynamics.clear(vehicle);
            riding.clear();
        }
        vehicle = current;
        if (current == null) return;
        AnimationLibrary.PassengerAnimation passenger = library.resolvePassenger(current);
        if (passenger == null) PassengerRideDynamics.clear(current);
        else PassengerRideDynamics.update(current, passenger);
        riding.tick(input, library, swing, signals.mining, useRequested, useHand, useStack, useAction);
    }

    /**
     * A use event plays its own type ("use" plays use_item); an interaction with no clip of its own
     * falls back to use_item. A looping clip lasts while the item stays in use.
     */
    private void use(AnimationLibrary library, AbstractClientPlayer player, ItemSequenceController.Input input) {
        String type = useAction.equals("use") ? "use_item" : useAction;
        boolean left = left(player, useHand);
        AnimationLibrary.Clip clip = library.handedClipFor(useStack, type, left).clip();
        if (clip == null && !type.equals("use_item")) {
            type = "use_item";
            clip = library.handedClipFor(useStack, type, left).clip();
        }
        if (clip == null) return;
        gestureHeld = clip.loop() && input.using();
        gestureMirrored = ItemUseController.mirrorFallback(clip, left);
        gesture.play(clip, library.overlaysFor(useStack, type, left, clip), gestureHeld, 0.10F);
    }

    /**
     * A swing with an item that owns no sequence plays the attack clips in turn, once the last one
     * played far enough; a pause of over 30 ticks starts over at the first.
     */
    private void attack(AnimationLibrary library, AbstractClientPlayer player, ItemSequenceController.Input input) {
        boolean left = left(player, InteractionHand.MAIN_HAND);
        var attacks = library.handedClipsFor(input.main(), "attack", left);
        if (attacks.isEmpty() || !gesture.finished() && gesture.progress() < library.retriggerProgress(input.main(), "attack", 50.0F)) return;
        if (input.tick() - lastAttackTick > 30) attackIndex = 0;
        AnimationLibrary.Clip clip = attacks.get(attackIndex++ % attacks.size()).clip();
        lastAttackTick = input.tick();
        gestureHeld = false;
        gestureMirrored = ItemUseController.mirrorFallback(clip, left);
        gesture.play(clip, library.overlaysFor(input.main(), "attack", left, clip), false, 0.10F);
    }

    /** Whether the hand is drawn as the left arm. */
    private static boolean left(AbstractClientPlayer player, InteractionHand hand) {
        return (hand == InteractionHand.MAIN_HAND) == (player.getMainArm() == HumanoidArm.LEFT);
    }

    /** Whether any layer plays on the player. */
    public boolean animating() {
        return sequence.active() || gesture.active() || reaction.active() || shield.ownership("right_arm", 1.0F) > 0.0F
                || shield.ownership("left_arm", 1.0F) > 0.0F || combat.active() || ridingWeight("right_arm", 1.0F) > 0.0F
                || ridingWeight("left_arm", 1.0F) > 0.0F;
    }

    /** How much the layers own the bone, from 0 to 1. */
    public float ownership(String bone, float partial) {
        return Math.max(Math.max(Math.max(sequence.sample(bone, partial).weight(), gestureSample(bone, partial).weight()),
                Math.max(shield.ownership(bone, partial), reaction.sample(bone, partial).weight())), ridingWeight(bone, partial));
    }

    private ClipSequencePlayer.Sample gestureSample(String bone, float partial) {
        return ItemUseController.sample(gesture, bone, partial, gestureMirrored);
    }

    /** Layers the sequence, the gesture, the shield and the hurt reaction over the base pose. */
    private AnimationLibrary.Pose layer(String bone, AnimationLibrary.Pose under, float partial) {
        AnimationLibrary.Pose pose = ClipSequencePlayer.compose(under, sequence.sample(bone, partial),
                sequence.retain(bone, partial, signals.running, !signals.grounded));
        pose = ClipSequencePlayer.compose(pose, gestureSample(bone, partial), 0.0F);
        pose = shield.apply(pose, bone, partial);
        return ClipSequencePlayer.compose(pose, reaction.sample(bone, partial), 1.0F);
    }

    /** Writes the layers onto each part they own, measured from the part's rest pose. */
    public void pose(PlayerModel model, float partial) {
        if (vehicle != null) riding.captureNative(model);
        ModelPart[] parts = parts(model);
        for (int index = 0; index < parts.length; index++) {
            if (ownership(BONES[index], partial) <= 0.0F) continue;
            write(parts[index], layer(BONES[index], read(parts[index]), partial));
        }
    }

    /**
     * Lays the riding actions over the seated pose, which is the pose once every other layer (and
     * a rower's grip on the oars) is on; the arms' vanilla pose was kept before the layers.
     */
    public void poseRiding(PlayerModel model, float partial) {
        if (vehicle == null) return;
        riding.capture(model);
        riding.apply(model, partial);
    }

    /** How much a riding action owns the bone, from 0 to 1. */
    public float ridingWeight(String bone, float partial) {
        return vehicle == null ? 0.0F : riding.ownership(bone, partial);
    }

    /** The held item's animated pose for left_item or right_item, or null while nothing owns it. */
    public ItemPose itemPose(String bone, float partial) {
        if (ownership(bone, partial) <= 0.0F) return null;
        AnimationLibrary.Pose pose = layer(bone, AnimationLibrary.Pose.identity(), partial);
        return new ItemPose(pose.position(), pose.rotation(), pose.scale());
    }

    /** The model's parts in the order of BONES. */
    private static ModelPart[] parts(PlayerModel model) {
        return new ModelPart[] {model.root(), model.body, model.head, model.rightArm, model.leftArm, model.rightLeg, model.leftLeg};
    }

    /**
     * The part's offset from rest in clip units: y is inverted, rotations are in degrees
     * (57.29578 is 180/pi) and scale is a ratio to rest.
     */
    static AnimationLibrary.Pose read(ModelPart part) {
        PartPose rest = part.getInitialPose();
        return new AnimationLibrary.Pose(new Vector3f(part.x - rest.x(), rest.y() - part.y, part.z - rest.z()),
                new Vector3f(part.xRot - rest.xRot(), part.yRot - rest.yRot(), part.zRot - rest.zRot()).mul(57.29578F),
                new Vector3f(part.xScale / rest.xScale(), part.yScale / rest.yScale(), part.zScale / rest.zScale()));
    }

    /** Writes a pose in clip units back as the part's absolute values. */
    static void write(ModelPart part, AnimationLibrary.Pose pose) {
        PartPose rest = part.getInitialPose();
        part.x = rest.x() + pose.position().x;
        part.y = rest.y() - pose.position().y;
        part.z = rest.z() + pose.position().z;
        part.xRot = rest.xRot() + (float) Math.toRadians(pose.rotation().x);
        part.yRot = rest.yRot() + (float) Math.toRadians(pose.rotation().y);
        part.zRot = rest.zRot() + (float) Math.toRadians(pose.rotation().z);
        part.xScale = rest.xScale() * pose.scale().x;
        part.yScale = rest.yScale() * pose.scale().y;
        part.zScale = rest.zScale() * pose.scale().z;
    }
}
