/*
 * Hands model parts between a combat animation and whatever posed them before: a Transform keeps
 * all nine channels of one part so they can be put back.
 */
package solletro.client.animation;

import net.minecraft.client.model.geom.ModelPart;

final class CombatAnimationHandoff {
    private CombatAnimationHandoff() {
    }

    record Transform(float x, float y, float z, float xRot, float yRot, float zRot, float xScale, float yScale, float zScale) {
        static Transform capture(ModelPart part) {
            return new Transform(part.x, part.y, part.z, part.xRot, part.yRot, part.zRot, part.xScale, part.yScale, part.zScale);
        }

        void apply(ModelPart part) {
            part.x = x;
            part.y = y;
            part.z = z;
            part.xRot = xRot;
            part.yRot = yRot;
            part.zRot = zRot;
            part.xScale = xScale;
            part.yScale = yScale;
            part.zScale = zScale;
        }
    }
}
