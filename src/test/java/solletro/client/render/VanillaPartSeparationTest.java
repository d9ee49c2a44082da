/*
 * The player and armor meshes as the mixin hands them to the separation.
 */
package solletro.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.model.player.PlayerModel;

import solletro.mixin.client.CubeDefinitionAccessor;
import solletro.mixin.client.PartDefinitionAccessor;

class VanillaPartSeparationTest {

	/** The growth of the part's cube on x, y and z. */
	private static List<Float> grow(final MeshDefinition mesh, final String... path) {
		PartDefinition part = mesh.getRoot();
		for (final String name : path)
			part = part.getChild(name);
		// Only the part's first cube is read; the cast through Object lets the compiler accept a
		// cast to the accessor interface that the mixin adds at runtime.
		final CubeDeformation grow = ((CubeDefinitionAccessor) (Object) ((PartDefinitionAccessor) part).solletro$cubes().getFirst()).solletro$deformation();
		return List.of(grow.growX, grow.growY, grow.growZ);
	}

	@Test
	void eachLimbGrowsByItsOwnStepAcrossItsLengthWhileHeadAndBodyStayAsVanillaMadeThem() {
		final MeshDefinition skin = PlayerModel.createMesh(CubeDeformation.NONE, false);
		assertEquals(List.of(0.5f, 0.5f, 0.5f), grow(skin, "head", "hat"));
		assertEquals(List.of(0.25f, 0.25f, 0.25f), grow(skin, "body", "jacket"));
		// The arm starts from NONE, so its 0.01 on x and z is the whole step, and y, along its
		// length, stays at 0.
		assertEquals(List.of(0.01f, 0.0f, 0.01f), grow(skin, "right_arm"));
		// The pants keep 0.25 along y and gain 0.04 on x and z.
		assertEquals(List.of(0.29f, 0.25f, 0.29f), grow(skin, "left_leg", "left_pants"));
		// Every armor mesh is separated too.
		final MeshDefinition feet = PlayerModel.createArmorMeshSet(new CubeDeformation(0.5f), new CubeDeformation(1.0f)).feet();
		// Here y keeps the base of 1.0 while x and z gain 0.03, a step of its own.
		assertEquals(List.of(1.03f, 1.0f, 1.03f), grow(feet, "right_leg"));
	}
}
