/*
 * Stand-in for Minecraft's CapeLayer: draws a player's cape, when the skin has one, with the cape
 * model posed from the render state.
 */
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.player.PlayerCapeModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

public class CapeLayer {
    private final PlayerCapeModel model;

    public CapeLayer(PlayerCapeModel model) {
        this.model = model;
    }

    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, AvatarRenderState state) {
        if (!state.showCape) return;
        model.setupAnim(state);
        collector.submitModel(model, state, poseStack);
    }
}
