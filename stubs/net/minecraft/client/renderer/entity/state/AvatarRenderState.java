/*
 * Stand-in for Minecraft's AvatarRenderState: a player's render state.
 */
package net.minecraft.client.renderer.entity.state;

import net.minecraft.client.renderer.item.ItemStackRenderState;

public class AvatarRenderState extends HumanoidRenderState {
    public int id;
    public boolean showCape;
    public final ItemStackRenderState rightHandItemState = new ItemStackRenderState();
    public final ItemStackRenderState leftHandItemState = new ItemStackRenderState();
}
