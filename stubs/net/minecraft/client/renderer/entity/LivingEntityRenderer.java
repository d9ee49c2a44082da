/*
 * Stand-in for Minecraft's LivingEntityRenderer: turns and scales the pose, then poses the model
 * and submits it with its layers.
 */
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Quaternionf;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
        extends EntityRenderer<T, S> {
    protected final M model;

    protected LivingEntityRenderer(M model) {
        this.model = model;
    }

    public M getModel() {
        return model;
    }

    @Override
    public void extractRenderState(T entity, S state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // Head yaw stays zero and the body takes the entity's yaw; the game lerps the body
        // rotation and sets head yaw relative to it.
        state.yRot = 0.0f;
        state.bodyRot = entity.getYRot(partialTick);
    }

    @Override
    public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        poseStack.pushPose();
        poseStack.scale(state.scale, state.scale, state.scale);
        setupRotations(state, poseStack, state.bodyRot, state.scale);
        poseStack.scale(-1.0f, -1.0f, 1.0f);
        scale(state, poseStack);
        poseStack.translate(0.0f, -1.501f, 0.0f);
        model.setupAnim(state);
        collector.submitModel(model, state, poseStack);
        submitLayers(state, poseStack, collector);
        poseStack.popPose();
    }

    protected void submitLayers(S state, PoseStack poseStack, SubmitNodeCollector collector) {
    }

    /**
     * The game also tips dying and sleeping entities here.
     */
    protected void setupRotations(S state, PoseStack poseStack, float bodyRot, float scale) {
        poseStack.mulPose(new Quaternionf().rotationY((180.0f - bodyRot) * Mth.DEG_TO_RAD));
    }

    protected void scale(S state, PoseStack poseStack) {
    }
}
