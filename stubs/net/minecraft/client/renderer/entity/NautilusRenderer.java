/*
 * Stand-in for Minecraft's NautilusRenderer: a living entity's renderer (turned and scaled like any
 * mob) whose model has no parts of its own here.
 */
package net.minecraft.client.renderer.entity;

import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.NautilusRenderState;
import net.minecraft.world.entity.animal.nautilus.AbstractNautilus;

public class NautilusRenderer extends LivingEntityRenderer<AbstractNautilus, NautilusRenderState, EntityModel<NautilusRenderState>> {
    public NautilusRenderer() {
        super(new EntityModel<>(new ModelPart(Map.of())) {
        });
    }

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
