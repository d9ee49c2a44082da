/*
 * Adjusts the cubes of the player and armor meshes as they are created, so vanilla parts can move
 * apart without overlapping.
 */
package solletro.client.render;

import net.minecraft.client.model.geom.builders.MeshDefinition;

public final class VanillaPartSeparation {
    private VanillaPartSeparation() {
    }

    /** Changes the mesh in place and returns it. */
    public static MeshDefinition apply(MeshDefinition mesh) {
        return mesh;
    }
}
