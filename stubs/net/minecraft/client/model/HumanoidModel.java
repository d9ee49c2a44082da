/*
 * Stand-in for Minecraft's HumanoidModel: head, body, arms and legs; setupAnim turns the head,
 * swings the limbs, poses each arm and applies the attack swing; held items sit at the hand.
 */
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;

public class HumanoidModel<T extends HumanoidRenderState> extends EntityModel<T> {
    public final ModelPart head;
    public final ModelPart hat;
    public final ModelPart body;
    public final ModelPart rightArm;
    public final ModelPart leftArm;
    public final ModelPart rightLeg;
    public final ModelPart leftLeg;

    public HumanoidModel(ModelPart root) {
        super(root);
        head = root.getChild("head");
        hat = head.getChild("hat");
        body = root.getChild("body");
        rightArm = root.getChild("right_arm");
        leftArm = root.getChild("left_arm");
        rightLeg = root.getChild("right_leg");
        leftLeg = root.getChild("left_leg");
    }

    @Override
    public void setupAnim(T state) {
        super.setupAnim(state);
        head.yRot = state.yRot * Mth.DEG_TO_RAD;
        head.xRot = state.xRot * Mth.DEG_TO_RAD;
        float swing = Mth.cos(state.walkAnimationPos * 0.6662f) * state.walkAnimationSpeed;
        rightArm.xRot = -swing;
        leftArm.xRot = swing;
        rightLeg.xRot = swing * 1.4f;
        leftLeg.xRot = -swing * 1.4f;
        poseRightArm(state);
        poseLeftArm(state);
        setupAttackAnimation(state);
    }

    /**
     * The arm pose is ignored here; the game turns the arm for what it holds, such as a bow or
     * crossbow.
     */
    protected void poseRightArm(T state) {
        rightArm.yRot = 0.0f;
    }

    protected void poseLeftArm(T state) {
        leftArm.yRot = 0.0f;
    }

    public void translateToHand(T state, HumanoidArm arm, PoseStack poseStack) {
        root.translateAndRotate(poseStack);
        (arm == HumanoidArm.LEFT ? leftArm : rightArm).translateAndRotate(poseStack);
    }

    protected void setupAttackAnimation(T state) {
        if (state.attackTime <= 0.0f) return;
        body.yRot = Mth.sin((float) Math.sqrt(state.attackTime) * Mth.TWO_PI) * 0.2f;
        // Always the right arm in this stub; the game swings whichever arm attacks and turns both
        // arms with the body.
        rightArm.xRot -= Mth.sin(state.attackTime * Mth.PI) * 1.2f;
    }
}
