/*
 * Stand-in for Minecraft's AbstractBoatRenderer: extracts a boat's yaw and paddle times, then
 * draws its model lifted into the water line, turned to its yaw and flipped into model space (the
 * stand-in's boats are never hurt nor bubbled, so they neither wobble nor roll).
 */
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Quaternionf;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.BoatRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.Mth;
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

    protected abstract EntityModel<BoatRenderState> model();

    @Override
    public void submit(BoatRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        poseStack.pushPose();
        poseStack.translate(0.0f, 0.375f, 0.0f);
        poseStack.mulPose(new Quaternionf().rotationY((180.0f - state.yRot) * Mth.DEG_TO_RAD));
        poseStack.scale(-1.0f, -1.0f, 1.0f);
        poseStack.mulPose(new Quaternionf().rotationY(Mth.PI / 2.0f));
        model().setupAnim(state);
        collector.submitModel(model(), state, poseStack);
        poseStack.popPose();
    }
}
