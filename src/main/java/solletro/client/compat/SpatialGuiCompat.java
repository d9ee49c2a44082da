/*
 * Poses the player's avatar for the spatial GUI: slot clicks become gestures, and the drawn pose
 * is remembered so later models of the same draw can carry it.
 */
package solletro.client.compat;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;

public final class SpatialGuiCompat {
    private SpatialGuiCompat() {
    }

    public static void afterClick(AbstractContainerScreen<?> screen, Slot slot, ContainerInput input) {
    }

    /** Copies a remembered pose onto the model; returns whether it did. */
    public static boolean carryPose(HumanoidModel<?> model, AvatarRenderState state) {
        return false;
    }

    public static void rememberPose(PlayerModel model, AvatarRenderState state) {
    }

    /** Whether the spatial GUI poses this player's avatar, so other posing keeps out. */
    public static boolean posesAvatar(AbstractClientPlayer player) {
        return false;
    }
}
