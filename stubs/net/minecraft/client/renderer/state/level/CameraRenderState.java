/*
 * Stand-in for Minecraft's CameraRenderState: the camera as extracted for a frame.
 */
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.phys.Vec3;

public class CameraRenderState {
    public Vec3 pos = Vec3.ZERO;
}
