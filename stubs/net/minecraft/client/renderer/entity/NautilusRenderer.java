/*
 * Stand-in for Minecraft's NautilusRenderer.
 */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.NautilusRenderState;
import net.minecraft.world.entity.animal.nautilus.AbstractNautilus;

public class NautilusRenderer extends EntityRenderer<AbstractNautilus, NautilusRenderState> {
    @Override
    public NautilusRenderState createRenderState() {
        return new NautilusRenderState();
    }

    @Override
    public void extractRenderState(AbstractNautilus nautilus, NautilusRenderState state, float partialTick) {
        super.extractRenderState(nautilus, state, partialTick);
        state.yRot = nautilus.getYRot(partialTick);
    }
}
