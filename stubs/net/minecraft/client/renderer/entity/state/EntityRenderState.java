/*
 * Stand-in for Minecraft's EntityRenderState: what an entity's renderer extracted for one frame.
 */
package net.minecraft.client.renderer.entity.state;

public class EntityRenderState {
    public double x, y, z;
    public float ageInTicks;
}
