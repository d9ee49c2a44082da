/*
 * Stand-in for Minecraft's BoatModel: a boat's two paddles, each hung at its oarlock (3 pixels
 * ahead, 5 up, 9 out to its side) and leaning out by a sixteenth of a turn; the hull draws nothing
 * here. A paddle's shaft runs along its z from the handle end at -5.
 */
package net.minecraft.client.model.object.boat;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.util.Mth;

public class BoatModel extends AbstractBoatModel {
    public BoatModel(ModelPart root) {
        super(root);
    }

    public static MeshDefinition createBoatModel() {
        MeshDefinition mesh = new MeshDefinition();
        mesh.getRoot().addOrReplaceChild("left_paddle", List.of(), new PartPose(3.0f, -5.0f, 9.0f, 0.0f, 0.0f, Mth.PI / 16.0f, 1.0f, 1.0f, 1.0f));
        mesh.getRoot().addOrReplaceChild("right_paddle", List.of(), new PartPose(3.0f, -5.0f, -9.0f, 0.0f, Mth.PI, Mth.PI / 16.0f, 1.0f, 1.0f, 1.0f));
        return mesh;
    }
}
