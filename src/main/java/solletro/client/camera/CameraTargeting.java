/*
 * Picks the targeted block or entity along the camera's line of sight.
 */
package solletro.client.camera;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3fc;

public final class CameraTargeting {
    private CameraTargeting() {
    }

    /** Runs after vanilla's picking; vanilla's hit result stands while the shoulder camera is off. */
    public static void pick(Minecraft minecraft, float partialTick, Vec3 position, Vector3fc forward) {
    }
}
