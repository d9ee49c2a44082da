/*
 * A snapshot of a humanoid model's parts, all nine channels each, that can be put back onto the
 * same model or copied onto another humanoid model drawn for the same state.
 */
package solletro.client.render;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

public record HumanoidPose(PartPose root, PartPose head, PartPose body, PartPose rightArm, PartPose leftArm,
        PartPose rightLeg, PartPose leftLeg) {

    public static HumanoidPose capture(HumanoidModel<?> model) {
        return new HumanoidPose(pose(model.root()), pose(model.head), pose(model.body), pose(model.rightArm),
                pose(model.leftArm), pose(model.rightLeg), pose(model.leftLeg));
    }

    public void apply(HumanoidModel<?> model) {
        model.root().loadPose(root);
        model.head.loadPose(head);
        model.body.loadPose(body);
        model.rightArm.loadPose(rightArm);
        model.leftArm.loadPose(leftArm);
        model.rightLeg.loadPose(rightLeg);
        model.leftLeg.loadPose(leftLeg);
    }

    private static PartPose pose(ModelPart part) {
        return new PartPose(part.x, part.y, part.z, part.xRot, part.yRot, part.zRot,
                part.xScale, part.yScale, part.zScale);
    }
}
