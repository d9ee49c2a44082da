/*
 * Stand-in for Minecraft's AbstractBoatModel: the hull and its two paddles, rowed from the state.
 */
package net.minecraft.client.model.object.boat;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.BoatRenderState;
import net.minecraft.util.Mth;

public abstract class AbstractBoatModel extends EntityModel<BoatRenderState> {
    private final ModelPart leftPaddle;
    private final ModelPart rightPaddle;

    protected AbstractBoatModel(ModelPart root) {
        super(root);
        leftPaddle = root.getChild("left_paddle");
        rightPaddle = root.getChild("right_paddle");
    }

    @Override
    public void setupAnim(BoatRenderState state) {
        super.setupAnim(state);
        animatePaddle(state.rowingTimeLeft, 0, leftPaddle);
        animatePaddle(state.rowingTimeRight, 1, rightPaddle);
    }

    private static void animatePaddle(float time, int side, ModelPart paddle) {
        paddle.xRot = Mth.clampedLerp(-Mth.PI / 3.0f, -0.2617994f, (Mth.sin(-time) + 1.0f) / 2.0f);
        paddle.yRot = Mth.clampedLerp(-Mth.PI / 4.0f, Mth.PI / 4.0f, (Mth.sin(-time + 1.0f) + 1.0f) / 2.0f);
        if (side == 1) paddle.yRot = Mth.PI - paddle.yRot;
    }
}
