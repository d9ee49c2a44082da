/*
 * Stand-in for Minecraft's PlayerModel: the humanoid model with sleeves, pants and jacket, and
 * the meshes it is built from.
 */
package net.minecraft.client.model.player;

import java.util.List;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDefinition;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.ArmorModelSet;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

public class PlayerModel extends HumanoidModel<AvatarRenderState> {
    public final ModelPart leftSleeve;
    public final ModelPart rightSleeve;
    public final ModelPart leftPants;
    public final ModelPart rightPants;
    public final ModelPart jacket;

    /**
     * The slim flag is ignored here, unlike the game's model, which keeps it to shift a slim arm's
     * hand.
     */
    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
        leftSleeve = leftArm.getChild("left_sleeve");
        rightSleeve = rightArm.getChild("right_sleeve");
        leftPants = leftLeg.getChild("left_pants");
        rightPants = rightLeg.getChild("right_pants");
        jacket = body.getChild("jacket");
    }

    public static MeshDefinition createMesh(CubeDeformation deformation, boolean slim) {
        return mesh(deformation, slim);
    }

    /** The skin mesh, and each armor mesh, which (as in the game) does not go through createMesh. */
    private static MeshDefinition mesh(CubeDeformation deformation, boolean slim) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        CubeDeformation outer = deformation.extend(0.25f);
        float armWidth = slim ? 3.0f : 4.0f;
        root.addOrReplaceChild("head", cube(-4, -8, -4, 8, 8, 8, deformation), PartPose.ZERO)
                .addOrReplaceChild("hat", cube(-4, -8, -4, 8, 8, 8, deformation.extend(0.5f)), PartPose.ZERO);
        root.addOrReplaceChild("body", cube(-4, 0, -2, 8, 12, 4, deformation), PartPose.ZERO)
                .addOrReplaceChild("jacket", cube(-4, 0, -2, 8, 12, 4, outer), PartPose.ZERO);
        // A slim right arm spans x from -3 to 0 here; the game's slim right arm starts at -2.
        root.addOrReplaceChild("right_arm", cube(-3, -2, -2, armWidth, 12, 4, deformation), PartPose.offset(-5.0f, slim ? 2.5f : 2.0f, 0.0f))
                .addOrReplaceChild("right_sleeve", cube(-3, -2, -2, armWidth, 12, 4, outer), PartPose.ZERO);
        root.addOrReplaceChild("left_arm", cube(-1, -2, -2, armWidth, 12, 4, deformation), PartPose.offset(5.0f, slim ? 2.5f : 2.0f, 0.0f))
                .addOrReplaceChild("left_sleeve", cube(-1, -2, -2, armWidth, 12, 4, outer), PartPose.ZERO);
        root.addOrReplaceChild("right_leg", cube(-2, 0, -2, 4, 12, 4, deformation), PartPose.offset(-1.9f, 12.0f, 0.0f))
                .addOrReplaceChild("right_pants", cube(-2, 0, -2, 4, 12, 4, outer), PartPose.ZERO);
        root.addOrReplaceChild("left_leg", cube(-2, 0, -2, 4, 12, 4, deformation), PartPose.offset(1.9f, 12.0f, 0.0f))
                .addOrReplaceChild("left_pants", cube(-2, 0, -2, 4, 12, 4, outer), PartPose.ZERO);
        return mesh;
    }

    public static ArmorModelSet<MeshDefinition> createArmorMeshSet(CubeDeformation inner, CubeDeformation outer) {
        return new ArmorModelSet<>(mesh(outer, false), mesh(outer, false), mesh(inner, false), mesh(outer, false));
    }

    private static List<CubeDefinition> cube(float x, float y, float z, float width, float height, float depth, CubeDeformation grow) {
        return List.of(new CubeDefinition(x, y, z, width, height, depth, grow));
    }

    /**
     * Only the humanoid pose is set here; the game also shows or hides the jacket, sleeves and
     * pants from the render state's flags.
     */
    @Override
    public void setupAnim(AvatarRenderState state) {
        super.setupAnim(state);
    }
}
