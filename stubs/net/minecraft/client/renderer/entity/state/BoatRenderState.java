/*
 * Stand-in for Minecraft's BoatRenderState.
 */
package net.minecraft.client.renderer.entity.state;

public class BoatRenderState extends EntityRenderState {
    public float yRot;
    public float rowingTimeLeft;
    public float rowingTimeRight;
}
