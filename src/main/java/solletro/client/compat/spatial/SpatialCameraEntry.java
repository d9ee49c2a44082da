/*
 * The camera pose that a spatial GUI transition starts from, between begin and end. Spatial GUI
 * starts its transition from the player's eyes; while the layout is in use, it starts instead from
 * the pose the camera last showed (third person, the shoulder camera), and the field of view eases
 * from the one shown then. Outside the layout, entryFov notes each frame's pose for the next entry.
 */
package solletro.client.compat.spatial;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class SpatialCameraEntry {
    /** How long the field of view eases from the entry's. */
    public static final float SECONDS = 0.5f;

    private record Pose(Vec3 position, float yaw, float pitch, float fov) {
    }

    /** The pose the camera last showed outside the layout. */
    private static Pose shown;
    /** The pose the current layout started from, and when, in seconds of the player's ticks. */
    private static Pose entry;
    private static float enteredAt;
    private static boolean entering;

    private SpatialCameraEntry() {
    }

    /** Whether this transition starts from the entry pose. */
    public static boolean begin() {
        SpatialLayoutCoordinator.cameraHeightHook = false;
        entering = shown != null && SpatialLayoutCoordinator.active();
        if (entering) {
            entry = shown;
            enteredAt = now();
        }
        return entering;
    }

    public static float yaw(float original) {
        return entering ? entry.yaw() : original;
    }

    public static float pitch() {
        return entry.pitch();
    }

    public static Vec3 position(Vec3 original) {
        return entering ? entry.position() : original;
    }

    public static void end() {
        entering = false;
    }

    public static float entryFov(float fov) {
        if (!SpatialLayoutCoordinator.active()) {
            Camera camera = Minecraft.getInstance().gameRenderer.mainCamera();
            shown = new Pose(camera.position(), camera.yRot(), camera.xRot(), fov);
            entry = null;
            return fov;
        }
        if (entry == null) return fov;
        float t = Mth.clamp((now() - enteredAt) / SECONDS, 0.0f, 1.0f);
        return Mth.lerp(t * t * (3.0f - 2.0f * t), entry.fov(), fov);
    }

    /** The local player's age in seconds, the clock of the entry and the handoff. */
    static float now() {
        return Minecraft.getInstance().player.tickCount / 20.0f;
    }
}
