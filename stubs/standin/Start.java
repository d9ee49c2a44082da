/*
 * The stand-in game's start: boots the launcher (mixins applied, entrypoints called), then plays
 * the game's part inside the transforming class loader: loads the mod's assets plus the resource
 * pack folder given on the command line, makes a client world with a local player and runs the
 * host events of a script, printing what the mod computed.
 *
 * Usage: standin.Start <pack-folder> <script>. The script holds one event a line; blank lines and
 * lines starting with # are skipped:
 *   reload    a client resource reload, as Fabric runs it; prints the loaded clips and bound types
 *   camera TYPE               sets the camera type (first_person, third_person_back, third_person_front)
 *   open-container            opens a 176x166 container screen (shown in space when Spatial GUI is loaded)
 *   click-slot INDEX X Y      clicks the slot at X Y of the open container; prints where it floats
 *   click-outside             clicks outside the container's slots
 *   close-screen              closes the open screen
 *   tick [N]                  runs N client ticks (1 if left out)
 *   render [PARTIAL]          renders a frame; prints the camera, the handoff while it lasts and,
 *                             when the local player is drawn, its root, head, arms and hands
 */
package standin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.CameraType;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.server.packs.PackType;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3d;
import org.joml.Vector3f;
import org.tastytrash.spatialGUI.render.SpatialGUIRenderer;

import solletro.client.PlayerAnimationEngine;
import solletro.client.animation.AnimationLibrary;
import solletro.client.animation.PanelReach;
import solletro.client.compat.spatial.SpatialCameraHandoff;
import standin.launch.Launcher;

public final class Start {

	/** Where the container screen opened by open-container stands, in GUI pixels. */
	private static final int LEFT = 152;
	private static final int TOP = 52;

	private Start() {
	}

	public static void main(final String[] args) throws Exception {
		System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
		if (Start.class.getClassLoader() != Launcher.classLoader()) {
			if (args.length != 2) {
				System.err.println("usage: standin.Start <pack-folder> <script>");
				System.exit(2);
			}
			// Runs again as the transforming loader's class, so that it sees the mixed-in game.
			Class.forName(Start.class.getName(), true, Launcher.boot()).getMethod("main", String[].class)
					.invoke(null, (Object) args);
			return;
		}
		System.out.println("started punchy_moves " + FabricLoader.getInstance().getModContainer("punchy_moves")
				.orElseThrow().getMetadata().getVersion().getFriendlyString());
		final Path pack = Path.of(args[0]);
		final Minecraft minecraft = new Minecraft(Files.createTempDirectory("standin").toFile());
		minecraft.level = new ClientLevel();
		minecraft.player = new LocalPlayer(minecraft.level);
		minecraft.level.addEntity(minecraft.player);
		for (final String line : Files.readAllLines(Path.of(args[1]))) {
			final String event = line.strip();
			if (event.isEmpty() || event.startsWith("#"))
				continue;
			System.out.println("> " + event);
			run(event.split("\\s+"), pack);
		}
	}

	private static void run(final String[] event, final Path pack) throws IOException {
		switch (event[0]) {
			case "reload" -> {
				ResourceManagerHelper.get(PackType.CLIENT_RESOURCES).reload(new PackResourceManager(List.of(pack)));
				final AnimationLibrary library = PlayerAnimationEngine.library();
				for (final Map.Entry<String, AnimationLibrary.Clip> clip : new TreeMap<>(library.clips()).entrySet())
					System.out.printf(Locale.ROOT, "clip %s %.2fs%n", clip.getKey(), clip.getValue().length());
				System.out.println("bound types " + library.boundTypes());
			}
			case "camera" -> Minecraft.getInstance().options.setCameraType(CameraType.valueOf(event[1].toUpperCase(Locale.ROOT)));
			case "open-container" -> Minecraft.getInstance().setScreen(new AbstractContainerScreen<Object>(LEFT, TOP) {
			});
			case "click-slot" -> {
				final Slot slot = new Slot(Integer.parseInt(event[1]), Integer.parseInt(event[2]), Integer.parseInt(event[3]));
				((AbstractContainerScreen<?>) Minecraft.getInstance().screen).slotClicked(slot, slot.index, 0, ContainerInput.PICKUP);
				if (SpatialGUIRenderer.isActive())
					System.out.println("slot on the panel at " + SpatialGUIRenderer.screenToWorld(LEFT + slot.x + 8, TOP + slot.y + 8));
			}
			case "click-outside" -> ((AbstractContainerScreen<?>) Minecraft.getInstance().screen).slotClicked(null, -999, 0, ContainerInput.PICKUP);
			case "close-screen" -> Minecraft.getInstance().setScreen(null);
			case "tick" -> {
				for (int i = event.length > 1 ? Integer.parseInt(event[1]) : 1; i > 0; i--)
					Minecraft.getInstance().tick();
			}
			case "render" -> render(event.length > 1 ? Float.parseFloat(event[1]) : 0.0f);
			default -> throw new IllegalArgumentException("Unknown event: " + String.join(" ", event));
		}
	}

	private static void render(final float partialTick) {
		final Minecraft minecraft = Minecraft.getInstance();
		minecraft.gameRenderer.render(DeltaTracker.of(partialTick));
		final Camera camera = minecraft.gameRenderer.mainCamera();
		System.out.printf(Locale.ROOT, "camera at %s yaw %.1f pitch %.1f fov %.1f%n", camera.position(), camera.yRot(),
				camera.xRot(), camera.fov());
		final float handoff = SpatialCameraHandoff.remaining();
		if (handoff > 0.0f)
			System.out.printf(Locale.ROOT, "handoff from %s, %.2f of it left%n", SpatialCameraHandoff.position(camera.position(), 1.0f),
					handoff);
		if (!camera.isDetached())
			return;
		final PlayerModel model = ((AvatarRenderer<?>) minecraft.getEntityRenderDispatcher().getRenderer(minecraft.player)).getModel();
		final ModelPart root = model.root();
		System.out.printf(Locale.ROOT, "root at (%.2f, %.2f, %.2f) head %s%n", root.x, root.y, root.z, degrees(model.head));
		for (final ModelPart arm : new ModelPart[] { model.rightArm, model.leftArm }) {
			// The hand's middle, ten pixels down the arm, carried to the world as the renderer does.
			final Vector3f hand = new Quaternionf().rotationZYX(arm.zRot, arm.yRot, arm.xRot).transform(new Vector3f(0.0f, 10.0f, 0.0f))
					.add(arm.x, arm.y, arm.z).add(root.x, root.y, root.z);
			final Vec3 feet = minecraft.player.position();
			final Vector3d world = PanelReach.toWorld(hand, feet.x, feet.y, feet.z, minecraft.player.getYRot(partialTick), 1.0f);
			System.out.printf(Locale.ROOT, "%s %s hand at (%.3f, %.3f, %.3f)%n", arm == model.rightArm ? "right arm" : "left arm ",
					degrees(arm), world.x, world.y, world.z);
		}
	}

	private static String degrees(final ModelPart part) {
		return String.format(Locale.ROOT, "(%.1f, %.1f, %.1f)", part.xRot / Mth.DEG_TO_RAD, part.yRot / Mth.DEG_TO_RAD, part.zRot / Mth.DEG_TO_RAD);
	}
}
