/*
 * A snapshot of a humanoid model's parts, all nine channels each, that can be put back onto the
 * same model or copied onto another humanoid model drawn for the same state.
 */
package solletro.client.render;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.PartPose;

public record HumanoidPose(PartPose root, PartPose head, PartPose body, PartPose rightArm, PartPose leftArm,
        PartPose rightLeg, PartPose leftLeg) {

    public static HumanoidPose capture(HumanoidModel<?> model) {
        return new HumanoidPose(model.root().storePose(), model.head.storePose(), model.body.storePose(), model.rightArm.storePose(),
                model.leftArm.storePose(), model.rightLeg.storePose(), model.leftLeg.storePose());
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
}
