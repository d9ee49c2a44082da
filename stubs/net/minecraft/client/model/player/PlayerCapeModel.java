/*
 * Stand-in for Minecraft's PlayerCapeModel: the player's cape, posed as a player model.
 */
package net.minecraft.client.model.player;

import net.minecraft.client.model.geom.ModelPart;

public class PlayerCapeModel extends PlayerModel {
    public PlayerCapeModel(ModelPart root) {
        super(root, false);
    }
}
