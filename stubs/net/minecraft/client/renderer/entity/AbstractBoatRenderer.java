/*
 * Stand-in for Minecraft's AbstractBoatRenderer: extracts a boat's yaw and paddle times.
 */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.BoatRenderState;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;

public abstract class AbstractBoatRenderer extends EntityRenderer<AbstractBoat, BoatRenderState> {
    @Override
    public BoatRenderState createRenderState() {
        return new BoatRenderState();
    }

    @Override
    public void extractRenderState(AbstractBoat boat, BoatRenderState state, float partialTick) {
        super.extractRenderState(boat, state, partialTick);
        state.yRot = boat.getYRot(partialTick);
        state.rowingTimeLeft = boat.getRowingTime(0, partialTick);
        state.rowingTimeRight = boat.getRowingTime(1, partialTick);
    }
}
