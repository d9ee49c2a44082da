/*
 * Stand-in for Minecraft's LivingEntityRenderState.
 */
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState extends EntityRenderState {
    public float bodyRot;
    public float yRot;
    public float xRot;
    public float scale = 1.0f;
    public float walkAnimationPos;
    public float walkAnimationSpeed;
}
