/*
 * Stand-in for Minecraft's GameRenderer: owns the main camera, and renders a frame: sets the camera
 * up on the local player, updates it, and draws the local player when the camera stands off it.
 */
package net.minecraft.client.renderer;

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
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.Vec3;

public class GameRenderer {
    /** The stand-in has no screen to draw on: what a frame submits goes no further. */
    private static final SubmitNodeCollector SCREEN = new SubmitNodeCollector() {
        @Override
        public void submitModel(EntityModel<?> model, EntityRenderState state, PoseStack poseStack) {
        }

        @Override
        public void submitItem(PoseStack poseStack, ItemDisplayContext context, int light, int overlay, int outline, List<BakedQuad> quads) {
        }
    };
    private final Camera mainCamera = new Camera();

    public Camera mainCamera() {
        return mainCamera;
    }

    public void render(DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        mainCamera.setup(minecraft.player, !minecraft.options.getCameraType().isFirstPerson());
        mainCamera.update(deltaTracker);
        if (!mainCamera.isDetached()) return;
        EntityRenderDispatcher dispatcher = minecraft.getEntityRenderDispatcher();
        EntityRenderState state = dispatcher.extractEntity(minecraft.player, deltaTracker.getGameTimeDeltaPartialTick(true));
        CameraRenderState camera = new CameraRenderState();
        camera.pos = mainCamera.position();
        Vec3 at = new Vec3(state.x - camera.pos.x, state.y - camera.pos.y, state.z - camera.pos.z);
        dispatcher.submit(state, camera, at.x, at.y, at.z, new PoseStack(), SCREEN);
    }
}
