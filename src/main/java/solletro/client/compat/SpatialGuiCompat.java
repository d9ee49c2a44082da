/*
 * Poses the player's avatar for the spatial GUI: slot clicks become gestures, and the drawn pose
 * is remembered so later models of the same draw can carry it. While the layout frames the whole
 * avatar, its arm rises towards the panel as the GUI opens, a slot click reaches out to that slot
 * (stepping the avatar towards the panel when the slot is out of reach) and a click outside the
 * panel thrusts the arm ahead; the head follows what the hand goes for. The pose goes on last,
 * over the engine's, as rememberPose records it.
 */
package solletro.client.compat;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector2f;
import org.joml.Vector3f;
import org.tastytrash.spatialGUI.render.SpatialGUIRenderer;

import solletro.client.animation.PanelReach;
import solletro.client.compat.spatial.SpatialCameraEntry;
import solletro.client.compat.spatial.SpatialLayoutCoordinator;
import solletro.client.render.AvatarRenderStateTracker;
import solletro.client.render.HumanoidPose;
import solletro.mixin.client.AbstractContainerScreenAccessor;

public final class SpatialGuiCompat {
    /** The share of the way the head turns towards its target each frame. */
    private static final float LOOK_STEP = 0.3f;
    /** Half a slot, from its corner to its middle, in GUI pixels. */
    private static final int SLOT_MIDDLE = 8;

    /** A reach that started at start seconds; a null target reaches straight ahead. */
    private record Gesture(Vec3 target, float start) {
    }

    /** The model and pose each state's avatar was drawn with. */
    private record Drawn(PlayerModel model, HumanoidPose pose) {
    }

    private static final Map<AvatarRenderState, Drawn> DRAWN = new WeakHashMap<>();
    private static final Vector2f LOOK = new Vector2f();
    private static Gesture gesture;
    /** When the layout began posing the avatar, in seconds; NaN while it does not. */
    private static float openedAt = Float.NaN;

    private SpatialGuiCompat() {
    }

    public static void afterClick(AbstractContainerScreen<?> screen, Slot slot, ContainerInput input) {
        AbstractClientPlayer player = Minecraft.getInstance().player;
        if (!posesAvatar(player)) return;
        Vec3 target = null;
        if (slot != null) {
            AbstractContainerScreenAccessor panel = (AbstractContainerScreenAccessor) screen;
            target = SpatialGUIRenderer.screenToWorld(panel.solletro$leftPos() + slot.x + SLOT_MIDDLE,
                    panel.solletro$topPos() + slot.y + SLOT_MIDDLE);
        }
        // A reach still under way goes on from its weight rather than from the start.
        float now = player.tickCount / 20.0f;
        float amount = gesture == null ? 0.0f : PanelReach.reach(now - gesture.start());
        gesture = new Gesture(target, now - (amount > 0.0f ? PanelReach.rising(amount) : 0.0f));
    }

    /** Copies a remembered pose onto the model; returns whether it did. */
    public static boolean carryPose(HumanoidModel<?> model, AvatarRenderState state) {
        Drawn drawn = DRAWN.get(state);
        if (drawn == null || drawn.model() == model) return false;
        drawn.pose().apply(model);
        return true;
    }

    public static void rememberPose(PlayerModel model, AvatarRenderState state) {
        AbstractClientPlayer player = Minecraft.getInstance().player;
        if (!posesAvatar(player)) {
            gesture = null;
            openedAt = Float.NaN;
            LOOK.zero();
        }
        if (!posesAvatar(player) || state.id != player.getId() || AvatarRenderStateTracker.isGuiDoll(state)) {
            DRAWN.remove(state);
            return;
        }
        pose(model, state, state.ageInTicks / 20.0f);
        DRAWN.put(state, new Drawn(model, HumanoidPose.capture(model)));
    }

    /** Whether the spatial GUI poses this player's avatar, so other posing keeps out. */
    public static boolean posesAvatar(AbstractClientPlayer player) {
        return player != null && player == Minecraft.getInstance().player && SpatialLayoutCoordinator.active();
    }

    /**
     * Reaches the arm on the target's side for the clicked slot, or rests it towards the panel's
     * middle, with the whole avatar (the model's root) stepping as far as the reach has come.
     */
    private static void pose(PlayerModel model, AvatarRenderState state, float now) {
        if (Float.isNaN(openedAt)) openedAt = now;
        if (gesture != null && PanelReach.done(now - gesture.start())) gesture = null;
        float amount = gesture == null ? 0.0f : PanelReach.reach(now - gesture.start());
        float weight = PanelReach.weight(Math.min(1.0f, (now - openedAt) / SpatialCameraEntry.SECONDS), amount);
        ModelPart root = model.root();
        Vec3 middle = SpatialGUIRenderer.panelCentre();
        if (gesture != null && gesture.target() == null) {
            PanelReach.apply(root, model.rightArm, weight);
            PanelReach.lookAt(root, model.head, null, LOOK, LOOK_STEP);
            return;
        }
        Vec3 aim = gesture == null ? middle : gesture.target();
        Vector3f target = PanelReach.toModel(aim.x, aim.y, aim.z, state.x, state.y, state.z, state.bodyRot, state.scale);
        // The left arm's pivot is on the model's +X side; the right arm takes what is dead ahead.
        ModelPart arm = target.x > 0.0f ? model.leftArm : model.rightArm;
        Vector3f toward = PanelReach.toModelDirection(state.x - middle.x, 0.0, state.z - middle.z, state.bodyRot);
        Vector3f step = PanelReach.stepFor(root, arm, toward, target).mul(amount);
        PanelReach.reachTo(root, arm, target, weight, step);
        PanelReach.lookAt(root, model.head, target, LOOK, LOOK_STEP);
    }
}
