/*
 * Stand-in for Minecraft's PartPose: a part's offset (pixels), rotation (radians) and scale.
 */
package net.minecraft.client.model.geom;

public record PartPose(float x, float y, float z, float xRot, float yRot, float zRot, float xScale, float yScale, float zScale) {
    public static final PartPose ZERO = offset(0.0f, 0.0f, 0.0f);

    public static PartPose offset(float x, float y, float z) {
        return new PartPose(x, y, z, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f);
    }
}
