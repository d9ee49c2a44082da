/*
 * Checks the bridge that runs Touch & Motion's full-pose routine over the engine's pose, on a
 * local player in third person with an iron chestplate and a lever one block away. TOUCH_MOTION
 * defines the strm. classes itself, and link writes the bridge's static fields by reflection, so
 * each test starts either linked to a TouchMotionApi built over that loader or, after unlink, with
 * no api at all. render captures the body and arm pose of every humanoid model submitted for the
 * player, in submit order. That lets a test compare the player's own pose with the copies drawn by
 * its armor and cape layers.
 */
package solletro.client.compat;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mojang.blaze3d.vertex.PoseStack;

import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.server.packs.PackType;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import standin.PackResourceManager;
import standin.launch.Launcher;

/**
 * Touch & Motion's stand-in over the rendered player. The launcher leaves the stand-in out (the mod
 * is not listed in standin.mods), so a test links the bridge to it as the bridge does on finding the
 * mod: through a TouchMotionApi over a lookup that defines the stand-in's classes.
 */
class TouchMotionBridgeTest {

	/**
	 * The hook class name that the failing-routine test's lookup answers with Broken instead of a
	 * class from TOUCH_MOTION.
	 */
	private static final String HOOK = "strm.touchnmotion.TouchNMotionHook";
	/**
	 * Names outside strm. go to the launcher's loader. strm. classes are defined here from the
	 * .class bytes found as a resource, so they belong to this loader. The lock and the
	 * findLoadedClass check define each name once; a second defineClass for the same name would
	 * throw a LinkageError.
	 */
	private static final ClassLoader TOUCH_MOTION = new ClassLoader(Launcher.classLoader()) {
		@Override
		protected Class<?> loadClass(final String name, final boolean resolve) throws ClassNotFoundException {
			if (!name.startsWith("strm."))
				return super.loadClass(name, resolve);
			synchronized (getClassLoadingLock(name)) {
				final Class<?> loaded = findLoadedClass(name);
				if (loaded != null)
					return loaded;
				try (InputStream in = getResourceAsStream(name.replace('.', '/') + ".class")) {
					final byte[] bytes = in.readAllBytes();
					return defineClass(name, bytes, 0, bytes.length);
				} catch (final IOException e) {
					throw new ClassNotFoundException(name, e);
				}
			}
		}
	};
	/**
	 * The lever block: the torso turns towards it when linked, and the interact check uses it.
	 */
	private static final BlockPos LEVER = new BlockPos(0, 0, 1);

	private Minecraft minecraft;
	private LocalPlayer local;

	/**
	 * The temp directory is both the game directory and the only pack. The first listener
	 * registered for client resources is reloaded directly over it.
	 */
	@BeforeEach
	void start(@TempDir final Path pack) throws IOException {
		minecraft = new Minecraft(pack.toFile());
		minecraft.level = new ClientLevel();
		minecraft.player = local = new LocalPlayer(minecraft.level);
		minecraft.level.addEntity(local);
		minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);
		local.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));
		local.setSkin(new PlayerSkin(PlayerModelType.WIDE, true));
		minecraft.level.setBlock(LEVER, new LeverBlock().defaultBlockState());
		ResourceManagerHelper.get(PackType.CLIENT_RESOURCES).listeners().getFirst()
				.onResourceManagerReload(new PackResourceManager(List.of(pack)));
	}

	/**
	 * The bridge's fields are static, so without this reset one test's api or failure would carry
	 * into the next. link(null) leaves initialized true, so the bridge does not look for the mod
	 * again.
	 */
	@AfterEach
	void unlink() throws ReflectiveOperationException {
		link(null);
	}

	/** Leaves the bridge as its first lookup does: linked to the api, or with none. */
	private static void link(final TouchMotionApi api) throws ReflectiveOperationException {
		set("api", api);
		set("initialized", true);
		set("failed", false);
	}

	/**
	 * Fields are static, so the receiver is null; renaming any of api, initialized or failed makes
	 * getDeclaredField throw NoSuchFieldException here.
	 */
	private static void set(final String name, final Object value) throws ReflectiveOperationException {
		final Field field = TouchMotionBridge.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/**
	 * Loads without initializing through TOUCH_MOTION. A missing class becomes an unchecked
	 * IllegalStateException, so the method fits the Function the api takes as its lookup.
	 */
	private static Class<?> standIn(final String name) {
		try {
			return Class.forName(name, false, TOUCH_MOTION);
		} catch (final ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private void tick(final int ticks) {
		for (int tick = 0; tick < ticks; tick++)
			minecraft.tick();
	}

	/** Eats with the hand, whose arm the pack's use clip animates. */
	private void eat(final InteractionHand hand) {
		// Two ticks after the use let the use clip start before render reads the pose.
		local.setItemInHand(hand, new ItemStack(Items.BREAD));
		minecraft.gameMode.useItem(local, hand);
		tick(2);
	}

	/**
	 * Renders the local player; returns the body and arms of each submitted model, the player's own
	 * first, then the armor's and the cape's: x, y and z rotation in degrees, then x, y and z.
	 */
	private List<Map<String, float[]>> render() {
		final List<Map<String, float[]>> models = new ArrayList<>();
		// The state is extracted at partial tick 1.0. submit gets a null second argument and an
		// identity PoseStack, since only the model parts are read.
		final EntityRenderState state = minecraft.getEntityRenderDispatcher().extractEntity(local, 1.0f);
		minecraft.getEntityRenderDispatcher().submit(state, null, 0.0, 0.0, 0.0, new PoseStack(), new SubmitNodeCollector() {
			@Override
			public void submitModel(final EntityModel<?> model, final EntityRenderState ignored, final PoseStack poseStack) {
				// Every submitted model is cast, so a non-humanoid model here would throw a
				// ClassCastException.
				final HumanoidModel<?> humanoid = (HumanoidModel<?>) model;
				models.add(Map.of("body", pose(humanoid.body), "right_arm", pose(humanoid.rightArm), "left_arm", pose(humanoid.leftArm)));
			}

			@Override
			public void submitItem(final PoseStack poseStack, final ItemDisplayContext context, final int light, final int overlay,
					final int outline, final List<BakedQuad> quads) {
			}
		});
		return models;
	}

	/**
	 * Rotations are turned from radians into degrees to match the clip's values; the offsets stay
	 * in model pixels.
	 */
	private static float[] pose(final ModelPart part) {
		return new float[] {(float) Math.toDegrees(part.xRot), (float) Math.toDegrees(part.yRot), (float) Math.toDegrees(part.zRot),
				part.x, part.y, part.z};
	}

	/**
	 * Compares all six numbers of each named part within 0.001. The part name is the failure
	 * message.
	 */
	private static void assertCarried(final Map<String, float[]> drawn, final Map<String, float[]> layer, final String... parts) {
		for (final String part : parts)
			assertArrayEquals(drawn.get(part), layer.get(part), 1.0e-3f, part);
	}

	@Test
	void theFullPoseRunsAfterThePackKeepingItsArmAndArmorAndCapeCarryIt() throws ReflectiveOperationException {
		// Linked with the unmodified lookup, so the full routine runs after the pack's pose.
		link(new TouchMotionApi(TouchMotionBridgeTest::standIn));
		eat(InteractionHand.MAIN_HAND);
		final List<Map<String, float[]>> drawn = render();
		// Index 1 of the body's values is its y rotation in degrees.
		final float turn = drawn.getFirst().get("body")[1];
		assertTrue(turn < -1.0f, "the stand-in turns the torso towards the lever, at " + turn);
		// The use clip holds the right arm at -60, -10, 0, which the stand-in would aim at the
		// lever: kept, and turned with the torso.
		assertArrayEquals(new float[] {-60.0f, -10.0f + turn, 0.0f}, Arrays.copyOf(drawn.getFirst().get("right_arm"), 3), 0.5f);
		// The armor, drawn second, must carry the body and both arms. For the cape, drawn third,
		// only the body is compared.
		assertCarried(drawn.getFirst(), drawn.get(1), "body", "right_arm", "left_arm");
		assertCarried(drawn.getFirst(), drawn.get(2), "body");
	}

	@Test
	void withoutTouchMotionNothingChanges() {
		// Not linked: eating with the off hand raises the left arm to -60, 10, 0, the mirror of
		// the main hand's -60, -10, 0. The body and right arm stay within 2.5 degrees of rest.
		eat(InteractionHand.OFF_HAND);
		final List<Map<String, float[]>> drawn = render();
		assertArrayEquals(new float[] {0.0f, 0.0f, 0.0f}, Arrays.copyOf(drawn.getFirst().get("body"), 3), 2.5f);
		assertArrayEquals(new float[] {-60.0f, 10.0f, 0.0f}, Arrays.copyOf(drawn.getFirst().get("left_arm"), 3), 0.5f);
		assertEquals(0.0f, drawn.getFirst().get("right_arm")[0], 2.5f, "no hand reaches for the lever");
		tick(10);
		// After ten more ticks, the lever use raises the right arm to -60 on its own, with no
		// routine involved.
		minecraft.gameMode.useItemOn(local, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.ZERO, LEVER));
		tick(2);
		assertEquals(-60.0f, render().getFirst().get("right_arm")[0], 0.5f, "a lever use is an interact");
	}

	/** A full-pose routine that throws, counting its calls. */
	public static final class Broken {
		static int calls;

		public static void applyAll(final UUID uuid, final Function<String, ModelPart> parts) {
			calls++;
			parts.apply("right_arm").xRot = 1.0f;
			throw new IllegalStateException("broken routine");
		}

		public static boolean customized(final Object model) {
			return false;
		}
	}

	@Test
	void aFailingRoutineTurnsTheBridgeOffAndLeavesThePackPose() throws ReflectiveOperationException {
		// The lookup answers the hook name with Broken and every other name from TOUCH_MOTION.
		link(new TouchMotionApi(name -> name.equals(HOOK) ? Broken.class : standIn(name)));
		// The counter is static, so it is reset before the eat that triggers the routine.
		Broken.calls = 0;
		eat(InteractionHand.OFF_HAND);
		final List<Map<String, float[]>> drawn = render();
		// The right arm is back within 2.5 degrees of 0, although Broken set it to about 57.3
		// degrees before throwing.
		assertEquals(0.0f, drawn.getFirst().get("right_arm")[0], 2.5f, "the routine's change is undone");
		assertArrayEquals(new float[] {-60.0f, 10.0f, 0.0f}, Arrays.copyOf(drawn.getFirst().get("left_arm"), 3), 0.5f);
		assertCarried(drawn.getFirst(), drawn.get(1), "left_arm");
		// A second frame. The count staying at 1 shows the bridge did not call the routine again.
		render();
		assertEquals(1, Broken.calls, "the bridge is off after the failure");
	}
}
