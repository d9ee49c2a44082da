/*
 * Runs a per-player item animation as a phase state machine. Each tick captures the hands, use
 * state and motion into an Input. update then picks which stack and hand own the sequence and
 * which phase plays: equip, idle, charge, hold, release, attack_N, use, cast, reel, fishing or
 * slam. After that the shared ClipSequencePlayer advances by 0.05. Every phase change goes through
 * enter, which resolves one-handed variants, the binding type and the retention and influence
 * settings before playing a clip. Renderers call sample and retain per bone with a partial tick,
 * and these interpolate the values that update smoothed.
 */
package solletro.client.animation;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

final class ItemSequenceController {
    private final ClipSequencePlayer playback = new ClipSequencePlayer();
    /**
     * Copy of the stack that last won selection. It is compared only by item type through
     * isSameItem, so a change in count or data alone does not reset the sequence.
     */
    private ItemStack owner = ItemStack.EMPTY;
    private InteractionHand hand = InteractionHand.MAIN_HAND;
    /**
     * True when the acting hand is drawn as the left arm. It comes from the main arm and the hand,
     * and it is passed to every clip lookup to pick handed variants.
     */
    private boolean left;
    /**
     * False until the first selection and again after clearRiding. The first selection plays no
     * equip clip, so an item already held when tracking starts goes straight to idle.
     */
    private boolean initialized;
    private boolean wasUsing;
    private boolean hookWasPresent;
    private boolean airborne;
    /**
     * True only on the tick where attack entered slam, because update clears it first thing.
     */
    private boolean slamStarted;
    private boolean otherHandOccupied;
    /**
     * Set by a release or an accepted use and cleared by every enter. It lets a running action
     * finish after targeting is lost, and it gates sampling in upper-body mode.
     */
    private boolean confirmedAction;
    private boolean upperBodyOnly;
    private boolean handsOnlyUse;
    private boolean continuousUse;
    private boolean riding;
    /**
     * An empty phase means nothing is chosen yet, and update then enters idle or fishing.
     * bindingType is the settings key for the current phase: "sequence_" plus the settings phase,
     * or the key given for attack fallbacks.
     */
    private String behavior = "", phase = "", bindingType = "";
    /**
     * ownerSlot starts at -1, which never equals a selected slot index, so sameCarrier stays false
     * until the first selection.
     */
    private int attackIndex, lastAttackTick, useTicks, ownerSlot = -1;
    /**
     * Moved 30% of the way toward targetRetain each tick. previousRetain keeps the last value so
     * legacyRetain can interpolate between ticks.
     */
    private float retain = 0.15F;
    private float previousRetain = 0.15F, targetRetain = 0.15F;
    /**
     * NaN means no override for the legs, so legacyRetain derives leg retention from movement
     * instead.
     */
    private float legsRetain = Float.NaN;
    private boolean armsOnlyInfluence;
    private float movementBlend, previousMovementBlend;
    private float movingLegsInfluence = 1.0F, previousLegsInfluence = 1.0F, targetLegsInfluence = 1.0F;
    /**
     * Reset to NaN on every tick and set only while charging. It is applied after playback.tick,
     * so the seek replaces the normal time advance.
     */
    private float requestedChargeTime = Float.NaN;
    private AnimationLibrary.LocomotionInfluence locomotionInfluence;
    /**
     * Bit mask from disable_locomotion_arm_swing: 1 is the left arm, 2 the right arm, 3 both.
     * retain returns 0 for masked arms.
     */
    private int suppressedArms;

    /**
     * Snapshot of everything update reads from the player, so the state machine can also be driven
     * from plain values.
     */
    record Input(ItemStack main, ItemStack off, ItemStack usingStack, InteractionHand usedHand,
            HumanoidArm mainArm, int slot, int tick, int usingTicks, double verticalSpeed,
            boolean grounded, boolean using, boolean local, boolean hookPresent) {
        /**
         * local is true only for the player this client controls. hookPresent is true while the
         * player has a fishing hook out.
         */
        static Input capture(AbstractClientPlayer player) {
            return new Input(player.getMainHandItem(), player.getOffhandItem(), player.getUseItem(),
                    player.getUsedItemHand(), player.getMainArm(), player.getInventory().getSelectedSlot(),
                    player.tickCount, player.getTicksUsingItem(), ClientPlayerMotion.velocity(player).y,
                    player.onGround(), player.isUsingItem(), player == Minecraft.getInstance().player,
                    player.fishing != null);
        }

        ItemStack item(InteractionHand selected) {
            return selected == InteractionHand.MAIN_HAND ? main : off;
        }
    }

    /**
     * An empty stack gives "" without asking the library. A blank behavior means the stack owns no
     * sequence.
     */
    static String behavior(AnimationLibrary library, ItemStack stack) {
        return stack.isEmpty() ? "" : library.stringSetting(stack, "item_sequence", "behavior", "");
    }

    boolean ownsMain(AnimationLibrary library, AbstractClientPlayer player) {
        return !behavior(library, player.getMainHandItem()).isBlank();
    }

    boolean active() { return playback.active(); }

    AnimationLibrary.Clip playingClip() { return playback.clip(); }

    boolean hasClip() { return playback.clip() != null; }

    boolean ownsDirectTrack(String bone) {
        return playback.clip() != null && playback.hasDirectTrack(bone);
    }

    boolean hasLocomotionInfluence() { return locomotionInfluence != null; }

    /**
     * Steps are allowed while nothing plays or while either idle phase runs, but not during any
     * action.
     */
    boolean allowsStationarySteps() {
        return !playback.active() || phase.equals("idle") || phase.equals("idle_one_handed");
    }

    void setHandsOnlyUse(boolean handsOnlyUse) {
        this.handsOnlyUse = handsOnlyUse;
    }

    void setRiding(boolean riding) { this.riding = riding; }

    /**
     * Stops playback but keeps the owner, hand and initialized. The next update then sees an empty
     * phase and re-enters idle without an equip clip.
     */
    void interruptRiding() {
        playback.stop(0.10F);
        phase = "";
        wasUsing = false;
    }

    /**
     * Full reset of selection state. Because initialized becomes false, the next carrier is
     * treated as a first selection and plays no equip.
     */
    void clearRiding() {
        playback.clear();
        phase = "";
        initialized = false;
        hookWasPresent = false;
        wasUsing = false;
        owner = ItemStack.EMPTY;
        ownerSlot = -1;
    }

    /**
     * Also needs the clip to drive root or a leg. During slam it holds only while airborne, so
     * touching ground hands falling back the same tick.
     */
    boolean replacesFalling() {
        boolean fullBodyLimbs = playback.hasDirectTrack("root")
                || playback.hasDirectTrack("right_leg")
                || playback.hasDirectTrack("left_leg");
        return replacesFalling(
                behavior, phase, hand, playback.clip() != null)
                && fullBodyLimbs && (!phase.equals("slam") || airborne);
    }

    boolean slamStarted() { return slamStarted; }

    /**
     * Only a main-hand mace in charge or slam with a clip loaded replaces falling.
     */
    static boolean replacesFalling(String behavior, String phase,
                                   InteractionHand usedHand, boolean hasClip) {
        return hasClip && usedHand == InteractionHand.MAIN_HAND
                && behavior.equals("mace")
                && (phase.equals("charge") || phase.equals("slam"));
    }

    /**
     * Example: airborne, vertical speed -0.3, fall distance 4 and threshold 3 gives true. Once
     * charging, the distance test is skipped, so the charge lasts until the player lands or stops
     * descending.
     */
    static boolean startsMaceCharge(boolean grounded, double verticalSpeed,
                                    double fallDistance, double threshold,
                                    boolean alreadyCharging) {
        return !grounded && verticalSpeed < 0.0 && (alreadyCharging || fallDistance > threshold);
    }

    /**
     * Example: airborne with fall distance 2.0 against the default smash distance 1.5 slams. On
     * the ground it never does.
     */
    static boolean canMaceSmash(boolean grounded, double fallDistance,
                                double smashDistance) {
        return !grounded && fallDistance > smashDistance;
    }

    void tick(AbstractClientPlayer player, AnimationLibrary library, boolean targetable, boolean attackPressed,
              boolean attackGrounded, double attackFallDistance, boolean useRequested, InteractionHand useHand,
              ItemStack useStack, String useAction, boolean reequipped, float movementSpeed, float fallDistance) {
        tick(Input.capture(player), library, targetable, attackPressed, attackGrounded, attackFallDistance,
                useRequested, useHand, useStack, useAction, reequipped, movementSpeed, fallDistance);
    }

    /**
     * The order is needed: the charge request is cleared, then update may set it, then playback
     * advances one 0.05 step, and only then is the seek applied. This way the charge pose follows
     * use ticks rather than elapsed time.
     */
    void tick(Input input, AnimationLibrary library, boolean targetable, boolean attackPressed,
              boolean attackGrounded, double attackFallDistance, boolean useRequested, InteractionHand useHand,
              ItemStack useStack, String useAction, boolean reequipped, float movementSpeed, float fallDistance) {
        requestedChargeTime = Float.NaN;
        update(input, library, targetable, attackPressed, attackGrounded, attackFallDistance, useRequested,
                useHand, useStack, useAction, reequipped, movementSpeed, fallDistance);
        playback.tick(0.05F);
        if (phase.equals("charge") && Float.isFinite(requestedChargeTime)) playback.seek(requestedChargeTime);
    }

    private void update(Input input, AnimationLibrary library, boolean targetable, boolean attackPressed,
                        boolean attackGrounded, double attackFallDistance, boolean useRequested,
                        InteractionHand useHand, ItemStack useStack, String useAction, boolean reequipped,
                        float movementSpeed, float fallDistance) {
        slamStarted = false;
        airborne = !input.grounded();
        upperBodyOnly = !targetable;
        previousMovementBlend = movementBlend;
        // Speed maps linearly from 0.001 to 0.008 onto 0..1, is smoothstepped, and the blend then
        // moves 40% of the gap. Example: speed 0.0045 gives target 0.5, smoothstep 0.5, and the
        // blend moves 0.2 from 0.
        float target = Math.max(0.0F, Math.min(1.0F, (movementSpeed - 0.001F) / 0.007F));
        movementBlend += (target * target * (3.0F - 2.0F * target) - movementBlend) * 0.4F;
        previousLegsInfluence = movingLegsInfluence;
        movingLegsInfluence += (targetLegsInfluence - movingLegsInfluence) * 0.4F;
        previousRetain = retain;
        retain += (targetRetain - retain) * 0.3F;
        boolean hookPresent = input.hookPresent();
        // A use request counts only if the requested stack's behavior supports that action. Such
        // replays act on useHand rather than on the normal carrier selection.
        boolean replayBehavior = useRequested && supportsUse(behavior(library, useStack), useAction);
        // The carrier is unchanged if the slot matches, there was no reequip, and the hand now
        // holds the same item type, nothing, or another bucket-behavior item after a bucket.
        boolean sameCarrier = ownerSlot == input.slot()
                && !reequipped
                && (ItemStack.isSameItem(owner, input.item(hand)) || input.item(hand).isEmpty()
                || (behavior.equals("bucket") && behavior(library, input.item(hand)).equals("bucket")));
        String usingBehavior = behavior(library, input.usingStack());
        continuousUse = handsOnlyUse && input.using()
                && (usingBehavior.equals("bow") || usingBehavior.equals("trident"));
        // Keeps a bow or trident draw from the previous tick alive in hands-only mode even when
        // targeting is off.
        boolean livePose = handsOnlyUse && sameCarrier && wasUsing
                && (behavior.equals("bow") || behavior.equals("trident"));
        // Without targeting or any use that keeps it alive, a confirmed action still playing on
        // the same carrier is left to finish, and anything else stops.
        if (!targetable && !replayBehavior && !continuousUse && !livePose) {
            if (confirmedAction && sameCarrier && !playback.finished()) {
                hookWasPresent = hookPresent;
                return;
            }
            // Keep the remembered behavior until another carrier replaces it.
            playback.stop(0.08F);
            phase = "";
            wasUsing = false;
            hookWasPresent = hookPresent;
            return;
        }
        // True whenever the player is really using a stack that has a behavior, in either hand,
        // unless a replay request takes priority.
        boolean usingSequenceItem = !replayBehavior && input.using()
                && !behavior(library, input.usingStack()).isBlank();
        ItemStack offhand = input.off();
        // The off hand keeps ownership only while its action continues, no attack is pressed and
        // the slot is the same. Its item must also be the same type, empty, or a bucket replaced
        // by a bucket.
        boolean offhandCarries = this.hand == InteractionHand.OFF_HAND
                && !reequipped
                && !attackPressed
                && ownerSlot == input.slot()
            && continuesOffhandAction(phase, wasUsing, playback.finished())
            && (ItemStack.isSameItem(owner, offhand) || offhand.isEmpty()
            || (behavior.equals("bucket")
            && behavior(library, offhand).equals("bucket")));
        // Priority: actual use, then a replay request, then continuing off-hand action, else the
        // main hand.
        InteractionHand newHand = selectHand(usingSequenceItem, input.usedHand(), replayBehavior,
                useHand, offhandCarries);
        boolean previousOccupied = otherHandOccupied;
        // Compared with the previous value below, so handed variants of held phases are refreshed
        // only when the other hand fills or empties.
        otherHandOccupied = !input.item(newHand == InteractionHand.MAIN_HAND
                ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND).isEmpty();
        // Picked in the same priority as the hand. Note that a continuing off-hand action keeps
        // the remembered owner.
        ItemStack targetStack = usingSequenceItem ? input.usingStack() : replayBehavior ? useStack
                : offhandCarries ? owner : input.main();
        String targetBehavior = behavior(library, targetStack);
        // A bucket swapped for a bucket-behavior item in the same hand and slot only updates
        // owner. Idle is re-entered unless a use clip is still running.
        boolean bucketSwap = behavior.equals("bucket") && targetBehavior.equals("bucket")
                && this.hand == newHand && ownerSlot == input.slot() && !reequipped && !replayBehavior;
        // The acting hand emptied mid-action without a new request, such as a last item being used
        // up. The change is ignored so the confirmed clip finishes.
        boolean actingHandEmptied = confirmedAction && !playback.finished()
                && input.item(this.hand).isEmpty()
                && ownerSlot == input.slot() && !reequipped && !useRequested;
        boolean changed = !ItemStack.isSameItem(owner, targetStack) || this.hand != newHand
                || !behavior.equals(targetBehavior);
        if (changed && bucketSwap) {
            owner = targetStack.copy();
            if (!phase.startsWith("use") || playback.finished()) enter(library, "idle", true);
        } else if (changed && !actingHandEmptied) {
            // A first selection sets everything but enters no phase; the empty phase makes update
            // enter idle further down.
            boolean firstSelection = !initialized;
            initialized = true;
            owner = targetStack.copy();
            hand = newHand;
            left = visualLeft(input, hand);
            behavior = targetBehavior;
            ownerSlot = input.slot();
            wasUsing = false;
            attackIndex = 0;
            phase = "";
            if (behavior.isBlank()) {
                playback.stop(0.18F);
            } else if (!firstSelection && !replayBehavior) {
                enter(library, equipPhase(input, library), false);
            }
        } else if (reequipped && !behavior.isBlank() && !replayBehavior) {
            left = visualLeft(input, hand);
            enter(library, equipPhase(input, library), false);
        }
        if (behavior.isBlank()) {
            hookWasPresent = hookPresent;
            return;
        }
        // The main arm switched sides, so the current phase is entered again to pick the mirrored
        // clip. An empty phase becomes idle.
        if (left != visualLeft(input, hand)) {
            left = visualLeft(input, hand);
            enter(library, phase.isBlank() ? "idle" : phase, isLoopPhase(phase));
        }
        if (previousOccupied != otherHandOccupied) {
            refreshHeldHandVariant(library);
        }
        // Charging means a real use in the tracked hand of the same item type, not a replayed
        // request.
        boolean charging = !replayBehavior && input.using() && input.usedHand() == hand
                && ItemStack.isSameItem(owner, input.usingStack());
        if (behavior.equals("bow") || behavior.equals("trident")) {
            if (charging) {
                useTicks = input.usingTicks();
                if (!wasUsing) enter(library, "charge", false);
                if (phase.equals("charge")) {
                    // Example: charge_ticks 20, 10 use ticks and a 1.2 s clip give a seek to 0.6.
                    // At 20 or more ticks the time reaches the clip length and hold starts if a
                    // hold clip exists. max(1, full) avoids dividing by zero.
                    float full = library.numericSetting(owner, "item_sequence", "charge_ticks", 20.0F);
                    if (playback.clip() != null) {
                        requestedChargeTime = playback.clip().length()
                                * Math.min(1.0F, useTicks / Math.max(1.0F, full));
                    }
                    if (playback.clip() != null && requestedChargeTime >= playback.clip().length()
                            && clip(library, "hold") != null) {
                        enter(library, "hold", true);
                    }
                }
            } else if (wasUsing) {
                // Remote players send no release action, so a release is inferred when the draw
                // lasted at least minimum_charge_ticks (default 3). Shorter draws drop back to
                // idle.
                if ((useRequested && "release".equals(useAction))
                        || (!input.local()
                        && useTicks >= library.numericSetting(owner, "item_sequence",
                        "minimum_charge_ticks", 3.0F))) {
                    enter(library, "release", false);
                    confirmedAction = true;
                } else {
                    enter(library, "idle", true);
                }
            } else if (useRequested && "release".equals(useAction)) {
                enter(library, "release", false);
                confirmedAction = true;
            }
            // wasUsing is tracked only for bow and trident, and it is the edge that starts charge
            // and release.
            wasUsing = charging;
        }
        // Attacks drive only main-hand sequences, and never during a draw.
        if (targetable && attackPressed && !replayBehavior && hand == InteractionHand.MAIN_HAND && !charging) {
            attack(library, attackGrounded, attackFallDistance, input.tick());
        }
        // A mace enters charge while descending far enough and returns to idle when that stops;
        // slam and attack phases are never interrupted here.
        if (targetable && hand == InteractionHand.MAIN_HAND && behavior.equals("mace")
                && !phase.equals("slam") && !phase.startsWith("attack")) {
            boolean descent = startsMaceCharge(input.grounded(), input.verticalSpeed(), fallDistance,
                    library.numericSetting(owner, "item_sequence", "charge_height", 3.0F), phase.equals("charge"));
            if (descent && !phase.equals("charge")) enter(library, "charge", false);
            else if (!descent && phase.equals("charge")) enter(library, "idle", true);
        }
        // A replay affects the sequence only when its hand matches the tracked hand.
        boolean replayUsing = replayBehavior && useHand == hand;
        if (replayUsing) use(library, oneHanded(input), useAction);
        // Edges of hook presence drive fishing: the hook appearing casts, and it vanishing reels.
        if (behavior.equals("fishing") && !replayUsing) {
            if (hookPresent && !hookWasPresent && !phase.equals("cast")) enter(library, "cast", false);
            if (!hookPresent && hookWasPresent && !phase.equals("reel")) enter(library, "reel", false);
        }
        // A finished clip falls back to the fishing loop while the hook is out, else to idle.
        // Charge is excluded because it is held by seeking, and idle_one_handed is handled below.
        if (playback.finished() && !charging && !phase.equals("charge") && !phase.equals("idle_one_handed")) {
            if (behavior.equals("fishing") && hookPresent) {
                if (!phase.equals("fishing")) enter(library, "fishing", true);
            } else if (!phase.equals("idle")) enter(library, "idle", true);
        }
        if (phase.isBlank()) enter(library, behavior.equals("fishing") && hookPresent ? "fishing" : "idle", true);
        // Switches between idle and idle_one_handed as the other hand fills or empties, if the
        // one-handed clip exists.
        if (phase.equals("idle") || phase.equals("idle_one_handed")) {
            String idlePhase = oneHanded(input) && clip(library, "idle_one_handed") != null ? "idle_one_handed" : "idle";
            if (!phase.equals(idlePhase)) enter(library, idlePhase, true);
        }
        // Recorded on every path that reaches the end, so hook edges are measured tick to tick.
        hookWasPresent = hookPresent;
    }

    /**
     * A mace smash is checked before ready, so a slam can cut into any phase.
     */
    private void attack(AnimationLibrary library, boolean grounded, double fallDistance, int tick) {
        if (behavior.equals("mace") && canMaceSmash(grounded, fallDistance,
                library.numericSetting(owner, "item_sequence", "smash_distance", 1.5F))) {
            enter(library, "slam", false);
            slamStarted = true;
            return;
        }
        if (!ready(library)) return;
        if (behavior.equals("flint") || behavior.equals("shears")) {
            enter(library, "use", false);
            return;
        }
        // Explicit sequence_attack clips take priority. A throwable with none falls back to its
        // use clip.
        List<AnimationLibrary.HandedAnimation> attacks = library.handedClipsFor(
                owner, "sequence_attack", left, otherHandOccupied);
        if (attacks.isEmpty() && behavior.equals("throwable")) {
            enter(library, "use", false);
            return;
        }
        boolean explicitSequence = !attacks.isEmpty();
        if (!explicitSequence) attacks = library.handedClipsFor(
                owner, "attack", left, otherHandOccupied);
        if (attacks.isEmpty()) return;
        // Example with three clips and hits within 30 ticks of each other: attack_1, attack_2,
        // attack_3, then attack_1 again. A gap of 31 ticks restarts at attack_1.
        if (tick - lastAttackTick > 30) attackIndex = 0;
        int selected = attackIndex++ % attacks.size();
        // Explicit sequences pass null so settings resolve to sequence_attack_N. Fallback clips
        // use the "attack" key, which also marks the influence as arms-only.
        enter(library, "attack_" + (selected + 1), attacks.get(selected).clip(), false,
                Float.POSITIVE_INFINITY, explicitSequence ? null : "attack");
        lastAttackTick = tick;
    }

    /**
     * Only held or looping phases swap variants mid-play. A clip with the same name is left alone.
     */
    private void refreshHeldHandVariant(AnimationLibrary library) {
        if (!phase.equals("charge") && !phase.equals("hold") && !phase.equals("fishing")) return;
        AnimationLibrary.Clip resolved = clip(library, phase);
        if (resolved == null || playback.clip() != null && resolved.name().equals(playback.clip().name())) return;
        float progress = playback.progress();
        boolean accepted = confirmedAction;
        enter(library, phase, isLoopPhase(phase));
        // Progress carries over scaled to the new clip: 0.5 of a 2.0 s clip seeks to 1.0. Hold
        // restarts instead. confirmedAction is restored because enter clears it.
        if (!phase.equals("hold")) playback.seek(progress * resolved.length());
        confirmedAction = accepted;
    }

    private void use(AnimationLibrary library, boolean occupied, String lastAction) {
        if (behavior.equals("fishing")) {
            // Reels when the action says reel, or when a hook was out and the action was not a
            // cast.
            boolean reel = "reel".equals(lastAction) || hookWasPresent && !"cast".equals(lastAction);
            enterAcceptedUse(library, reel ? "reel" : "cast");
        } else if (behavior.equals("flint") || behavior.equals("shears")
                || behavior.equals("bucket") || behavior.equals("throwable")) {
            enterAcceptedUse(library, occupied && clip(library, "use_one_handed") != null
                    ? "use_one_handed" : "use");
        }
    }

    /**
     * Idle, fishing, charge and equip phases can always be interrupted. Other actions must reach
     * the retrigger progress from their binding, which falls back to the item_sequence value.
     */
    private boolean ready(AnimationLibrary library) {
        if (phase.equals("idle") || phase.equals("idle_one_handed") || phase.equals("fishing")
                || phase.equals("charge") || phase.startsWith("equip")) return true;
        // A running action may be retriggered once it has played far enough.
        float fallback = library.retriggerProgress(owner, "item_sequence", 70.0F) * 100.0F;
        return playback.progress() >= library.retriggerProgress(owner, bindingType, fallback);
    }

    static InteractionHand selectHand(boolean usingSequenceItem, InteractionHand usedHand,
                                      boolean replayBehavior, InteractionHand replayHand,
                                      boolean continuesOffhand) {
        if (usingSequenceItem) return usedHand;
        if (replayBehavior) return replayHand;
        return continuesOffhand ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
    }

    /**
     * Bow and trident support only a release replay. Unknown behaviors support none.
     */
    static boolean supportsUse(String behavior, String lastAction) {
        return switch (behavior) {
            case "fishing", "flint", "shears", "bucket", "throwable" -> true;
            case "bow", "trident" -> lastAction.equals("release");
            default -> false;
        };
    }

    /**
     * A charge or hold continues only while use lasts. Release, use, cast, reel and fishing
     * continue until their clip finishes.
     */
    static boolean continuesOffhandAction(String phase, boolean wasUsing, boolean finished) {
        if (wasUsing && (phase.equals("charge") || phase.equals("hold"))) return true;
        return !finished && (phase.equals("release") || phase.startsWith("use")
                || phase.equals("cast") || phase.equals("reel") || phase.equals("fishing"));
    }

    private String equipPhase(Input input, AnimationLibrary library) {
        return oneHanded(input) && clip(library, "equip_one_handed") != null
                ? "equip_one_handed" : "equip";
    }

    /**
     * Computed from the current Input, unlike otherHandOccupied, which is updated once per tick in
     * update.
     */
    private boolean oneHanded(Input input) {
        return !input.item(hand == InteractionHand.MAIN_HAND
                ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND).isEmpty();
    }

    /**
     * Example: a right-handed player acting with the off hand uses the left arm, so the result is
     * true.
     */
    private static boolean visualLeft(Input input, InteractionHand actionHand) {
        HumanoidArm arm = actionHand == InteractionHand.MAIN_HAND
                ? input.mainArm() : input.mainArm().getOpposite();
        return arm == HumanoidArm.LEFT;
    }

    /**
     * Looks up "sequence_" plus the suffix for the current handedness and other-hand state. The
     * clip may be null when none is configured.
     */
    private AnimationLibrary.Clip clip(AnimationLibrary library, String suffix) {
        return library.handedClipFor(owner, "sequence_" + suffix, left, otherHandOccupied).clip();
    }

    private void enter(AnimationLibrary library, String next, boolean loop) {
        enter(library, next, clip(library, next), loop);
    }

    private void enter(AnimationLibrary library, String next, AnimationLibrary.Clip clip,
                       boolean loop) {
        enter(library, next, clip, loop, Float.POSITIVE_INFINITY);
    }

    /**
     * With over_idle above 0.5, action phases play over the idle clip. Idle and equip phases never
     * get an underlay.
     */
    private AnimationLibrary.Clip overIdle(AnimationLibrary library, String next) {
        return !next.startsWith("idle") && !next.startsWith("equip")
                && actionSetting(library, "over_idle", 0.0F) > 0.5F
                ? clip(library, "idle") : null;
    }

    /**
     * The fade is capped at 0.08 s. confirmedAction is set after enter, because enter clears it.
     */
    private void enterAcceptedUse(AnimationLibrary library, String phase) {
        enter(library, phase, clip(library, phase), false, 0.08F);
        confirmedAction = true;
    }

    private void enter(AnimationLibrary library, String next, AnimationLibrary.Clip clip,
                       boolean loop, float maximumFadeSeconds) {
        enter(library, next, clip, loop, maximumFadeSeconds, null);
    }

    private void enter(AnimationLibrary library, String next, AnimationLibrary.Clip clip,
                       boolean loop, float maximumFadeSeconds, String settingsKey) {
        confirmedAction = false;
        // While riding, idle, equip and fishing phases only record the phase and stop playback.
        if (riding && (next.startsWith("idle") || next.startsWith("equip")
                || next.equals("fishing"))) {
            phase = next;
            playback.stop(0.28F);
            return;
        }
        // Attack fallbacks with an explicit settings key skip the one-handed renaming.
        String resolved = settingsKey == null
                ? oneHandedPhase(library, next, otherHandOccupied) : next;
        if (!resolved.equals(next)) {
            next = resolved;
            clip = clip(library, next);
        }
        phase = next;
        bindingType = settingsKey == null
                ? "sequence_" + settingsPhase(library, next) : settingsKey;
        armsOnlyInfluence = settingsKey != null;
        targetRetain = actionSetting(library, "locomotion_retain", 0.15F);
        locomotionInfluence = library.configuredLocomotionInfluence(owner, bindingType);
        // One-handed bindings fall back to the influence of their two-handed binding.
        if (locomotionInfluence == null && bindingType.endsWith("_one_handed")) {
            locomotionInfluence = library.configuredLocomotionInfluence(owner,
                    bindingType.substring(0, bindingType.length() - "_one_handed".length()));
        }
        // The last fallback is the item-wide item_sequence influence, and it may still be null, in
        // which case retain uses legacyRetain.
        if (locomotionInfluence == null) {
            locomotionInfluence = library.configuredLocomotionInfluence(owner, "item_sequence");
        }
        suppressedArms = (int) actionSetting(library, "disable_locomotion_arm_swing", 0.0F);
        legsRetain = actionSetting(library, "legs_locomotion_retain", Float.NaN);
        targetLegsInfluence = Math.max(0.0F, Math.min(1.0F,
                actionSetting(library, "moving_legs_influence", 1.0F)));
        // Looping happens only when asked for and the clip itself loops. The fade is the smaller
        // of the cap and transition_seconds (default 0.16). Base-pose retention from the binding
        // is layered over the item-wide one.
        playback.play(clip, library.overlaysFor(owner, bindingType, left),
                loop && clip != null && clip.loop(),
                Math.min(maximumFadeSeconds,
                        actionSetting(library, "transition_seconds", 0.16F)),
                next.equals("hold"), library.basePoseRetention(owner, bindingType)
                        .over(library.basePoseRetention(owner, "item_sequence")), left,
                overIdle(library, next));
        if (actionSetting(library, "start_at_end", 0.0F) > 0.5F) {
            playback.holdLastFrame();
        }
    }

    /**
     * Only use, equip, idle and attack phases are renamed, and only when a one-handed clip exists.
     */
    private String oneHandedPhase(AnimationLibrary library, String next, boolean occupied) {
        if (!occupied || next.endsWith("_one_handed")) return next;
        if (!next.equals("use") && !next.equals("equip") && !next.equals("idle")
                && !next.startsWith("attack")) return next;
        String candidate = next + "_one_handed";
        return clip(library, candidate) == null ? next : candidate;
    }

    /**
     * Settings cascade, each level being the fallback of the next. For sequence_use_one_handed the
     * lookups are item_sequence, then sequence_use, then sequence_use_one_handed.
     */
    private float actionSetting(AnimationLibrary library, String name, float fallback) {
        float action = library.numericSetting(owner, "item_sequence", name, fallback);
        if (bindingType.endsWith("_one_handed")) {
            String base = bindingType.substring(0, bindingType.length() - "_one_handed".length());
            action = library.numericSetting(owner, base, name, action);
        }
        return library.numericSetting(owner, bindingType, name, action);
    }

    /**
     * Unlike oneHandedPhase, any phase can get a one-handed settings key. A charge with a
     * charge_one_handed clip keeps the phase "charge" but reads sequence_charge_one_handed
     * settings.
     */
    private String settingsPhase(AnimationLibrary library, String next) {
        if (!otherHandOccupied || next.endsWith("_one_handed")) return next;
        String candidate = next + "_one_handed";
        return clip(library, candidate) == null ? next : candidate;
    }

    private static boolean isLoopPhase(String phase) {
        return phase.equals("idle") || phase.equals("idle_one_handed") || phase.equals("hold")
                || phase.equals("fishing");
    }

    /**
     * While riding, root and legs are never sampled, and arms only where the clip has a direct
     * track.
     */
    ClipSequencePlayer.Sample sample(String bone, float partialTick) {
        if (riding && (bone.equals("root") || bone.endsWith("_leg")
                || bone.endsWith("_arm") && !playback.hasDirectTrack(bone))) {
            return ClipSequencePlayer.Sample.empty();
        }
        // Hands-only use animates only arm and item bones.
        if (handsOnlyUse && !bone.endsWith("_arm") && !bone.endsWith("_item")) {
            return ClipSequencePlayer.Sample.empty();
        }
        // In upper-body mode root and legs are never sampled, and nothing is
        // sampled until an action is confirmed or use is continuous.
        if (upperBodyOnly && (!confirmedAction && !continuousUse
                || bone.equals("root") || bone.equals("left_leg")
                || bone.equals("right_leg"))) {
            return ClipSequencePlayer.Sample.empty();
        }
        float movement = previousMovementBlend
                + (movementBlend - previousMovementBlend) * partialTick;
        float legs = previousLegsInfluence
                + (movingLegsInfluence - previousLegsInfluence) * partialTick;
        return withMovingLegs(playback.sample(bone, partialTick), bone, movement, legs);
    }

    /**
     * Only leg weights change. Example: full movement and legs influence 0.25 scale the weight to
     * 0.25. Standing still leaves it unchanged.
     */
    static ClipSequencePlayer.Sample withMovingLegs(
            ClipSequencePlayer.Sample sample, String bone,
            float movementBlend, float legsInfluence) {
        if (!bone.equals("left_leg") && !bone.equals("right_leg")) return sample;
        return sample.withWeight(sample.weight() * (1.0F - movementBlend * (1.0F - legsInfluence)));
    }

    float retain(String bone, float partialTick) {
        return retain(bone, partialTick, false, false);
    }

    /**
     * Suppressed arms return 0. A configured influence covers arms always and other bones unless
     * it is arms-only, and a hand-only influence covers only the acting arm. Everything else uses
     * legacyRetain.
     */
    float retain(String bone, float partialTick, boolean controlledMove, boolean falling) {
        int armMask = bone.equals("left_arm") ? 1 : bone.equals("right_arm") ? 2 : 0;
        if ((suppressedArms & armMask) != 0) return 0.0F;
        if (locomotionInfluence != null && (armMask != 0 || !armsOnlyInfluence)
                && (!locomotionInfluence.handOnly() || (left ? armMask == 1 : armMask == 2))) {
            return locomotionInfluence.select(controlledMove, falling);
        }
        return legacyRetain(bone, partialTick);
    }

    /**
     * Non-leg bones get the interpolated retain clamped to 0..1. Legs use the override if it is
     * finite, else they rise toward 1 with movement: base 0.15 at movement 0.5 gives 0.575.
     */
    private float legacyRetain(String bone, float partialTick) {
        float base = Math.max(0.0F, Math.min(1.0F, previousRetain
                + (retain - previousRetain) * partialTick));
        if (!bone.equals("left_leg") && !bone.equals("right_leg")) return base;
        if (Float.isFinite(legsRetain)) return Math.max(0.0F, Math.min(1.0F, legsRetain));
        float movement = previousMovementBlend
                + (movementBlend - previousMovementBlend) * partialTick;
        return base + (1.0F - base) * movement;
    }

    /**
     * Stops playback and advances it one 0.05 step at once. The empty phase makes the next update
     * re-enter idle.
     */
    void suspend() {
        playback.stop(0.18F);
        playback.tick(0.05F);
        phase = "";
        wasUsing = false;
    }
}
