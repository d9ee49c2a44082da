/*
 * Stand-in for Minecraft's GameRenderer: owns the main camera and renders a frame of the level,
 * extracting every entity's state first and then submitting each at its place (the camera at the
 * world's origin).
 */
package net.minecraft.client.renderer;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

public class GameRenderer {
    private final Camera mainCamera = new Camera();

    public Camera mainCamera() {
        return mainCamera;
    }

    public void render(DeltaTracker deltaTracker, SubmitNodeCollector collector) {
        EntityRenderDispatcher dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(true);
        List<EntityRenderState> states = Minecraft.getInstance().level.entities().stream()
                .map(entity -> dispatcher.extractEntity(entity, partialTick)).toList();
        for (EntityRenderState state : states) dispatcher.submit(state, null, state.x, state.y, state.z, new PoseStack(), collector);
    }
}
