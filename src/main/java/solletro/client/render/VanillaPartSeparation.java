/*
 * Adjusts the cubes of the player and armor meshes as they are created, so vanilla parts can move
 * apart without overlapping.
 */
package solletro.client.render;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.builders.CubeDefinition;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

import org.joml.Vector3fc;

import solletro.mixin.client.CubeDefinitionAccessor;
import solletro.mixin.client.PartDefinitionAccessor;

/**
 * The limbs share face planes with the body and with each other (the fronts and backs of arms,
 * body and legs, the sides where the legs meet), so their overlapping layers flicker once an
 * animation turns them. Each limb, with all its layers, grows a little more than the body, and
 * each limb by a different step, on the two axes across its length; along its length nothing
 * changes, so the joints stay where vanilla put them.
 */
public final class VanillaPartSeparation {
    /** The parts that turn apart from the body, in the order of their steps (1 to 4). */
    private static final List<String> LIMBS = List.of("right_arm", "left_arm", "right_leg", "left_leg");
    /** The growth of one step, in model pixels. */
    private static final float STEP = 0.01F;

    private VanillaPartSeparation() {
    }

    /** Changes the mesh in place and returns it. */
    public static MeshDefinition apply(MeshDefinition mesh) {
        Map<String, PartDefinition> parts = ((PartDefinitionAccessor) mesh.getRoot()).solletro$children();
        for (int i = 0; i < LIMBS.size(); i++) {
            PartDefinition limb = parts.get(LIMBS.get(i));
            if (limb != null) {
                separate(limb, (i + 1) * STEP);
            }
        }

        return mesh;
    }

    /** Grows every cube of the part and its children by extra across the cube's longest axis. */
    private static void separate(PartDefinition part, float extra) {
        PartDefinitionAccessor access = (PartDefinitionAccessor) part;
        for (CubeDefinition cube : access.solletro$cubes()) {
            CubeDefinitionAccessor cubeAccess = (CubeDefinitionAccessor) (Object) cube;
            Vector3fc size = cubeAccess.solletro$dimensions();
            CubeDeformation deformation = cubeAccess.solletro$deformation();
            // The length is the largest dimension; ties go to y, then x, so a cube as tall as it
            // is wide keeps its height.
            boolean alongY = size.y() >= size.x() && size.y() >= size.z();
            boolean alongX = !alongY && size.x() >= size.z();
            boolean alongZ = !alongY && !alongX;
            cubeAccess.solletro$deformation(deformation.extend(alongX ? 0.0F : extra, alongY ? 0.0F : extra, alongZ ? 0.0F : extra));
        }

        for (PartDefinition child : access.solletro$children().values()) {
            separate(child, extra);
        }
    }
}
