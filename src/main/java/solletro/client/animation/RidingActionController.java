/*
 * Animates a seated rider's upper body, layering a gesture player over an item sequence that runs
 * in riding mode. Each tick, tick decides which of the two owns each action: the sequence handles
 * items with a behaviour, and the gesture plays use, mining, interact and attack clips. When a
 * held use finds no clip, the arms are handed back to the vanilla pose through weights that ramp
 * in and out. During rendering, capture must store the seated model pose and captureNative the
 * vanilla arm pose before apply runs, because apply measures every offset from those stored poses.
 * Root and leg bones are never touched.
 */
package solletro.client.animation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;

import org.joml.Quaternionf;
import org.joml.Vector3f;

final class RidingActionController {
    private final ItemSequenceController sequence = new ItemSequenceController();
    private final ClipSequencePlayer gesture = new ClipSequencePlayer();
    /**
     * Seated poses stored by capture; apply uses them as the origin for clip offsets and leaves a
     * bone alone while it has no entry.
     */
    private final Map<String, PartPose> seated = new HashMap<>();
    /**
     * Vanilla arm poses, written only while that arm's native flag is set; entries stay until
     * clear.
     */
    private final Map<String, PartPose> nativePoses = new HashMap<>();
    /**
     * Name of the held, looping use or mining gesture, or empty; one-shot interact and attack
     * gestures never set it.
     */
    private String heldType = "";
    private boolean heldLeft;
    private boolean heldNative;
    private boolean nativeLeft;
    private boolean nativeRight;
    private boolean gestureMirrored;
    /**
     * Weights from 0 to 1 that blend an arm toward its vanilla pose; the previous values let
     * rendering interpolate within a tick.
     */
    private float leftNative;
    private float previousLeftNative;
    private float rightNative;
    private float previousRightNative;
    /**
     * Index into the attack clips, cycled on each hit and reset after a pause.
     */
    private int attackIndex;
    private int lastAttackTick;

    RidingActionController() { this.sequence.setRiding(true); }

    void tick(ItemSequenceController.Input input, AnimationLibrary library, boolean swing,
              boolean breaking, boolean interact, InteractionHand usedHand, ItemStack usedStack, String button) {
        boolean left = input.mainArm() == HumanoidArm.LEFT;
        // True when the main-hand item has a sequence behaviour, so swings and block breaking
        // belong to the sequence.
        boolean armBase = !ItemSequenceController.behavior(library, input.main()).isBlank();
        // An interaction belongs to the sequence only if it came from a button other than plain
        // "interact" and the used item's behaviour supports that button.
        boolean own = interact && !button.equals("interact") && ItemSequenceController.supportsUse(ItemSequenceController.behavior(library, usedStack), button);
        boolean useBase = input.using() && !ItemSequenceController.behavior(library, input.usingStack()).isBlank();
        // Any action the sequence will not handle interrupts its riding playback so the gesture
        // can take over.
        if (interact && !own && !input.using() || swing && !armBase || breaking && !armBase || input.using() && !useBase) this.sequence.interruptRiding();
        // Any action the sequence does handle fades the gesture out in 0.10 and drops the held
        // use, so the two never fight over the arms.
        if (own || swing && armBase && !input.using() || useBase) { this.gesture.stop(0.10F); this.heldType = ""; this.heldNative = false; }
        // Every field of the input is copied except the ninth and tenth, which are fixed at 0.0
        // and true.
        ItemSequenceController.Input sequenceInput = new ItemSequenceController.Input(
                input.main(), input.off(), input.usingStack(), input.usedHand(), input.mainArm(), input.slot(),
                input.tick(), input.usingTicks(), 0.0D, true, input.using(), input.local(), input.hookPresent());
        this.sequence.tick(sequenceInput, library, true, swing && !input.using(), true, 0.0D,
                interact && !button.equals("interact"), usedHand, usedStack, button, false, 0.0F, 0.0F);
        String wanted = "";
        // Picks the arm on the using hand's side; for example, a left-main-arm rider using the off
        // hand gets the right arm (false).
        boolean wantedLeft = input.usedHand() == InteractionHand.MAIN_HAND ? left : !left;
        // A use gesture is chosen only when the used item has no behaviour or the sequence
        // produced no clip for it.
        if (input.using() && (ItemSequenceController.behavior(library, input.usingStack()).isBlank() || !this.sequence.hasClip())) {
            wanted = ItemUseController.handles(library, input.usingStack(), wantedLeft) ? "use_item" : switch (input.usingStack().getUseAnimation()) {
                case EAT -> "eating";
                case DRINK -> "drinking";
                case BOW -> "sequence_charge";
                case CROSSBOW -> "crossbow_charge";
                case SPEAR -> "spear_charge";
                case TRIDENT -> "trident_charge";
                case BLOCK -> "shield_pose";
                case SPYGLASS -> "spyglass_use";
                default -> "useitem";
            };
            // Once the crossbow charge clip has played out, hold the idle variant
            if (wanted.equals("crossbow_charge") && this.heldType.equals(wanted) && this.gesture.finished()) wanted = "crossbow_charge_idle";
            else if (wanted.equals("crossbow_charge") && this.heldType.equals("crossbow_charge_idle")) wanted = this.heldType;
            // The gesture is triggered only when the type or the arm changes, so a looping clip is
            // not restarted every tick.
            if (!wanted.equals(this.heldType) || wantedLeft != this.heldLeft) this.trigger(library, input.usingStack(), wanted, wantedLeft, true);
        } else if (breaking && !armBase && !input.using()) {
            wanted = "mining";
            if (!this.heldType.equals(wanted) || left != this.heldLeft) this.trigger(library, input.main(), wanted, left, true);
        }
        // With nothing wanted, a held gesture fades out over the slower 0.28.
        if (wanted.isEmpty() && !this.heldType.isEmpty()) { this.gesture.stop(0.28F); this.heldType = ""; this.heldNative = false; }
        // Bows and crossbows are two-handed, so both arms follow the vanilla pose
        boolean bow = input.usingStack().getUseAnimation() == ItemUseAnimation.BOW || input.usingStack().getUseAnimation() == ItemUseAnimation.CROSSBOW;
        // An arm goes native only when trigger found no clip for the held use and the item is
        // still in use.
        this.nativeLeft = this.heldNative && input.using() && (wantedLeft || bow);
        this.nativeRight = this.heldNative && input.using() && (!wantedLeft || bow);
        // The old weights are saved before they are stepped, so nativeWeight can interpolate
        // between ticks.
        this.previousLeftNative = this.leftNative;
        this.previousRightNative = this.rightNative;
        this.leftNative = approach(this.leftNative, this.nativeLeft);
        this.rightNative = approach(this.rightNative, this.nativeRight);
        // Interactions play as one-shots (requireUse false), so heldType stays empty and the arms
        // never go native.
        if (interact && !own && !input.using()) {
            boolean triggerLeft = usedHand == InteractionHand.MAIN_HAND ? left : !left;
            this.trigger(library, usedStack, button.equals("interact") ? "interact" : "useitem", triggerLeft, false);
        } else if (swing && !armBase && !breaking && !input.using()) {
            String attack = input.main().getUseAnimation() == ItemUseAnimation.SPEAR ? "spear_attack" : "attack";
            List<AnimationLibrary.HandedAnimation> handed = library.handedClipsFor(input.main(), attack, left);
            // A new hit starts only after the current gesture ends or passes the library's
            // retrigger progress, which falls back to 50.0.
            if (!handed.isEmpty() && (this.gesture.finished() || this.gesture.progress() >= library.retriggerProgress(input.main(), attack, 50.0F))) {
                // Restart the attack combo after a pause
                if (input.tick() - this.lastAttackTick > 30) this.attackIndex = 0;
                // The modulo cycles through the clips; with three clips, hits play 0, 1, 2, 0.
                AnimationLibrary.Clip clip = handed.get(this.attackIndex++ % handed.size()).clip();
                this.gestureMirrored = false;
                this.gesture.play(clip, library.overlaysFor(input.main(), attack, left), false, 0.10F);
                this.lastAttackTick = input.tick();
            }
        }
        // A finished one-shot gesture is faded out so it does not hang on its last frame.
        if (wanted.isEmpty() && this.gesture.finished()) this.gesture.stop(0.28F);
        this.gesture.tick(0.05F);
    }

    /**
     * Looks up a clip through a fallback chain: "useitem" as a held use needs an explicit item
     * binding; "interact" falls back to the "useitem" clip; a one-shot interact or useitem with
     * nothing found uses the empty-hand "attack" clip. A held use that ends with no clip sets
     * heldNative, which gives the arms to the vanilla pose. The clip loops only when it is held
     * and the clip itself loops.
     */
    void trigger(AnimationLibrary library, ItemStack stack, String type, boolean left, boolean requireUse) {
        AnimationLibrary.Clip clip = library.handedClipFor(stack, type, left).clip();
        if (requireUse && type.equals("useitem") && !library.hasItemBinding(stack, type)) clip = null;
        if (clip == null && type.equals("interact")) clip = library.handedClipFor(stack, "useitem", left).clip();
        if (clip == null && !requireUse && (type.equals("interact") || type.equals("useitem"))) clip = library.handedClipFor(ItemStack.EMPTY, "attack", left).clip();
        this.heldType = requireUse ? type : "";
        this.heldLeft = left;
        this.heldNative = requireUse && clip == null;
        this.gestureMirrored = requireUse && ItemAnimationBindings.normalize(type).equals("useitem") && ItemUseController.mirrorFallback(clip, left);
        if (clip != null) this.gesture.play(clip, library.overlaysFor(stack, type, left), requireUse && clip.loop(), 0.10F);
        else this.gesture.stop(0.28F);
    }

    // Fast blend in, slower blend out
    private static float approach(float value, boolean target) {
        // Stepping up by 0.5 reaches full weight in two ticks; stepping down by 0.17857143 takes
        // six ticks to drop from 1 to 0.
        return target ? Math.min(1.0F, value + 0.5F) : Math.max(0.0F, value - 0.17857143F);
    }

    /**
     * Gives the native weight only for arm bones, interpolated across the tick and then
     * smoothstepped; for example, 0.25 becomes 0.0625 × 2.5 = 0.15625.
     */
    private float nativeWeight(String bone, float partial) {
        if (!bone.endsWith("_arm")) return 0.0F;
        float value = bone.equals("left_arm") ? Mth.lerp(partial, this.previousLeftNative, this.leftNative) : Mth.lerp(partial, this.previousRightNative, this.rightNative);
        // Smoothstep easing
        return value * value * (3.0F - 2.0F * value);
    }

    /**
     * Returns whichever is stronger for the bone: the vanilla hand-back or the clip blend.
     */
    float ownership(String bone, float partial) {
        return Math.max(this.nativeWeight(bone, partial), this.sample(bone, partial).weight());
    }

    void captureNative(PlayerModel model) {
        if (this.nativeLeft) this.nativePoses.put("left_arm", model.leftArm.storePose());
        if (this.nativeRight) this.nativePoses.put("right_arm", model.rightArm.storePose());
    }

    /**
     * Blends the gesture over the sequence with an "over" rule. An arm takes the gesture only
     * where the clip has its own track for that bone, possibly mirrored. With a base of 1 and an
     * overlay of 0.4, the total is 0.6 + 0.4 = 1 and the mix fraction is 0.4.
     */
    ClipSequencePlayer.Sample sample(String bone, float partial) {
        if (bone.equals("root") || bone.endsWith("_leg")) return ClipSequencePlayer.Sample.empty();
        ClipSequencePlayer.Sample base = this.sequence.sample(bone, partial);
        ClipSequencePlayer.Sample overlay = bone.endsWith("_arm") && !this.gesture.hasDirectTrack(ItemUseController.sampledBone(bone, this.gestureMirrored))
                ? ClipSequencePlayer.Sample.empty()
                : ItemUseController.sample(this.gesture, bone, partial, this.gestureMirrored);
        float total = base.weight() * (1.0F - overlay.weight()) + overlay.weight();
        // An item bone with no weight of its own returns an identity pose carrying its arm's
        // weight ("left_item" reads "left_arm"), so the held item follows the arm.
        if (total < 0.00001F) return bone.endsWith("_item")
                ? new ClipSequencePlayer.Sample(AnimationLibrary.Pose.identity(), this.sample(bone.replace("_item", "_arm"), partial).weight())
                : ClipSequencePlayer.Sample.empty();
        return new ClipSequencePlayer.Sample(ClipSequencePlayer.mix(base.pose(), overlay.pose(), overlay.weight() / total), total);
    }

    void capture(PlayerModel model) {
        this.seated.put("body", model.body.storePose());
        this.seated.put("head", model.head.storePose());
        this.seated.put("left_arm", model.leftArm.storePose());
        this.seated.put("right_arm", model.rightArm.storePose());
    }

    void apply(PlayerModel model, float partial) {
        this.apply(model.body, "body", partial);
        this.apply(model.head, "head", partial);
        this.apply(model.leftArm, "left_arm", partial);
        this.apply(model.rightArm, "right_arm", partial);
    }

    /**
     * Blends the vanilla arm pose in first, then the clip pose on top. Both blends slerp
     * quaternions rather than lerping Euler angles.
     */
    private void apply(ModelPart part, String bone, float partial) {
        ClipSequencePlayer.Sample sample = this.sample(bone, partial);
        PartPose origin = this.seated.get(bone);
        float weight = Mth.clamp(sample.weight(), 0.0F, 1.0F);
        PartPose nativeOrigin = this.nativePoses.get(bone);
        float nativeWeight = this.nativeWeight(bone, partial);
        if (origin != null && nativeOrigin != null && nativeWeight > 0.00001F) {
            PartPose rest = part.getInitialPose();
            // The native target is the vanilla offset from rest (nativeOrigin − rest) added to the
            // seated origin.
            part.x = Mth.lerp(nativeWeight, part.x, nativeOrigin.x() + origin.x() - rest.x());
            part.y = Mth.lerp(nativeWeight, part.y, nativeOrigin.y() + origin.y() - rest.y());
            part.z = Mth.lerp(nativeWeight, part.z, nativeOrigin.z() + origin.z() - rest.z());
            Vector3f nativeRotation = new Quaternionf().rotationZYX(part.zRot, part.yRot, part.xRot)
                    .slerp(new Quaternionf().rotationZYX(nativeOrigin.zRot(), nativeOrigin.yRot(), nativeOrigin.xRot()), nativeWeight)
                    .getEulerAnglesZYX(new Vector3f());
            part.xRot = nativeRotation.x;
            part.yRot = nativeRotation.y;
            part.zRot = nativeRotation.z;
            part.xScale = Mth.lerp(nativeWeight, part.xScale, nativeOrigin.xScale());
            part.yScale = Mth.lerp(nativeWeight, part.yScale, nativeOrigin.yScale());
            part.zScale = Mth.lerp(nativeWeight, part.zScale, nativeOrigin.zScale());
        }
        // Nothing more is done for a bone that was never captured or has no clip weight.
        if (origin == null || weight <= 0.00001F) return;
        AnimationLibrary.Pose pose = sample.pose();
        part.x = Mth.lerp(weight, part.x, origin.x() + pose.position().x);
        // The clip's y position is subtracted rather than added.
        part.y = Mth.lerp(weight, part.y, origin.y() - pose.position().y);
        part.z = Mth.lerp(weight, part.z, origin.z() + pose.position().z);
        // Clip rotations are in degrees and are converted before the ZYX quaternion is built.
        Quaternionf desired = new Quaternionf().rotationZYX(pose.rotation().z * Mth.DEG_TO_RAD, pose.rotation().y * Mth.DEG_TO_RAD, pose.rotation().x * Mth.DEG_TO_RAD);
        // Arms take the clip rotation as absolute; other bones apply it on top of the seated pose
        if (!bone.endsWith("_arm")) desired = new Quaternionf().rotationZYX(origin.zRot(), origin.yRot(), origin.xRot()).mul(desired);
        Vector3f rotation = new Quaternionf().rotationZYX(part.zRot, part.yRot, part.xRot).slerp(desired, weight)
                .getEulerAnglesZYX(new Vector3f());
        part.xRot = rotation.x;
        part.yRot = rotation.y;
        part.zRot = rotation.z;
        part.xScale = Mth.lerp(weight, part.xScale, origin.xScale() * pose.scale().x);
        part.yScale = Mth.lerp(weight, part.yScale, origin.yScale() * pose.scale().y);
        part.zScale = Mth.lerp(weight, part.zScale, origin.zScale() * pose.scale().z);
    }

    void clear() {
        this.sequence.clearRiding();
        this.gesture.clear();
        this.seated.clear();
        this.nativePoses.clear();
        this.heldType = "";
        this.nativeRight = this.nativeLeft = this.heldNative = false;
        this.previousRightNative = this.rightNative = this.previousLeftNative = this.leftNative = 0.0F;
    }
}
