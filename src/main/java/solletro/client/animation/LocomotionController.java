/*
 * The per-player animation controller.
 */
package solletro.client.animation;

import org.joml.Vector3f;

public final class LocomotionController {
    /** An animated held-item bone: position in pixels, rotation in degrees, scale as a multiplier. */
    public record ItemPose(Vector3f position, Vector3f rotation, Vector3f scale) {
    }
}
