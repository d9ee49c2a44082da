/*
 * Hands the camera back from the spatial GUI: what remains of the blend towards the handoff pose.
 * While the layout holds the camera, each frame's pose is noted; when the screen closes, the last
 * one becomes the handoff pose, with the field of view the last frame showed, and its share eases
 * from one to zero. Without the shoulder camera, Spatial GUI's own return brings the vanilla camera
 * back and nothing is handed off; with it, the camera solves its target directly for the whole
 * blend, so that the blend ends on the shoulder pose rather than on the shoulder camera's own
 * easing out of the GUI.
 */
package solletro.client.compat.spatial;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import solletro.client.camera.ShoulderCameraController;

public final class SpatialCameraHandoff {
    /** Set while the camera solves its target pose for the handoff. */
    public static boolean computingTarget;

    /** How long the blend back lasts. */
    private static final float SECONDS = 0.5f;

    private record Pose(Vec3 position, float yaw, float pitch) {
    }

    /** The layout's last camera pose, the field of view its last frame showed, and when the handoff from it began (NaN while the layout holds). */
    private static Pose from;
    private static float fromFov;
    private static float startedAt = Float.NaN;
    /** The player whose clock times the handoff. */
    private static LocalPlayer player;

    private SpatialCameraHandoff() {
    }

    /** Whether the handoff solves the camera's target itself. */
    public static boolean direct() {
        if (SpatialLayoutCoordinator.active()) {
            // Only a transition that the layout laid out is handed off.
            Camera camera = Minecraft.getInstance().gameRenderer.mainCamera();
            from = SpatialLayoutCoordinator.cameraHeightHook ? new Pose(camera.position(), camera.yRot(), camera.xRot()) : null;
            startedAt = Float.NaN;
            player = Minecraft.getInstance().player;
        } else if (from != null && Float.isNaN(startedAt)) {
            startedAt = SpatialCameraEntry.now();
            // The camera still holds the field of view of the last frame, the layout's.
            fromFov = Minecraft.getInstance().gameRenderer.mainCamera().fov();
        }
        return remaining() > 0.0f && ShoulderCameraController.isActive();
    }

    /** The share of the handoff pose still blended in, from one down to zero; none for another player. */
    public static float remaining() {
        if (from == null || Float.isNaN(startedAt) || player != Minecraft.getInstance().player) return 0.0f;
        float t = Mth.clamp((SpatialCameraEntry.now() - startedAt) / SECONDS, 0.0f, 1.0f);
        return 1.0f - t * t * (3.0f - 2.0f * t);
    }

    public static Vec3 position(Vec3 camera, float remaining) {
        return camera.add(from.position().subtract(camera).scale(remaining));
    }

    public static float yaw(float camera, float remaining) {
        return camera + Mth.wrapDegrees(from.yaw() - camera) * remaining;
    }

    public static float pitch(float camera, float remaining) {
        return Mth.lerp(remaining, camera, from.pitch());
    }

    public static float fov(float camera, float remaining) {
        return Mth.lerp(remaining, camera, fromFov);
    }
}
