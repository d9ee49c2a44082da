/*
 * The shoulder camera's state, as the render and HUD hooks ask for it.
 */
package solletro.client.camera;

public final class ShoulderCameraController {
    private ShoulderCameraController() {
    }

    public static boolean isActive() {
        return false;
    }

    public static boolean shouldHideLocalPlayerDuringTransition() {
        return false;
    }

    public static boolean shouldSkipLocalAvatarForCameraCollision() {
        return false;
    }
}
