/*
 * Stand-in for Minecraft's EntityModelSet: bakes the player layers from PlayerModel's mesh.
 */
package net.minecraft.client.model.geom;

import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.player.PlayerModel;

public class EntityModelSet {
    public ModelPart bakeLayer(ModelLayerLocation layer) {
        // Only the player layers exist in this stub; the game bakes any registered layer.
        if (!layer.equals(ModelLayers.PLAYER) && !layer.equals(ModelLayers.PLAYER_SLIM))
            throw new IllegalArgumentException("No model for layer " + layer);
        return PlayerModel.createMesh(CubeDeformation.NONE, layer.equals(ModelLayers.PLAYER_SLIM)).getRoot().bake();
    }
}
