/*
 * Mod code casts a CubeDefinition to this interface to call the generated getters and setter,
 * instead of using reflection.
 */
package solletro.mixin.client;

import net.minecraft.client.model.geom.builders.CubeDefinition;
import net.minecraft.client.model.geom.builders.CubeDeformation;

import org.joml.Vector3fc;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes a cube definition's dimensions and lets its growth be read and replaced.
 */
@Mixin(CubeDefinition.class)
public interface CubeDefinitionAccessor {

	@Accessor ("dimensions")
	Vector3fc solletro$dimensions();

	@Accessor ("grow")
	CubeDeformation solletro$deformation();

	@Mutable
	@Accessor ("grow")
	void solletro$deformation(CubeDeformation value);
}
