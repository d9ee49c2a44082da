/*
 * Stand-in for Minecraft's AvatarRenderer: renders a player with its player model, then its held
 * items, chest armor and cape.
 */
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.player.PlayerCapeModel;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.CapeLayer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.PlayerItemInHandLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.Vec3;

/**
 * A fixed six-tick swing here; the game divides by the player's swing duration, which haste and
 * mining fatigue change.
 */
public class AvatarRenderer<T extends AbstractClientPlayer> extends LivingEntityRenderer<T, AvatarRenderState, PlayerModel> {
    private final PlayerItemInHandLayer itemInHand = new PlayerItemInHandLayer(getModel());
    private final HumanoidArmorLayer armor;
    private final CapeLayer cape = new CapeLayer(new PlayerCapeModel(Minecraft.getInstance().getEntityModels().bakeLayer(ModelLayers.PLAYER)));

    public AvatarRenderer(boolean slim) {
        super(new PlayerModel(Minecraft.getInstance().getEntityModels().bakeLayer(slim ? ModelLayers.PLAYER_SLIM : ModelLayers.PLAYER), slim));
        armor = new HumanoidArmorLayer(new PlayerModel(Minecraft.getInstance().getEntityModels().bakeLayer(slim ? ModelLayers.PLAYER_SLIM : ModelLayers.PLAYER), slim));
    }

    @Override
    public AvatarRenderState createRenderState() {
        return new AvatarRenderState();
    }

    @Override
    public void extractRenderState(T player, AvatarRenderState state, float partialTick) {
        super.extractRenderState(player, state, partialTick);
        state.id = player.getId();
        state.isUsingItem = player.isUsingItem();
        state.isCrouching = player.getPose() == Pose.CROUCHING;
        state.attackTime = player.swinging ? (player.swingTime + partialTick) / 6.0f : 0.0f;
        boolean rightMain = player.getMainArm() == HumanoidArm.RIGHT;
        ItemModelResolver items = Minecraft.getInstance().getItemModelResolver();
        items.updateForLiving(state.rightHandItemState, rightMain ? player.getMainHandItem() : player.getOffhandItem(),
                ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, player);
        items.updateForLiving(state.leftHandItemState, rightMain ? player.getOffhandItem() : player.getMainHandItem(),
                ItemDisplayContext.THIRD_PERSON_LEFT_HAND, player);
        state.chestEquipment = player.getItemBySlot(EquipmentSlot.CHEST);
        state.showCape = player.getSkin().cape();
    }

    @Override
    public Vec3 getRenderOffset(AvatarRenderState state) {
        return state.isCrouching ? new Vec3(0.0, state.scale * -2.0f / 16.0, 0.0) : Vec3.ZERO;
    }

    @Override
    protected void submitLayers(AvatarRenderState state, PoseStack poseStack, SubmitNodeCollector collector) {
        // Each layer gets one fixed light value here rather than the light the game extracts for
        // the player.
        itemInHand.submit(poseStack, collector, 0xF000F0, state);
        armor.submit(poseStack, collector, 0xF000F0, state);
        cape.submit(poseStack, collector, 0xF000F0, state);
    }

    @Override
    protected void setupRotations(AvatarRenderState state, PoseStack poseStack, float bodyRot, float scale) {
        // Only the base rotations apply here; the game's player renderer also tilts the body for
        // swimming and elytra flight.
        super.setupRotations(state, poseStack, bodyRot, scale);
    }

    @Override
    protected void scale(AvatarRenderState state, PoseStack poseStack) {
        poseStack.scale(0.9375f, 0.9375f, 0.9375f);
    }
}
