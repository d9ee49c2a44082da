/*
 * Spatial GUI (loaded in the test run) showing a container around the whole avatar: slot clicks
 * reach for the slot, the pose carries to other models of the draw, and the camera enters from the
 * shown pose, lays out around the avatar (moved by JEI's flag) and hands off on close.
 */
package solletro.client.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.tastytrash.spatialGUI.render.SpatialGUIRenderer;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.phys.Vec3;

import solletro.client.animation.PanelReach;
import solletro.client.compat.spatial.SpatialCameraHandoff;

/**
 * Every test starts with the container screen already open for ten ticks in third-person back
 * view. By then the camera's move into the panel layout has finished before the test acts.
 */
class SpatialGuiCompatTest {
    private Minecraft minecraft;
    /**
     * The screen is 152 by 52; click adds the same two numbers to a slot's position when it asks
     * the panel where that slot is in the world.
     */
    private AbstractContainerScreen<Object> screen;

    @BeforeEach
    void world(@TempDir Path dir) {
        minecraft = new Minecraft(dir.toFile());
        minecraft.level = new ClientLevel();
        minecraft.player = new LocalPlayer(minecraft.level);
        minecraft.level.addEntity(minecraft.player);
        minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        screen = new AbstractContainerScreen<>(152, 52) {
        };
        // The first render happens before the screen opens, so the camera has a shown pose for the
        // transition to start from. The ten ticks after opening let that transition finish.
        render();
        minecraft.setScreen(screen);
        render();
        tick(10);
        render();
    }

    private void render() {
        // Partial tick 0, so each frame shows the state of the last completed tick.
        minecraft.gameRenderer.render(DeltaTracker.of(0.0f));
    }

    private void tick(int ticks) {
        for (int i = 0; i < ticks; i++) minecraft.tick();
    }

    private Vec3 click(int x, int y) {
        // The slot click is what starts the reach. The returned point is the world position for
        // screen point (152 + x + 8, 52 + y + 8); for (150, 20) that is screenToWorld(310, 80).
        screen.slotClicked(new Slot(0, x, y), 0, 0, ContainerInput.PICKUP);
        return SpatialGUIRenderer.screenToWorld(152 + x + 8, 52 + y + 8);
    }

    private PlayerModel model() {
        // The renderer's model keeps the pose from its last setupAnim, so tests read it only after
        // a render or an explicit setupAnim.
        return ((AvatarRenderer<?>) minecraft.getEntityRenderDispatcher().getRenderer(minecraft.player)).getModel();
    }

    /** How far the arm's hand, ten pixels down it, is from the point, in model pixels. */
    private float handGap(ModelPart arm, Vec3 point) {
        // The hand is the point 10 pixels down the arm, turned by the arm's rotation in ZYX order
        // and moved by the arm's pivot plus the root's offset. The root offset carries the
        // avatar's step towards the panel.
        ModelPart root = model().root();
        Vector3f hand = new Quaternionf().rotationZYX(arm.zRot, arm.yRot, arm.xRot).transform(new Vector3f(0, 10, 0))
                .add(arm.x + root.x, arm.y + root.y, arm.z + root.z);
        return hand.distance(PanelReach.toModel(point.x, point.y, point.z, 0, 0, 0, 0, 1));
    }

    @Test
    void slotClickStepsTheAvatarInAndReachesTheArmOnThatSideToTheSlot() {
        // x 150 lies on the right arm's side and x 0 on the left. Four ticks bring the hand within
        // 0.6 pixels of the slot; eight more take it over 8 pixels away.
        Vec3 slot = click(150, 20);
        tick(4);
        render();
        assertEquals(0.0f, handGap(model().rightArm, slot), 0.6f);
        assertTrue(model().root().z < -5.0f, "the avatar steps towards the panel");
        tick(8);
        render();
        assertTrue(handGap(model().rightArm, slot) > 8.0f, "the reach has come back");

        Vec3 left = click(0, 20);
        tick(4);
        render();
        assertEquals(0.0f, handGap(model().leftArm, left), 0.6f);
    }

    @Test
    void aClickDuringAReachGoesOnFromItsWeight() {
        // Two ticks into a left reach, a click on the right side starts the right arm at the pitch
        // the left arm had reached, within 0.05 radians, rather than from rest.
        click(0, 20);
        tick(2);
        render();
        float raised = model().leftArm.xRot;
        click(150, 20);
        render();
        assertEquals(raised, model().rightArm.xRot, 0.05f);
    }

    @Test
    void otherModelsOfTheDrawCarryThePoseUntilTheScreenCloses() {
        click(150, 20);
        tick(4);
        // One state is extracted and reused after the screen closes, so only the screen differs
        // between the two checks.
        AvatarRenderState state = (AvatarRenderState) minecraft.getEntityRenderDispatcher().extractEntity(minecraft.player, 0.0f);
        model().setupAnim(state);
        // A second model baked from the player layer, like the ones drawn by the armor and cape
        // layers, must copy the right arm's pose while the screen is open.
        PlayerModel cape = new PlayerModel(minecraft.getEntityModels().bakeLayer(ModelLayers.PLAYER), false);
        cape.setupAnim(state);
        assertEquals(model().rightArm.storePose(), cape.rightArm.storePose());
        assertTrue(SpatialGuiCompat.posesAvatar(minecraft.player));

        minecraft.setScreen(null);
        model().setupAnim(state);
        cape.setupAnim(state);
        assertEquals(0.0f, cape.rightArm.xRot, 0.05f, "back to the idle's sway");
        assertFalse(SpatialGuiCompat.posesAvatar(minecraft.player));
    }

    @Test
    void cameraEntersFromTheShownPoseLaysOutAroundTheAvatarAndHandsOff() {
        // Closing and ticking twenty times returns the camera to plain third person; that position
        // is the pose shown before the panel opens.
        minecraft.setScreen(null);
        tick(20);
        render();
        Camera camera = minecraft.gameRenderer.mainCamera();
        Vec3 shown = camera.position();
        minecraft.setScreen(screen);
        render();
        // Positions are compared by toString, which prints three decimals, as the expected
        // literals show.
        assertEquals(shown.toString(), camera.position().toString(), "the transition starts from the shown pose");
        tick(10);
        render();
        // 1.1 blocks framed at 70 degrees puts the camera 1.571 behind the avatar, 1 behind the panel.
        assertEquals("(-0.990, 1.400, -1.571)", camera.position().toString());
        assertEquals(17.66f, camera.xRot(), 0.01f);
        // The JEI flag is set for a single render and cleared at once, because the settings are
        // static and would carry into later tests. It moves the layout from x -0.990 to -1.430,
        // 0.44 to the left.
        SpatialGuiSettings.setJeiLoaded(true);
        render();
        SpatialGuiSettings.setJeiLoaded(false);
        assertEquals("(-1.430, 1.400, -1.571)", camera.position().toString(), "JEI's list moves the layout left");

        minecraft.setScreen(null);
        render();
        // On close, the camera is drawn at the pose shown before the panel. The handoff starts
        // with remaining 1.0, and at that weight it gives the last laid-out position. Ten ticks
        // bring remaining down to 0.
        assertEquals(shown.toString(), camera.position().toString());
        assertEquals(1.0f, SpatialCameraHandoff.remaining());
        assertEquals("(-1.430, 1.400, -1.571)", SpatialCameraHandoff.position(camera.position(), 1.0f).toString());
        tick(10);
        render();
        assertEquals(0.0f, SpatialCameraHandoff.remaining());
    }
}
