/*
 * The shoulder camera's state, as the render and HUD hooks ask for it. Each tick of the local
 * player it picks the camera block the bindings set for what the player does (cameras.aiming while
 * drawing a bow or crossbow, the held item's own camera, riding, elytra flight, climbing, a fence,
 * a map, or cameras.proximity near a target in third person) and blends towards it at its response
 * rate, or back to the vanilla pose at its release rate. Mirrored views keep the vanilla camera.
 * Each frame the Camera mixin asks where the camera goes: that blend of the way from the vanilla
 * pose to the shoulder pose, pulled in front of walls; the avatar hooks read where it went. While
 * Spatial GUI's layout holds the camera it is left there, and its handoff brings the shoulder and
 * its field of view back.
 */
package solletro.client.camera;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import solletro.client.PlayerAnimationEngine;
import solletro.client.animation.AnimationLibrary;
import solletro.client.animation.AnimationLibrary.CameraSettings;
import solletro.client.animation.MotionSignals;
import solletro.client.compat.spatial.SpatialCameraHandoff;
import solletro.client.compat.spatial.SpatialLayoutCoordinator;

public final class ShoulderCameraController {
    /** Closer than this to the eye, the camera sits inside the avatar's head and shoulders. */
    private static final double AVATAR_RADIUS = 0.6;
    /** How far in front of a wall the camera stays. */
    private static final double WALL_MARGIN = 0.1;
    /** A blend this close to its goal has finished. */
    private static final float SETTLED = 0.005F;

    private static LocalPlayer owner;
    /** The camera blended towards, kept while blending back out; null while the vanilla camera stands. */
    private static CameraSettings settings;
    private static boolean wanting;
    private static float blend, blendO;
    /** The proximity camera is on until its target passes the exit distance. */
    private static boolean near, instant;
    private static int minedAt = MotionSignals.NEVER;
    /** This frame's blend, and whether a wall pulled the camera in, and whether it ended inside the avatar. */
    private static float frameBlend;
    private static boolean collided, inside;

    private ShoulderCameraController() {
    }

    public static boolean isActive() {
        Minecraft minecraft = Minecraft.getInstance();
        return settings != null && minecraft != null && minecraft.player == owner;
    }

    /** While the camera passes through the avatar on its way in or out. */
    public static boolean shouldHideLocalPlayerDuringTransition() {
        return isActive() && frameBlend < 1.0F && inside;
    }

    /** While a wall has pushed the camera into the avatar. */
    public static boolean shouldSkipLocalAvatarForCameraCollision() {
        return isActive() && collided && inside;
    }

    /** Once a tick of the local player: a camera that changes blends out first, then the new one in. */
    public static void tick(LocalPlayer player) {
        Minecraft minecraft = Minecraft.getInstance();
        if (player != minecraft.player) return;
        if (player != owner) {
            owner = player;
            settings = null;
            blend = blendO = 0.0F;
            near = false;
            minedAt = MotionSignals.NEVER;
        }
        CameraSettings camera = camera(minecraft, player);
        if (camera != null && (settings == null || blend == 0.0F)) settings = camera;
        wanting = camera != null && camera.equals(settings);
        blendO = blend;
        float goal = wanting ? 1.0F : 0.0F;
        float rate = settings == null ? 1.0F : wanting ? settings.response() : settings.release();
        blend += (goal - blend) * (1.0F - (float) Math.exp(-rate / 20.0F));
        if (wanting && instant || Math.abs(goal - blend) < SETTLED) blend = goal;
        if (blend == 0.0F) settings = null;
    }

    private static CameraSettings camera(Minecraft minecraft, LocalPlayer player) {
        CameraType view = minecraft.options.getCameraType();
        instant = false;
        if (view.isMirrored() || player.isSpectator()) return null;
        AnimationLibrary library = PlayerAnimationEngine.library();
        MotionSignals signals = PlayerAnimationEngine.signals(player);
        ItemStack main = player.getMainHandItem(), held = main.isEmpty() ? player.getOffhandItem() : main;
        CameraSettings camera = aiming(player) ? library.camera(player.isUsingItem() ? player.getUseItem() : held, "bow_and_crossbow_camera_fix") : null;
        if (camera == null) camera = library.camera(main, "throwable_camera");
        if (camera == null) camera = library.camera(player.getOffhandItem(), "throwable_camera");
        if (camera == null && player.getVehicle() != null) {
            AnimationLibrary.PassengerAnimation ride = library.resolvePassenger(player.getVehicle());
            if (ride != null) camera = CameraSettings.of(ride.cameraHorizontal(), ride.cameraVertical(), ride.cameraDepth(), ride.cameraFov(), ride.cameraResponse());
        }
        if (camera == null && player.isFallFlying()) camera = library.camera(held, "elytra");
        if (camera == null && player.onClimbable()) camera = library.camera(held, "climbing");
        if (camera == null && signals != null && signals.onFence) camera = library.camera(held, "fence");
        if (camera == null && signals != null && signals.mapView) camera = library.camera(held, "map_view");
        if (camera == null && !view.isFirstPerson()) return proximity(player, library, held);
        near = false;
        return camera;
    }

    /** Drawing a bow or crossbow, or holding a loaded crossbow. */
    private static boolean aiming(LocalPlayer player) {
        ItemStack used = player.getUseItem();
        return used.getItem() instanceof BowItem || used.getItem() instanceof CrossbowItem
                || CrossbowItem.isCharged(player.getMainHandItem()) || CrossbowItem.isCharged(player.getOffhandItem());
    }

    /**
     * cameras.proximity comes on when the block the eyes look at is within enter_distance (at once
     * within instant_distance), and goes off past exit_distance once mining_hold_seconds have passed
     * since the player last swung at a block that close; it blends in and out at its own rates.
     * The block is picked from the eyes, not along the camera's line, which moves with this camera.
     */
    private static CameraSettings proximity(LocalPlayer player, AnimationLibrary library, ItemStack held) {
        CameraSettings camera = library.camera(held, "proximity_camera");
        HitResult target = player.pick(player.blockInteractionRange(), 1.0F, false);
        double distance = target.getType() == HitResult.Type.MISS ? Double.MAX_VALUE : target.getLocation().distanceTo(player.getEyePosition(1.0F));
        float enter = proximity(library, held, "enter_distance", 2.0F);
        boolean close = distance <= (near ? Math.max(enter, proximity(library, held, "exit_distance", enter)) : enter);
        if (close && player.swinging) minedAt = player.tickCount;
        near = camera != null && (close || MotionSignals.since(minedAt, player.tickCount)
                <= proximity(library, held, "mining_hold_seconds", 0.0F) * 20.0F);
        instant = near && distance <= proximity(library, held, "instant_distance", 0.0F);
        return near ? camera.withRates(proximity(library, held, "blend_in_response", camera.response()),
                proximity(library, held, "blend_out_response", camera.release())) : null;
    }

    private static float proximity(AnimationLibrary library, ItemStack held, String setting, float fallback) {
        return library.numericSetting(held, "proximity_camera", setting, fallback);
    }

    /** Where the local player's camera goes this frame, given its vanilla pose; null leaves that pose. */
    public static Vec3 place(Camera camera, float partialTick) {
        frameBlend = camera.entity() == owner && isActive() && !SpatialLayoutCoordinator.active() ? Mth.lerp(partialTick, blendO, blend) : 0.0F;
        collided = inside = false;
        if (frameBlend <= 0.0F) return null;
        Vec3 eye = owner.getEyePosition(partialTick);
        Vec3 wanted = shoulder(camera, eye, frameBlend), placed = clear(owner, eye, wanted);
        collided = placed != wanted;
        inside = placed.distanceTo(eye) < AVATAR_RADIUS;
        return placed;
    }

    /** Where the camera settles for the entity from its vanilla pose, without blending there; null while no shoulder camera is wanted. */
    public static Vec3 target(Camera camera, Entity entity, float partialTick) {
        if (entity != owner || !wanting || !isActive()) return null;
        Vec3 eye = entity.getEyePosition(partialTick);
        return clear(entity, eye, shoulder(camera, eye, 1.0F));
    }

    /** The field of view scaled as far as this frame's blend, with what Spatial GUI's handoff still holds of the layout's. */
    public static float fov(float fov) {
        if (!isActive()) return fov;
        float scaled = Float.isNaN(settings.fov()) ? fov : fov * Mth.lerp(frameBlend, 1.0F, settings.fov());
        return SpatialCameraHandoff.fov(scaled, SpatialCameraHandoff.remaining());
    }

    /** The amount of the way from the camera's offset from the eye to the shoulder's, along its right, up and back; unset axes keep theirs. */
    private static Vec3 shoulder(Camera camera, Vec3 eye, float amount) {
        Vec3 right = new Vec3(camera.leftVector()).scale(-1.0), up = new Vec3(camera.upVector()), back = new Vec3(camera.forwardVector()).scale(-1.0);
        Vec3 from = camera.position().subtract(eye);
        return eye.add(right.scale(axis(from.dot(right), settings.horizontal(), amount)))
                .add(up.scale(axis(from.dot(up), settings.vertical(), amount)))
                .add(back.scale(axis(from.dot(back), settings.depth(), amount)));
    }

    private static double axis(double vanilla, float shoulder, float amount) {
        return Float.isNaN(shoulder) ? vanilla : Mth.lerp(amount, vanilla, shoulder);
    }

    /** The camera pulled in front of the first wall between the eye and it; the same camera when none is. */
    private static Vec3 clear(Entity entity, Vec3 eye, Vec3 camera) {
        BlockHitResult wall = entity.level().clip(new ClipContext(eye, camera, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
        if (wall.getType() == HitResult.Type.MISS) return camera;
        Vec3 back = eye.subtract(wall.getLocation());
        return wall.getLocation().add(back.scale(Math.min(1.0, WALL_MARGIN / Math.max(back.length(), WALL_MARGIN))));
    }
}
