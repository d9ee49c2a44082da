/*
 * The per-player controller's base layer: the pack's locomotion clips under the item layers, with
 * the ambient layer over them. tick reads the motion (MotionReader), evaluates the pack's
 * variables, starts the one-shot transitions this tick's events call for (jump, landing, run start
 * and stop, crouching), picks the state's clip from the signals and cross-fades to it through
 * ClipPoseBlend, drives its clock by stride, climb or time under the pack's timer, and keeps the
 * turn in place going while the player stands. pose gives a bone's base pose over the vanilla one,
 * in clip units; bones no clip of the layer animated keep the vanilla pose.
 */
package solletro.client.animation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import solletro.client.compat.PoseDriverActivity;

final class LocomotionLayer {
    private static final float TICK = 0.05F;
    /** Key prefixes and the binding type whose settings, timer and blending a key reads. */
    private static final String[][] TYPES = {{"walk_", "walking"}, {"sidestep_", "walking"}, {"run_stop", "runstop"},
            {"run_", "walking"}, {"crawl_", "crawling"}, {"climb", "climbing"}, {"swimming", "swimming"}, {"elytra", "elytra"},
            {"falling", "falling"}, {"flight_landing", "landing"}, {"landing", "landing"}, {"jump", "jump"},
            {"water_dive", "water_dive"}, {"lava_dive", "lava_dive"}, {"crouch", "crouch"}};
    private final MotionReader reader = new MotionReader();
    private final ClipPoseBlend blend = new ClipPoseBlend();
    /** The transitions the pack marks additive, added over the state's clip. */
    private final ClipSequencePlayer accent = new ClipSequencePlayer();
    private final CameraTurnInPlace turn = new CameraTurnInPlace();
    private final AmbientLayer ambient = new AmbientLayer();
    private final PoseDriverActivity poseDriver = new PoseDriverActivity();
    /** The bones a clip of the layer animated since the last reload. */
    private final Set<String> owned = new HashSet<>();
    private final Map<String, Float> values = new HashMap<>();
    private final Map<String, AnimationExpression.Expression> expressions = new HashMap<>();
    private final Random random = new Random();
    private String key = "";
    private AnimationLibrary.Clip clip;
    private ItemAnimationBindings.LocomotionBinding binding;
    /** The key is a one-shot that plays out before the state's clip comes back. */
    private boolean transition;
    private boolean reversed;
    private float time;
    private float previousTime;
    private float stateSeconds;
    private float factor = 1.0F;
    private float previousFactor = 1.0F;
    private String jumpKey = "";
    private String contactKey;
    private float airHold = Float.POSITIVE_INFINITY;
    private int jumps;
    private float rareRun;
    private float bank;
    private float previousBank;
    private boolean driven;
    /** Whether the turn in place ran this tick, and the body yaw it kept this tick (NaN before the first) and the last. */
    private boolean turning;
    private float bodyYaw = Float.NaN;
    private float previousBodyYaw;
    /** The arm the vanilla attack swing moves while it swings, else null. */
    private String swingingArm;

    void tick(AbstractClientPlayer player, AnimationLibrary library, MotionSignals signals, Vec3 velocity, ItemSequenceController sequence) {
        float speed = (float) velocity.horizontalDistance();
        reader.read(player, library, signals, velocity);
        evaluate(library, signals, speed);
        ambient.tick(player, library, signals);
        boolean changed = events(library, signals, sequence);
        String next = choose(library, signals, sequence);
        changed |= !next.equals(key);
        play(library, next);
        advance(library, signals, speed);
        turn(player, library, signals, sequence);
        if (accent.finished()) accent.stop(0.15F);
        accent.tick(TICK);
        swingingArm = NativeSwing.ticks(player) > 0 || player.swinging ? player.getMainArm() == HumanoidArm.LEFT ? "left_arm" : "right_arm" : null;
        previousBank = bank;
        bank = signals.elytraBank * setting(library, "elytra", "bank_degrees", 20.0F);
        if (bank != 0.0F) owned.add("root");
        driven = poseDriver.update(player, changed);
    }

    /** Whether ParCool plays a parkour action on the player, which the layers then leave alone. */
    boolean driven() {
        return driven;
    }

    /** The motion and the pack's variables, by the names the expressions read. */
    private void evaluate(AnimationLibrary library, MotionSignals signals, float speed) {
        values.clear();
        values.put("speed", speed);
        values.put("moving", signals.moving ? 1.0F : 0.0F);
        values.put("grounded", signals.grounded ? 1.0F : 0.0F);
        values.put("running", signals.running ? 1.0F : 0.0F);
        values.put("crouching", signals.crouching ? 1.0F : 0.0F);
        values.put("swimming", signals.surfaceSwimming || signals.submergedSwimming ? 1.0F : 0.0F);
        values.put("fall_distance", signals.fallDistance);
        values.put("sprint_elapsed", signals.runSeconds);
        values.put("rare_run", rareRun);
        values.put("still_seconds", signals.stillSeconds);
        values.put("walk_forward", signals.walkForward);
        values.put("walk_left", signals.walkLeft);
        values.put("state_seconds", stateSeconds);
        for (ItemAnimationBindings.VariableBinding variable : library.variables()) {
            float value = variable.expression().evaluate(values);
            values.put(variable.name(), variable.bool() ? value != 0.0F ? 1.0F : 0.0F : value);
        }
    }

    private float evaluate(String source) {
        return expressions.computeIfAbsent(source, text -> {
            AnimationExpression.Expression compiled = AnimationExpression.compile(text, "locomotion binding");
            return compiled == null ? ignored -> 0.0F : compiled;
        }).evaluate(values);
    }

    /**
     * Starts the transition of this tick's event, if any. Over an item action (past its idle) they
     * play only when the action says how much locomotion it keeps.
     */
    private boolean events(AnimationLibrary library, MotionSignals signals, ItemSequenceController sequence) {
        int now = signals.tick;
        if (signals.runStarted == now) rareRun = random.nextFloat() < setting(library, "run", "chance", 0.0F) ? 1.0F : 0.0F;
        if (!sequence.allowsStationarySteps() && !sequence.hasLocomotionInfluence()) return false;
        if (signals.jumped == now) return jump(library, signals);
        String next = null;
        if (signals.landed == now && !key.equals(contactKey)) next = landing(library, signals);
        else if (signals.runStarted == now) next = "run_start";
        else if (signals.runStopped == now) next = first(library, signals.moving ? "run_stop_walk" : "run_stop_idle", "run_stop_legacy");
        else if (signals.crouched == now) next = "crouch_enter";
        else if (signals.stoodUp == now) next = "crouch_exit";
        if (key.equals(jumpKey) && contactKey != null && !signals.grounded
                && MovementTuning.earlyJumpLanding(reader.secondsToGround, setting(library, "jump", "landing_before_seconds", 0.1F),
                library.locomotionClip(contactKey).length())) {
            next = contactKey;
        }
        return next != null && startTransition(library, next);
    }

    /** The launch clip of the first jump family bound for this motion, feet taking turns. */
    private boolean jump(AnimationLibrary library, MotionSignals signals) {
        String side = jumps++ % 2 == 0 ? "left" : "right";
        List<String> families = new ArrayList<>(MovementTuning.jumpFamilies(signals.jumpMoving, signals.running));
        families.add("jump_");
        for (String family : families) {
            AnimationLibrary.Clip launch = library.locomotionClip(family + side);
            if (launch == null) continue;
            contactKey = MovementTuning.jumpContact(name -> library.locomotionClip(name) == null ? null : name, family);
            airHold = contactKey == null ? Float.POSITIVE_INFINITY : MovementTuning.jumpAirHold(launch, library.locomotionClip(contactKey), launch.length());
            jumpKey = family + side;
            return startTransition(library, jumpKey);
        }
        return false;
    }

    /** A jump lands on its contact clip; a fall on the clip of its weight; creative flight on its own. */
    private String landing(AnimationLibrary library, MotionSignals signals) {
        if (reader.landingFromFlight && library.locomotionClip("flight_landing") != null) return "flight_landing";
        if (key.equals(jumpKey) && contactKey != null) return contactKey;
        if (reader.landingFall < 1.0F) return null;
        return first(library, switch (signals.landingWeight) {
            case MotionSignals.HEAVY -> "landing_heavy";
            case MotionSignals.MEDIUM -> "landing_medium";
            default -> "landing_light";
        }, "landing");
    }

    private boolean startTransition(AnimationLibrary library, String next) {
        AnimationLibrary.Clip transitionClip = library.locomotionClip(next);
        if (transitionClip == null) return false;
        owned.addAll(transitionClip.bones().keySet());
        if (setting(library, type(next), "additive", 0.0F) > 0.5F) {
            accent.play(transitionClip, List.of(), false, 0.08F);
            return true;
        }
        binding = null;
        transition = true;
        start(library, next, transitionClip, 0.0F, false);
        return true;
    }

    /** The state's key: special movement first, then a transition playing, then falls, then the ground. */
    private String choose(AnimationLibrary library, MotionSignals signals, ItemSequenceController sequence) {
        if (signals.elytra) {
            return first(library, signals.elytraSpeed > setting(library, "elytra", "high_speed_threshold", 1.5F) ? "elytra_high_speed" : "elytra_normal", "elytra_normal");
        }
        if (signals.creativeFlight) return first(library, signals.fastFlight ? "creative_flight_fast" : "creative_flight", "creative_flight");
        if (signals.climbing) return first(library, signals.climbDirection < 0 ? "climb_down" : "climb_up", "climbing");
        if ((signals.surfaceSwimming || signals.submergedSwimming) && !(signals.shallowWater && signals.grounded)) {
            String swim = first(library, signals.surfaceSwimming ? "swimming_surface" : signals.swimVertical != 0 ? "swimming_vertical" : "swimming_underwater", "swimming_underwater");
            if (library.locomotionClip(swim) != null) return swim;
        }
        if (signals.crawling) return direction(library, signals, "crawl_forward", "crawl_backward", "crawl_left", "crawl_right");
        if (!signals.grounded && !sequence.replacesFalling() && signals.fallDistance >= setting(library, "falling", "trigger_distance", 2.0F)) {
            if (signals.waterBelow && library.locomotionClip("water_dive_air") != null) return "water_dive_air";
            if (signals.lavaBelow && library.locomotionClip("lava_dive_pose") != null) return "lava_dive_pose";
            return first(library, signals.fallWeight >= MotionSignals.FREE_FALL ? "falling_free_fall" : "falling", "falling");
        }
        if (transition && (time < clip.length() || key.equals(jumpKey) && !signals.grounded)) return key;
        if (!signals.grounded && !key.isEmpty() && !transition) return reversed ? key + "~" : key;
        if (signals.onFence && library.locomotionClip("fence") != null) return "fence";
        if (signals.moving) {
            if (signals.running && clipFor(library, "run_forward") != null) return "run_forward";
            return direction(library, signals, "walk_forward", "walk_backward", "sidestep_left", "sidestep_right");
        }
        return signals.crouching && library.locomotionClip("crouch") != null ? "crouch" : "idle";
    }

    /**
     * The direction that takes the most of the motion (sprinting takes it all forward). Backward
     * plays the forward clip in reverse when the pack asks for it or binds no backward clip.
     */
    private String direction(AnimationLibrary library, MotionSignals signals, String... keys) {
        MovementTuning.Directions directions = MovementTuning.sprintDirections(Math.max(0.0F, signals.walkForward),
                Math.max(0.0F, -signals.walkForward), Math.max(0.0F, signals.walkLeft), Math.max(0.0F, -signals.walkLeft), signals.running ? 1.0F : 0.0F);
        float[] weights = {directions.forward(), directions.backward(), directions.left(), directions.right()};
        int best = 0;
        for (int index = 1; index < weights.length; index++) if (weights[index] > weights[best]) best = index;
        boolean backward = best == 1 && (setting(library, "walking", "reverse_backward", 0.0F) > 0.5F || clipFor(library, keys[1]) == null);
        return backward ? keys[0] + "~" : clipFor(library, keys[best]) == null ? keys[0] : keys[best];
    }

    /** Of the key's layered bindings, the loaded one whose condition holds with the most weight; else its clip. */
    private AnimationLibrary.Clip clipFor(AnimationLibrary library, String key) {
        ItemAnimationBindings.LocomotionBinding best = null;
        float most = Float.NEGATIVE_INFINITY;
        for (ItemAnimationBindings.LocomotionBinding candidate : library.locomotion(key)) {
            if (!library.clips().containsKey(candidate.clip()) || candidate.condition() != null && evaluate(candidate.condition()) == 0.0F) continue;
            float weight = candidate.effect() == null ? 1.0F : evaluate(candidate.effect());
            if (weight > most) {
                best = candidate;
                most = weight;
            }
        }
        binding = best;
        return best != null ? library.clips().get(best.clip()) : library.locomotionClip(key);
    }

    /** Starts the key's clip when the key or its chosen binding changed; a gait keeps its foot's phase. */
    private void play(AnimationLibrary library, String next) {
        if (transition && next.equals(key)) return;
        boolean reverse = next.endsWith("~");
        String name = reverse ? next.substring(0, next.length() - 1) : next;
        AnimationLibrary.Clip nextClip = clipFor(library, name);
        if (nextClip == null) {
            name = "idle";
            nextClip = clipFor(library, name);
        }
        reverse |= binding != null && binding.reverse();
        if (nextClip == null || name.equals(key) && nextClip == clip && reverse == reversed) return;
        boolean gait = clip != null && clip.loop() && nextClip.loop() && type(name).equals(type(key));
        float phase = gait && clip.length() > 0.0F ? time / clip.length() : 0.0F;
        transition = false;
        start(library, name, nextClip, MovementTuning.gaitPhase(phase, reverse != reversed) * nextClip.length(), reverse);
    }

    private void start(AnimationLibrary library, String next, AnimationLibrary.Clip nextClip, float at, boolean reverse) {
        float fade = next.startsWith("falling") ? setting(library, "falling", "blend_in_response", 0.3F) : transition ? 0.08F : 0.2F;
        List<AnimationLibrary.ResolvedOverlay> overlays = new ArrayList<>();
        if (binding != null) {
            for (ItemAnimationBindings.OverlayBinding overlay : binding.overlays()) add(library, overlays, overlay.name(), overlay.mode(), overlay.bones());
            add(library, overlays, binding.add(), ItemAnimationBindings.OverlayMode.ADDITIVE, List.of());
        }
        key = next;
        clip = nextClip;
        reversed = reverse;
        time = previousTime = at;
        stateSeconds = 0.0F;
        owned.addAll(nextClip.bones().keySet());
        blend.start(nextClip, at, 1.0F, nextClip.loop(), 1.0F / MovementTuning.fadeRate(fade, 0.2F), overlays);
    }

    private static void add(AnimationLibrary library, List<AnimationLibrary.ResolvedOverlay> overlays, String name,
            ItemAnimationBindings.OverlayMode mode, List<String> bones) {
        AnimationLibrary.Clip overlay = name == null ? null : library.clips().get(name);
        if (overlay != null) overlays.add(new AnimationLibrary.ResolvedOverlay(overlay, mode, bones));
    }

    /**
     * A gait advances by the stride the player covered, a climb by the height climbed (a block a
     * cycle), anything else by time; the pack's timer scales or stops the clock. A jump's launch
     * holds where its pose meets the landing's until the ground comes.
     */
    private void advance(AnimationLibrary library, MotionSignals signals, float speed) {
        previousTime = time;
        previousFactor = factor;
        if (clip == null) return;
        String type = type(key);
        float step;
        if (type.equals("walking") || type.equals("crawling")) {
            String gait = signals.running ? "sprint_" : signals.crouching ? "crouch_" : "";
            float distance = MovementTuning.strideDistance(speed, setting(library, "walking", "minimum_displacement", 0.001F),
                    setting(library, "walking", "maximum_displacement", 2.0F));
            float stride = Math.max(0.01F, setting(library, "walking", gait + "stride_blocks_per_cycle", signals.running ? 2.4F : 1.6F));
            step = Math.min(distance / stride, setting(library, "walking", gait + "max_cycles_per_second", 3.0F) * TICK) * clip.length();
        } else if (type.equals("climbing")) {
            step = reader.climbStep * clip.length();
        } else {
            step = signals.swimSprint && type.equals("swimming") ? TICK * setting(library, "swimming", "sprint_playback_multiplier", 1.5F) : TICK;
        }
        ItemAnimationBindings.TimerBinding timer = library.timer(type);
        if (timer != null) step *= timer.conditionExpression().evaluate(values) != 0.0F ? timer.modifierExpression().evaluate(values) : 0.0F;
        time += reversed ? -step : step;
        if (key.equals(jumpKey) && !signals.grounded) time = Math.min(time, airHold);
        stateSeconds += TICK;
        factor = factor(library, signals, type, speed);
        blend.tick(TICK, previousTime, time, 1.0F);
    }

    /** The share of the clip's pose shown: a gait's amplitude for its speed, a landing's strength, the pack's blending. */
    private float factor(AnimationLibrary library, MotionSignals signals, String type, float speed) {
        float amount = 1.0F;
        if (type.equals("walking")) {
            amount = MovementTuning.gaitAmplitude(speed, setting(library, "walking", "amplitude_reference_speed", Float.NaN),
                    setting(library, "walking", "max_amplitude", 1.2F)) * MovementTuning.walkWeight(speed, signals.crouching ? 0.3F : 1.0F);
        } else if (type.equals("landing")) {
            amount = MovementTuning.landingAmplitude(reader.landingSpeed, setting(library, "landing", "full_strength_distance", 5.0F));
        }
        ItemAnimationBindings.BlendBinding blending = library.blending(type);
        if (blending != null) {
            float progress = blending.durationSeconds() > 0.0F ? Math.min(1.0F, stateSeconds / blending.durationSeconds()) : 1.0F;
            amount *= (blending.conditionExpression().evaluate(values) != 0.0F ? Mth.lerp(progress, blending.from(), blending.to()) : blending.from())
                    * blending.modifierExpression().evaluate(values);
        }
        return Math.clamp(amount, 0.0F, 2.0F);
    }

    /**
     * While the player stands (not seated) with nothing but idling in hand, the body follows the look
     * and the turn clip plays after; a new layer's turn starts from the player's own yaw.
     */
    private void turn(AbstractClientPlayer player, AnimationLibrary library, MotionSignals signals, ItemSequenceController sequence) {
        float seconds = player.tickCount * TICK;
        TurnInPlaceController.Settings settings = turnSettings(library);
        boolean fresh = Float.isNaN(bodyYaw);
        previousBodyYaw = fresh ? player.getVisualRotationYInDegrees() : bodyYaw;
        turning = settings != null && signals.grounded && !signals.moving && !transition && sequence.allowsStationarySteps()
                && !player.isPassenger();
        if (!turning || fresh) {
            bodyYaw = player.getVisualRotationYInDegrees();
            turn.reset(bodyYaw, player.getYRot(), seconds);
        }
        if (turning) bodyYaw = turn.update(player.getYRot(), seconds, TICK, settings);
    }

    /** While the turn in place runs, the body yaw it keeps, eased between ticks; else NaN (vanilla's stays). */
    float bodyYaw(float partial) {
        return turning ? Mth.lerp(partial, previousBodyYaw, bodyYaw) : Float.NaN;
    }

    /** The turn_in_place binding: one clip both ways when scaled, else its left and right clips; null when off or unbound. */
    private TurnInPlaceController.Settings turnSettings(AnimationLibrary library) {
        if (setting(library, "turn_in_place", "enabled", 1.0F) < 0.5F) return null;
        boolean scaled = library.stringSetting(ItemStack.EMPTY, "turn_in_place", "mode", "").equals("scaled");
        AnimationLibrary.Clip left = turnClip(library, scaled ? "clip" : "left");
        AnimationLibrary.Clip right = turnClip(library, scaled ? "clip" : "right");
        if (left == null || right == null) return null;
        owned.addAll(left.bones().keySet());
        owned.addAll(right.bones().keySet());
        return new TurnInPlaceController.Settings(setting(library, "turn_in_place", "reference_degrees", 90.0F), left, right,
                turnClip(library, "left_add"), turnClip(library, "right_add"));
    }

    private static AnimationLibrary.Clip turnClip(AnimationLibrary library, String setting) {
        String name = library.stringSetting(ItemStack.EMPTY, "turn_in_place", setting, null);
        return name == null ? null : library.clips().get(name);
    }

    /**
     * The base over the vanilla pose: an owned bone takes the state's clip (the head adds it to the
     * look), the turn and additive transitions add on, the elytra bank rolls the root, and the
     * ambient layer goes over all. The arm and body the vanilla attack swing moves keep it.
     */
    AnimationLibrary.Pose pose(String bone, AnimationLibrary.Pose vanilla, float partial) {
        AnimationLibrary.Pose pose = vanilla;
        if (owned.contains(bone) && !(swingingArm != null && (bone.equals(swingingArm) || bone.equals("body")))) {
            float amount = Mth.lerp(partial, previousFactor, factor);
            AnimationLibrary.Pose sampled = blend.sample(bone, partial);
            pose = new AnimationLibrary.Pose(new Vector3f(sampled.position()).mul(amount), new Vector3f(sampled.rotation()).mul(amount),
                    new Vector3f(1.0F).lerp(sampled.scale(), amount));
            if (bone.equals("head")) pose = vanilla.plus(pose);
            if (turn.active()) pose = pose.plus(turn.sample(bone));
            if (bone.equals("root")) pose.rotation().z += Mth.lerp(partial, previousBank, bank);
            pose = ClipSequencePlayer.compose(pose, accent.sample(bone, partial), 1.0F);
        }
        return ambient.pose(bone, pose, partial);
    }

    /** The key itself when its clip is loaded, else the fallback. */
    private static String first(AnimationLibrary library, String key, String fallback) {
        return library.locomotionClip(key) != null ? key : fallback;
    }

    private static String type(String key) {
        for (String[] type : TYPES) if (key.startsWith(type[0])) return type[1];
        return key;
    }

    private static float setting(AnimationLibrary library, String type, String setting, float fallback) {
        return library.numericSetting(ItemStack.EMPTY, type, setting, fallback);
    }
}
