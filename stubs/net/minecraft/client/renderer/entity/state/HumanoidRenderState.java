/*
 * Stand-in for Minecraft's HumanoidRenderState.
 */
package net.minecraft.client.renderer.entity.state;

public class HumanoidRenderState extends LivingEntityRenderState {
    public float attackTime;
    public boolean isUsingItem;
    public boolean isCrouching;
}
