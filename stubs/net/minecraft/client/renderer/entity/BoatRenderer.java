/*
 * Stand-in for Minecraft's BoatRenderer: draws boats and chest boats with the boat model.
 */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.object.boat.BoatModel;
import net.minecraft.client.renderer.entity.state.BoatRenderState;

public class BoatRenderer extends AbstractBoatRenderer {
    private final BoatModel model = new BoatModel(BoatModel.createBoatModel().getRoot().bake());

    @Override
    protected EntityModel<BoatRenderState> model() {
        return model;
    }
}
