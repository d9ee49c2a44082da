/*
 * Stand-in for Minecraft's GameRenderer: owns the main camera and draws a frame (places the camera,
 * picks the target, extracts the level's entities and submits each at its place relative to the
 * camera, the camera's own entity only while the camera stands off it, and extracts the crosshair).
 * The host may watch what a frame submits through output.
 */
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemDisplayContext;

public class GameRenderer {
    private final Camera mainCamera = new Camera();
    private final List<EntityRenderState> drawn = new ArrayList<>();
    private List<EntityRenderState> extracted = List.of();
    /** Where the host watches what frames submit; null for nobody. */
    public SubmitNodeCollector output;
    /** The stand-in has no screen to draw on: it notes whose models a frame drew. */
    private final SubmitNodeCollector collector = new SubmitNodeCollector() {
        @Override
        public void submitModel(EntityModel<?> model, EntityRenderState state, PoseStack poseStack) {
            drawn.add(state);
            if (output != null) output.submitModel(model, state, poseStack);
        }

        @Override
        public void submitItem(PoseStack poseStack, ItemDisplayContext context, int light, int overlay, int outline, List<BakedQuad> quads) {
            if (output != null) output.submitItem(poseStack, context, light, overlay, outline, quads);
        }
    };

    public Camera mainCamera() {
        return mainCamera;
    }

    /** Draws a frame; the camera's own entity is drawn only while the camera is detached. */
    public void render(DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(true);
        mainCamera.setup(minecraft.player, !minecraft.options.getCameraType().isFirstPerson());
        mainCamera.update(deltaTracker);
        minecraft.pick(partialTick);
        drawn.clear();
        CameraRenderState camera = new CameraRenderState();
        camera.pos = mainCamera.position();
        EntityRenderDispatcher dispatcher = minecraft.getEntityRenderDispatcher();
        List<EntityRenderState> states = new ArrayList<>();
        for (Entity entity : minecraft.level.entities()) {
            if (dispatcher.getRenderer(entity) == null || entity == mainCamera.entity() && !mainCamera.isDetached()) continue;
            states.add(dispatcher.extractEntity(entity, partialTick));
        }
        extracted = states;
        for (EntityRenderState state : states)
            dispatcher.submit(state, camera, state.x - camera.pos.x, state.y - camera.pos.y, state.z - camera.pos.z, new PoseStack(), collector);
        minecraft.gui.extractCrosshair();
    }

    /** The render states whose models the last frame drew. */
    public List<EntityRenderState> drawn() {
        return drawn;
    }

    /** Every render state the last frame extracted. */
    public List<EntityRenderState> extracted() {
        return extracted;
    }
}
