/*
 * Drives a test client through holding items, aiming, opening screens, walls and nearby blocks,
 * and checks the shoulder camera's position, field of view, avatar drawing, crosshair, armor
 * render type and hit target. Each test starts from a fresh Minecraft, level and local player, and
 * reloads a temporary pack whose bindings define an aiming camera, a proximity camera and a
 * throwable item group. The tests advance logic with player.tick and read the camera back after
 * render, so positions reflect the last render call. The shoulder state is read through
 * ShoulderCameraController's static queries, which follow the client built in start.
 */
package solletro.client.camera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import standin.PackResourceManager;

class ShoulderCameraTest {
	/**
	 * The expected values come from this JSON. The egg ends at the throwable group's 1.5 left and
	 * 2 back, with field of view 0.8 x 70 = 56. Aiming a bow gives 0.8 left, 1.5 back and 0.9 x 70
	 * = 63. The proximity camera sits 0.6 left and 1.2 back.
	 */
	private static final String BINDINGS = """
			{"format_version": 2,
			 "cameras": {"aiming": {"camera": {"horizontal": 0.8, "depth": 1.5, "fov": 0.9, "response": 8}},
			             "proximity": {"camera": {"horizontal": 0.6, "depth": 1.2}, "enter_distance": 2.5, "exit_distance": 3.5, "instant_distance": 1,
			                           "mining_hold_seconds": 1}},
			 "item_groups": {"throwable": {"camera": {"horizontal": 1.5, "depth": 2, "fov": 0.8, "response": 10}}}}""";

	private Minecraft minecraft;
	private LocalPlayer player;

	@BeforeEach
	void start(@TempDir final Path pack) throws IOException {
		// The bindings file lives under namespace "demo".
		Files.writeString(Files.createDirectories(pack.resolve("assets/demo/punchy/bindings")).resolve("camera.json"), BINDINGS);
		minecraft = new Minecraft(pack.toFile());
		minecraft.level = new ClientLevel();
		minecraft.player = player = new LocalPlayer(minecraft.level);
		minecraft.level.addEntity(player);
		// The pack is reloaded only after the level and player exist.
		ResourceManagerHelper.get(PackType.CLIENT_RESOURCES).reload(new PackResourceManager(List.of(pack)));
	}

	private Vec3 render(final float partialTick) {
		// Renders one frame at the given partial tick, then returns where the renderer left the
		// main camera.
		minecraft.gameRenderer.render(DeltaTracker.of(partialTick));
		return minecraft.gameRenderer.mainCamera().position();
	}

	private void tick(final int times) {
		// Ticks only the local player, not the whole client.
		for (int i = 0; i < times; i++)
			player.tick();
	}

	private boolean avatarDrawn() {
		// True when the renderer's drawn states include an avatar, meaning the local player was
		// rendered.
		return minecraft.gameRenderer.drawn().stream().anyMatch(AvatarRenderState.class::isInstance);
	}

	private static void assertAt(final Vec3 expected, final Vec3 actual) {
		// Positions must match within 1e-3 blocks; the message shows the actual position.
		assertEquals(0.0, expected.distanceTo(actual), 1.0e-3, () -> "camera at " + actual);
	}

	@Test
	void holdingAnItemWithACameraMovesTheCameraToTheShoulderAndBack() {
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.EGG));
		tick(1);
		// Half a tick in, the camera is still inside the head: the avatar is left out.
		assertAt(new Vec3(-0.295, 1.62, -0.393), render(0.5f));
		// During the transition the avatar is hidden.
		assertTrue(ShoulderCameraController.shouldHideLocalPlayerDuringTransition());
		assertFalse(avatarDrawn());

		tick(40);
		// After 40 ticks the camera has fully reached the throwable offset from eye height 1.62.
		assertAt(new Vec3(-1.5, 1.62, -2.0), render(1.0f));
		assertTrue(avatarDrawn(), "the shoulder view draws the avatar in first person");

		player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
		tick(2);
		final Vec3 leaving = render(1.0f);
		// Two ticks after the hand empties, the camera is partway between the shoulder and the
		// eyes.
		assertTrue(leaving.x < -0.1 && leaving.x > -1.4, () -> "leaving through " + leaving);
		tick(40);
		assertAt(new Vec3(0.0, 1.62, 0.0), render(1.0f));
		// Back at the eyes, the controller is off and the avatar is no longer drawn.
		assertFalse(ShoulderCameraController.isActive());
		assertFalse(avatarDrawn());
	}

	@Test
	void aimingInThirdPersonShowsTheCrosshairAndTurnsArmorTranslucentUntilReleasedOrMirrored() {
		final Identifier texture = Identifier.withDefaultNamespace("textures/entity/equipment/humanoid/iron.png");
		minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BOW));
		// Holding the bow without using it keeps the vanilla third-person view, with no crosshair.
		render(1.0f);
		assertFalse(minecraft.gui.crosshairDrawn());

		minecraft.gameMode.useItem(player, InteractionHand.MAIN_HAND);
		tick(40);
		// While aiming, the camera moves to the aiming offset, the crosshair is drawn, and armor
		// uses the translucent type.
		assertAt(new Vec3(-0.8, 1.62, -1.5), render(1.0f));
		assertTrue(minecraft.gui.crosshairDrawn());
		assertEquals("entity_translucent", RenderTypes.armorCutoutNoCull(texture).name());
		assertEquals(63.0f, minecraft.gameRenderer.mainCamera().fov(), 1.0e-4f);

		// The front view turns the controller off; returning to the back view and ticking restores
		// aiming before the release.
		minecraft.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
		tick(40);
		assertFalse(ShoulderCameraController.isActive(), "a mirrored view keeps the vanilla camera");
		minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);
		tick(40);
		minecraft.gameMode.releaseUsingItem(player);
		tick(40);
		// After the release, the vanilla third-person camera returns, 4 blocks back.
		assertAt(new Vec3(0.0, 1.62, -4.0), render(1.0f));
		assertFalse(minecraft.gui.crosshairDrawn());
		assertEquals("armor_cutout_no_cull", RenderTypes.armorCutoutNoCull(texture).name());
	}

	@Test
	void spatialGuisLayoutHoldsTheCameraWhileItsScreenIsOpenAndHandsItBackToTheShoulder() {
		minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.EGG));
		tick(40);
		final Vec3 shoulder = render(1.0f);
		minecraft.setScreen(new AbstractContainerScreen<Object>(176, 166) {
		});
		// The frame rendered before ticking starts the screen layout's pose.
		render(1.0f);
		tick(10);
		// The layout's pose without the shoulder camera (SpatialGuiCompatTest), laid out at the field of view the last frame eased to.
		render(1.0f);
		final Vec3 laidOut = render(1.0f);
		// The container screen's layout pose, not the shoulder.
		assertAt(new Vec3(-0.990, 1.400, -1.571), laidOut);

		minecraft.setScreen(null);
		// The first frame after closing stays at the laid-out pose and its field of view of 70.
		assertAt(laidOut, render(1.0f));
		// The field of view comes back with the position, from the layout's 70 to the shoulder's 0.8 of it.
		assertEquals(70.0f, minecraft.gameRenderer.mainCamera().fov(), 1.0e-3f);
		tick(5);
		render(1.0f);
		// Five ticks in, the field of view is halfway from 70 to 56, at 63.
		assertEquals(63.0f, minecraft.gameRenderer.mainCamera().fov(), 1.0e-3f);
		tick(5);
		// After ten ticks both position and field of view are back at the shoulder's.
		assertAt(shoulder, render(1.0f));
		assertEquals(56.0f, minecraft.gameRenderer.mainCamera().fov(), 1.0e-3f);

		// Closed while its opening still eases the field of view, the handoff starts from the one the last frame showed.
		minecraft.setScreen(new AbstractContainerScreen<Object>(176, 166) {
		});
		render(1.0f);
		tick(2);
		render(1.0f);
		final float opening = minecraft.gameRenderer.mainCamera().fov();
		minecraft.setScreen(null);
		render(1.0f);
		// Closing mid-opening starts the handoff from the field of view the last frame showed.
		assertEquals(opening, minecraft.gameRenderer.mainCamera().fov(), 1.0e-3f);
	}

	@Test
	void aWallThatPushesTheCameraIntoTheAvatarSkipsIt() {
		minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);
		// The block stands where the shoulder offset would place the camera, so collision pulls
		// the camera within 0.6 of the eyes.
		minecraft.level.setBlock(new BlockPos(-1, 1, -1), new Block(true, false).defaultBlockState());
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.EGG));
		tick(40);
		final Vec3 camera = render(1.0f);
		assertTrue(camera.distanceTo(player.getEyePosition(1.0f)) < 0.6, () -> "camera at " + camera);
		// Being that close, the avatar is skipped, so it does not fill the view.
		assertTrue(ShoulderCameraController.shouldSkipLocalAvatarForCameraCollision());
		assertFalse(avatarDrawn());
	}

	@Test
	void theTargetIsPickedAlongTheCameraLineWithinReachOfTheEyes() {
		// The block at (-2, 1, 3) and the other player at (-1.5, 0, 1.5) lie along the line from a
		// camera 1.5 to the left; the eyes' own line misses both.
		minecraft.level.setBlock(new BlockPos(-2, 1, 3), new Block(true, false).defaultBlockState());
		final LocalPlayer other = new LocalPlayer(minecraft.level);
		other.setPos(-1.5, 0.0, 1.5);
		minecraft.level.addEntity(other);
		render(1.0f);
		assertEquals(HitResult.Type.MISS, minecraft.hitResult.getType(), "off, the eyes' line stands");

		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.EGG));
		tick(40);
		render(1.0f);
		// From the shoulder, the pick follows the camera's line and hits the other player.
		assertEquals(other, assertInstanceOf(EntityHitResult.class, minecraft.hitResult).getEntity());

		other.setPos(-1.5, 0.0, 10.0);
		render(1.0f);
		// With the other player moved away, the same line reaches the block.
		assertEquals(new BlockPos(-2, 1, 3), assertInstanceOf(BlockHitResult.class, minecraft.hitResult).getBlockPos());

		player.setPos(0.0, 0.0, -2.0);
		render(1.0f);
		// With the player moved back 2, the block is 5 blocks from the eyes, past reach, so
		// nothing is hit even though the camera line meets it.
		assertEquals(HitResult.Type.MISS, minecraft.hitResult.getType(), "past the reach from the eyes");
	}

	@Test
	void theProximityCameraComesOnNearABlockAndGoesOffPastTheExitDistanceOnceMiningStopped() {
		minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);
		minecraft.level.setBlock(new BlockPos(0, 1, 2), new Block(true, false).defaultBlockState());
		player.setPos(0.5, 0.0, 1.0);
		tick(1);
		// A block away, within instant_distance, a single tick puts the camera at the full
		// proximity offset.
		assertAt(new Vec3(-0.1, 1.62, -0.2), render(1.0f));

		player.setPos(0.5, 0.0, -1.0);
		tick(40);
		// At 3 blocks, beyond enter_distance 2.5 but within exit_distance 3.5, the camera stays
		// on.
		assertTrue(ShoulderCameraController.isActive(), "3 blocks away is within the exit distance");
		// Mining that block holds it for a second.
		player.swing(InteractionHand.MAIN_HAND);
		tick(1);
		// At 3.6 blocks, past the exit distance, the swing's mining hold keeps the camera for
		// mining_hold_seconds 1, that is 20 ticks, so it is still at the offset 10 ticks later.
		player.setPos(0.5, 0.0, -1.6);
		tick(10);
		assertAt(new Vec3(-0.1, 1.62, -2.8), render(1.0f));
		tick(60);
		// Once the hold has run out and the player is still past the exit distance, the camera
		// turns off.
		assertFalse(ShoulderCameraController.isActive());
	}
}
