/*
 * Exposes a part definition's private cube list and child map, so code can read a model part's
 * geometry and walk its children.
 */
package solletro.mixin.client;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.builders.CubeDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

import solletro.AllRightsReserved;

@AllRightsReserved
@Mixin(PartDefinition.class)
public interface PartDefinitionAccessor {

    @Accessor("cubes")
    List<CubeDefinition> solletro$cubes();

    @Accessor("children")
    Map<String, PartDefinition> solletro$children();
}
