/*
 * Links player rendering to the Touch & Motion mod through reflection, and runs its full-body pose
 * after Punchy's animation for the players it manages. Each draw follows a fixed order: capture
 * records the player model for a render state, and apply runs Touch & Motion over the current pose
 * and leaves a pending entry. Then remember hands the drawn pose back and keeps it, and carryArmor
 * and carryCape copy it onto later layer models of that draw. Three weak-keyed maps, keyed by
 * render state, hold this per-draw state. Any reflective or runtime failure goes to fail, which
 * sets a flag that is never reset and clears every map, so players fall back to Punchy's own
 * poses.
 */
package solletro.client.compat;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeverBlock;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.slf4j.Logger;

import solletro.client.PlayerAnimationEngine;
import solletro.client.animation.MotionSignals;
import solletro.client.render.AvatarRenderStateTracker;
import solletro.client.render.HumanoidPose;

/**
 * Bridges Punchy's player poses to Touch & Motion's full-pose routine.
 */
public final class TouchMotionBridge {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Ticks after a reel during which a rod holder still counts as fishing, which makes the player
     * ineligible.
     */
    static final int REEL_TICKS = 16;
    /**
     * Bit flags for the protectedArms mask of applyPose; a mask of 3 protects both arms.
     */
    public static final int LEFT_ARM = 1;
    public static final int RIGHT_ARM = 2;

    public static final String LEVER_USE_EVENT = "touch_lever_use";

    /** Player models captured for each render state this bridge manages. */
    private static final Map<AvatarRenderState, PlayerModel> FRAMES = new WeakHashMap<>();
    /** Poses applied for the current draw, waiting for {@link #remember}. */
    private static final Map<AvatarRenderState, PendingPose> APPLIED = new WeakHashMap<>();
    /** Last drawn pose/base for equipment or a cape drawn later in the same draw. */
    private static final Map<AvatarRenderState, LayerPose> DRAWN = new WeakHashMap<>();
    /**
     * Messages already logged for each player, so note logs each message once per player;
     * TweakerooCompat decides how keys compare.
     */
    private static final Map<AbstractClientPlayer, Set<String>> REPORTED = TweakerooCompat.playerStates();
    /**
     * baseTorso is the matrix returned by begin, and baseBody is the body pose before Touch &
     * Motion ran; remember hands both on.
     */
    private record PendingPose(PlayerModel model, Matrix4f baseTorso, PartPose baseBody) {}
    private record LayerPose(HumanoidPose pose, PartPose baseBody) {}

    /**
     * initialized makes the lookup in api run once, even when it ends in null; failed stays set
     * once set, and makes api return null from then on.
     */
    private static TouchMotionApi api;
    private static boolean initialized;
    private static boolean failed;

    private TouchMotionBridge() {}

    private static TouchMotionApi api() {
        if (!initialized) {
            initialized = true;
            // When the system property is false the link stays off, and because initialized is
            // already true it is never tried again.
            if (!Boolean.parseBoolean(System.getProperty("solletro.touchMotion", "true"))) return null;
            try {
                ClassLoader loader = TouchMotionBridge.class.getClassLoader();
                // A missing sentinel class means Touch & Motion is not installed.
                Class.forName("strm.touchnmotion.interaction.InteractionRuntime", false, loader);
                // The resolver wraps ClassNotFoundException in IllegalStateException, so a class
                // missing in a later lookup reaches the RuntimeException handlers and disables the
                // bridge.
                api = new TouchMotionApi(name -> {
                    try {
                        return Class.forName(name, false, loader);
                    } catch (ClassNotFoundException missing) {
                        throw new IllegalStateException(missing);
                    }
                });
                LOGGER.info("[Punchy Moves] Touch & Motion linked: original full-pose routine");
            } catch (ClassNotFoundException expected) {
                // An absent mod is not a failure: api stays null and no warning is logged.
                return null;
            } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
                fail(e);
            }
        }
        return failed ? null : api;
    }

    /** Whether this bridge drives Touch & Motion's pose for the player. */
    public static boolean manages(AbstractClientPlayer player) {
        if (player == null || AvatarRenderStateTracker.inGuiDoll()) return false;
        TouchMotionApi api = api();
        Minecraft mc = Minecraft.getInstance();
        if (api == null || mc == null || !PlayerAnimationEngine.hasPlayerAnimations()) return false;
        // The local player in first person is left alone.
        if (player == mc.player && mc.options.getCameraType().isFirstPerson()) return false;
        try {
            // The cast assumes a player renderer; a ClassCastException lands in the catch and
            // disables the bridge.
            LivingEntityRenderer<?, AvatarRenderState, PlayerModel> renderer =
                    (LivingEntityRenderer<?, AvatarRenderState, PlayerModel>)
                            mc.getEntityRenderDispatcher().getRenderer(player);
            // Models Touch & Motion reports as customized are left to its own hook, and the player
            // is not managed.
            boolean owned = !api.customized(renderer.getModel());
            if (!owned) note(player, "custom EMF model: using Touch & Motion's existing hook");
            return owned;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            fail(e);
            return false;
        }
    }

    /**
     * Whether Touch & Motion's interaction runtime holds this lever use with the
     * right arm, given its master and button-press toggles are on.
     */
    public static boolean ownsLeverUse(AbstractClientPlayer player, BlockPos pos) {
        Block block = player.level().getBlockState(pos).getBlock();
        if (!(block instanceof LeverBlock) || !manages(player) || !eligible(player)
                || SpatialGuiCompat.posesAvatar(player)) return false;
        TouchMotionApi api = api();
        // manages has already returned true here, so api is not null.
        if (!api.compatEnabled(true)
                || !api.setting("touchnmotion.enabled", true)
                || !api.setting("buttonpress.enabled", true)) return false;
        LeverContact contact = LeverContact.ACCESS;
        // ACCESS is null when any handle failed to resolve at class initialization.
        if (contact == null) return false;
        try {
            Object space = contact.space.invoke(null, player.level(), pos);
            Object target = contact.target.newInstance(space, pos, block);
            // Boolean.TRUE.equals turns a null or non-Boolean result into false; failures here
            // only deny this one use and do not disable the bridge.
            return Boolean.TRUE.equals(contact.holds.invoke(null,
                    player.getUUID(), "ButtonPress", contact.arm, target));
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            return false;
        }
    }

    /** Reflective handles into Touch & Motion's interaction runtime, resolved once. */
    private record LeverContact(Method space, Constructor<?> target, Method holds, Object arm) {
        /**
         * Resolved once, when LeverContact is first initialized; a failed lookup is never retried.
         */
        private static final LeverContact ACCESS = find();

        private static LeverContact find() {
            try {
                String pkg = "strm.touchnmotion.interaction.";
                Method space = Class.forName(pkg + "SubLevels")
                        .getMethod("at", Level.class, BlockPos.class);
                Class<?> target = Class.forName(pkg + "ContactTarget");
                Class<?> arm = Class.forName(pkg + "Effector");
                Class<?> runtime = Class.forName(pkg + "InteractionRuntime");
                // The ContactTarget constructor is looked up with whatever type SubLevels.at
                // returns, so the two stay in step.
                return new LeverContact(space,
                        target.getConstructor(space.getReturnType(), BlockPos.class, Object.class),
                        runtime.getMethod("holds", UUID.class, String.class, arm, Object.class),
                        arm.getField("RIGHT_ARM").get(null));
            } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
                return null;
            }
        }
    }

    /** Records the player model for this render state when the bridge manages the player. */
    public static void capture(
            AvatarRenderState state, EntityModel<?> model) {
        // Clearing on every call keeps a pose from an earlier draw of a reused render state out of
        // this one.
        APPLIED.remove(state);
        DRAWN.remove(state);
        AbstractClientPlayer player = AvatarRenderStateTracker.get(state);
        if (!AvatarRenderStateTracker.isGuiDoll(state)
                && model instanceof PlayerModel frame
                && manages(player)) {
            FRAMES.put(state, frame);
        } else {
            FRAMES.remove(state);
        }
    }

    /**
     * Runs Touch & Motion's full pose over Punchy's current pose for the captured
     * model, keeping the arms Punchy protects.
     */
    public static void apply(AbstractClientPlayer player, PlayerModel model,
                             AvatarRenderState state) {
        // Identity check: only the model captured for this state is posed, and a state released by
        // fail has no entry.
        if (FRAMES.get(state) != model || !manages(player)) return;
        APPLIED.remove(state);
        DRAWN.remove(state);
        TouchMotionApi api = api();
        try {
            if (SpatialGuiCompat.posesAvatar(player)) {
                // The avatar is posed elsewhere; keep Touch & Motion out of it.
                api.suspend(player.getUUID());
                return;
            }
            if (!eligible(player)) {
                api.suspend(player.getUUID());
                note(player, "pose suspended for an exclusive player state");
                return;
            }
            // baseBody is stored after begin and before applyPose, so it holds the body as Punchy
            // left it.
            Matrix4f baseTorso = api.begin(player.getUUID(), parts(model));
            PartPose baseBody = model.body.storePose();
            applyPose(api, player.getUUID(), model,
                    PlayerAnimationEngine.touchMotionProtectedArms(player));
            // The pending entry waits for remember with the same model, which consumes it.
            APPLIED.put(state, new PendingPose(model, baseTorso, baseBody));
            note(player, "original full pose applied after Punchy");
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            fail(e);
        }
    }

    /** Hands the drawn pose back to Touch & Motion and keeps it for later layers. */
    public static void remember(AbstractClientPlayer player, PlayerModel model,
                                AvatarRenderState state) {
        PendingPose pending = APPLIED.get(state);
        if (pending == null || pending.model != model) return;
        // Removing the entry makes a second remember in the same draw a no-op.
        APPLIED.remove(state);
        TouchMotionApi api = api();
        if (api == null) return;
        try {
            api.remember(player.getUUID(), parts(model), pending.baseTorso);
            // Captures the model as drawn, including any changes made after apply, for armor and
            // cape layers.
            DRAWN.put(state, new LayerPose(
                    HumanoidPose.capture(model), pending.baseBody));
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            fail(e);
        }
    }

    /** Player transport groups ruled by Touch & Motion's configuration. */
    public static boolean ridesBoats() { return riding("ride.boat"); }
    public static boolean ridesMinecarts() { return riding("ride.minecart"); }
    /** Leg posing in a cart is a further Touch & Motion setting. */
    public static boolean seatsMinecartLegs() {
        // Leg seating needs both the minecart key and its legs key.
        return riding("ride.minecart") && riding("ride.minecart.legs");
    }

    private static boolean riding(String key) {
        TouchMotionApi api = api();
        // All three settings must be on; without an api no transport group is ruled by Touch &
        // Motion.
        return api != null && api.compatEnabled(true)
                && api.setting("touchnmotion.enabled", true)
                && api.setting(key, true);
    }

    /** Whether a drawn pose is kept for later layers of this render state. */
    public static boolean hasPose(AvatarRenderState state) {
        // False after a failure, even though fail has already cleared DRAWN.
        return !failed && DRAWN.containsKey(state);
    }

    /** Carries a pose to an armor model drawn during that same draw. */
    public static boolean carryArmor(HumanoidModel<?> model, AvatarRenderState state) {
        // The captured player model itself is skipped; returns true only when a pose was copied
        // onto the armor model.
        if (FRAMES.get(state) == model || !hasPose(state)) return false;
        DRAWN.get(state).pose.apply(model);
        return true;
    }

    /** Carries the same torso pose to a cloak layer in Touch & Motion's preserved base. */
    public static void carryCape(PlayerModel model, AvatarRenderState state) {
        if (!hasPose(state) || FRAMES.get(state) == model) return;
        AbstractClientPlayer player = AvatarRenderStateTracker.get(state);
        TouchMotionApi api = api();
        if (player == null || api == null) return;
        try {
            // A customized cape model is left untouched.
            if (api.customized(model)) return;
            LayerPose drawn = DRAWN.get(state);
            carryCapePose(api, player.getUUID(), model, drawn.pose.root(), drawn.baseBody);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            fail(e);
        }
    }

    /**
     * Loads the drawn root and body pose into the cape model and lets Touch &amp;
     * Motion carry it; on failure every part gets its submitted pose back.
     */
    static void carryCapePose(TouchMotionApi api, UUID playerId, PlayerModel model,
            PartPose rootPose, PartPose bodyPose) throws ReflectiveOperationException {
        ModelPart[] parts = model.root().getAllParts().toArray(ModelPart[]::new);
        PartPose[] submitted = new PartPose[parts.length];
        // Snapshot taken before loading, so a failed carry can put back exactly what the caller
        // submitted.
        for (int i = 0; i < parts.length; i++) submitted[i] = parts[i].storePose();
        try {
            model.root().loadPose(rootPose);
            model.body.loadPose(bodyPose);
            // The cape model now carries the root and body pose of the drawn player before Touch &
            // Motion moves it.
            api.carry(playerId, parts(model));
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            for (int i = 0; i < parts.length; i++) parts[i].loadPose(submitted[i]);
            // Rethrown after the restore so the caller disables the bridge.
            throw e;
        }
    }

    /** Whether the player is in a state this bridge poses. */
    static boolean eligible(boolean alive, boolean sleeping, boolean gliding,
            boolean swimming, boolean climbing) {
        return alive && !sleeping && !gliding && !swimming && !climbing;
    }

    /** Whether a rod holder is casting, swinging or within {@link #REEL_TICKS} of a reel. */
    static boolean fishing(boolean rod, boolean castAnimation, boolean serverCast,
            int ticksSinceReel) {
        // Example: a reel 10 ticks ago gives 10 < 16, which still counts as fishing; at 16 ticks
        // the window has closed.
        return rod && (castAnimation || serverCast || ticksSinceReel < REEL_TICKS);
    }

    private static boolean eligible(AbstractClientPlayer player) {
        // Riptide spin counts as gliding, and water counts as swimming only when the player is not
        // riding, so a passenger in a boat stays eligible.
        return eligible(player.isAlive() && !player.isSpectator(),
                player.isSleeping(),
                player.isFallFlying() || player.isAutoSpinAttack(),
                player.getPose() == Pose.SWIMMING
                        || player.isInWater() && !player.isPassenger(),
                player.onClimbable()) && !fishing(player);
    }

    private static boolean fishing(AbstractClientPlayer player) {
        boolean rod = player.getMainHandItem().getItem() instanceof FishingRodItem
                || player.getOffhandItem().getItem() instanceof FishingRodItem;
        if (!rod) return false;
        MotionSignals signals = PlayerAnimationEngine.signals(player);
        // The cast slot is true when a hook is out or the signals report fishing, and
        // player.swinging fills the second slot; with no signals, Integer.MAX_VALUE keeps the reel
        // window closed.
        return fishing(true, player.fishing != null || signals != null && signals.fishing,
                player.swinging, signals == null ? Integer.MAX_VALUE
                        : MotionSignals.since(signals.reeled, player.tickCount));
    }

    static Function<String, ModelPart> parts(PlayerModel model) {
        // Part lookup by name handed to Touch & Motion; any name other than the seven listed gives
        // null.
        return name -> switch (name) {
            case "root" -> model.root();
            case "head" -> model.head;
            case "body" -> model.body;
            case "left_arm" -> model.leftArm;
            case "right_arm" -> model.rightArm;
            case "left_leg" -> model.leftLeg;
            case "right_leg" -> model.rightLeg;
            default -> null;
        };
    }

    static void applyPose(TouchMotionApi api, UUID playerId, PlayerModel model) {
        // No arms are protected, so Touch & Motion's result stands for every part.
        applyPose(api, playerId, model, 0);
    }

    static void applyPose(TouchMotionApi api, UUID playerId, PlayerModel model,
                          int protectedArms) {
        // Snapshot every part so a failed call can be undone and protected arms restored.
        PartPose bodyBeforeCall = fullPose(model.body);
        ModelPart[] parts = model.root().getAllParts().toArray(ModelPart[]::new);
        PartPose[] poses = new PartPose[parts.length];
        boolean[] visible = new boolean[parts.length];
        boolean[] skipDraw = new boolean[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // fullPose copies the scale as well as position and rotation, so the restore is
            // complete.
            poses[i] = fullPose(parts[i]);
            visible[i] = parts[i].visible;
            skipDraw[i] = parts[i].skipDraw;
        }
        try {
            api.apply(playerId, parts(model));
            PartPose bodyAfterCall = fullPose(model.body);
            // Example: if the call turns the body by 0.2 rad about x at an unchanged pivot,
            // bodyDelta is that rotation about the body's pivot; with no protected arms or an
            // unchanged body it is null, and the arms simply get their snapshot back.
            Matrix4f bodyDelta = protectedArms == 0 || bodyBeforeCall.equals(bodyAfterCall)
                    ? null : transform(bodyAfterCall).mul(transform(bodyBeforeCall).invert());
            // Protected arms get their own pose back, moved along with any change to the body.
            if ((protectedArms & LEFT_ARM) != 0) {
                restore(model.leftArm, parts, poses, visible, skipDraw, bodyDelta);
            }
            if ((protectedArms & RIGHT_ARM) != 0) {
                restore(model.rightArm, parts, poses, visible, skipDraw, bodyDelta);
            }
        } catch (RuntimeException | LinkageError e) {
            for (int i = 0; i < parts.length; i++) {
                parts[i].loadPose(poses[i]);
                parts[i].visible = visible[i];
                parts[i].skipDraw = skipDraw[i];
            }
            throw e;
        }
    }

    private static PartPose fullPose(ModelPart part) {
        return new PartPose(part.x, part.y, part.z, part.xRot, part.yRot, part.zRot,
                part.xScale, part.yScale, part.zScale);
    }

    /**
     * Builds translation × Rz × Ry × Rx × scale, the same order restore takes apart with
     * getEulerAnglesZYX.
     */
    private static Matrix4f transform(PartPose pose) {
        return new Matrix4f().translation(pose.x(), pose.y(), pose.z())
                .rotateZYX(pose.zRot(), pose.yRot(), pose.xRot())
                .scale(pose.xScale(), pose.yScale(), pose.zScale());
    }

    private static void restore(ModelPart part, ModelPart[] parts, PartPose[] poses,
                                boolean[] visible, boolean[] skipDraw, Matrix4f bodyDelta) {
        for (int i = 0; i < parts.length; i++) {
            // Matched by identity; a part not in the array is left as Touch & Motion set it.
            if (parts[i] != part) continue;
            part.loadPose(poses[i]);
            if (bodyDelta != null) {
                Matrix4f local = transform(poses[i]);
                // Applies the body's change on top of the arm's own transform, so the arm keeps
                // its offset from the moved body.
                Matrix4f moved = new Matrix4f(bodyDelta).mul(local);
                Vector3f pivot = moved.getTranslation(new Vector3f());
                Vector3f rotation = moved.getUnnormalizedRotation(new Quaternionf())
                        .getEulerAnglesZYX(new Vector3f());
                Vector3f scale = moved.getScale(new Vector3f());
                part.setPos(pivot.x, pivot.y, pivot.z);
                part.setRotation(rotation.x, rotation.y, rotation.z);
                part.xScale = scale.x;
                part.yScale = scale.y;
                part.zScale = scale.z;
            }
            part.visible = visible[i];
            part.skipDraw = skipDraw[i];
            return;
        }
    }

    private static void note(AbstractClientPlayer player, String message) {
        Minecraft mc = Minecraft.getInstance();
        // Logs only for the local player, and only the first time that player reports each
        // message.
        if (mc == null || player != mc.player
                || !REPORTED.computeIfAbsent(player, ignored -> new HashSet<>()).add(message)) return;
        LOGGER.info("[Punchy Moves] Touch & Motion: {}", message);
    }

    private static void fail(Throwable e) {
        // Warns only on the first failure; later calls just clear state again.
        if (!failed) LOGGER.warn("[Punchy Moves] Touch & Motion bridge disabled; retaining Punchy poses", e);
        failed = true;
        // Dropping all per-draw state keeps carryArmor and carryCape from using poses left over
        // from before the failure.
        FRAMES.clear();
        APPLIED.clear();
        DRAWN.clear();
    }
}
