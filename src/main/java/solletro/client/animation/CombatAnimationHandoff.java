/*
 * Hands model parts between a combat animation and whatever posed them before: a Transform keeps
 * all nine channels of one part so they can be put back.
 */
package solletro.client.animation;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

final class CombatAnimationHandoff {
    private CombatAnimationHandoff() {
    }

    record Transform(PartPose pose) {
        static Transform capture(ModelPart part) {
            return new Transform(part.storePose());
        }

        void apply(ModelPart part) {
            part.loadPose(pose);
        }
    }
}
