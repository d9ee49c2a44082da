/*
 * Stand-in for Minecraft's PartDefinition: a part's cubes, pose and children, baked into a
 * ModelPart.
 */
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

public class PartDefinition {
    private final List<CubeDefinition> cubes;
    private final PartPose partPose;
    private final Map<String, PartDefinition> children = new LinkedHashMap<>();

    PartDefinition(List<CubeDefinition> cubes, PartPose partPose) {
        this.cubes = new ArrayList<>(cubes);
        this.partPose = partPose;
    }

    public PartDefinition addOrReplaceChild(String name, List<CubeDefinition> cubes, PartPose pose) {
        PartDefinition child = new PartDefinition(cubes, pose);
        // A replaced child's own children are dropped here; the game copies them onto the new
        // child.
        children.put(name, child);
        return child;
    }

    public PartDefinition getChild(String name) {
        return children.get(name);
    }

    /**
     * Bakes no cubes and takes no texture size in this stub, unlike the game.
     */
    public ModelPart bake() {
        Map<String, ModelPart> baked = new LinkedHashMap<>();
        children.forEach((name, child) -> baked.put(name, child.bake()));
        ModelPart part = new ModelPart(baked);
        part.setInitialPose(partPose);
        part.loadPose(partPose);
        return part;
    }
}
