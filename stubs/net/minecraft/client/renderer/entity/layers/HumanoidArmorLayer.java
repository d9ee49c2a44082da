/*
 * Stand-in for Minecraft's HumanoidArmorLayer: draws the chest armor a player wears with an armor
 * model of its own, posed from the render state. The other armor slots are not drawn.
 */
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

public class HumanoidArmorLayer {
    private final PlayerModel chestModel;

    public HumanoidArmorLayer(PlayerModel chestModel) {
        this.chestModel = chestModel;
    }

    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, AvatarRenderState state) {
        if (state.chestEquipment.isEmpty()) return;
        chestModel.setupAnim(state);
        collector.submitModel(chestModel, state, poseStack);
    }
}
