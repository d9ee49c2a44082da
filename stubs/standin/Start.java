/*
 * The stand-in game's start: boots the launcher (mixins applied, entrypoints called), then plays
 * the game's part inside the transforming class loader: loads the mod's assets plus the resource
 * pack folder given on the command line, makes a client world with a local player and runs the
 * host events of a script, printing what the mod computed.
 *
 * Usage: standin.Start <pack-folder> <script>. The script holds one event a line; blank lines and
 * lines starting with # are skipped:
 *   reload    a client resource reload, as Fabric runs it; prints the loaded clips and bound types
 *   hold ITEM [offhand]   puts the item (an id such as minecraft:egg, or air) in the main or off hand
 *   aim       uses the main hand's item (a bow starts drawing)
 *   release   releases the item in use
 *   mouse DX DY   turns the player as a mouse movement does
 *   view first|back|front   sets the camera type (F5)
 *   block X Y Z   places a solid block
 *   tick [N]  ticks the local player N times (1 when absent)
 *   render [PARTIAL]   draws a frame (partial tick 1 when absent); prints the camera, the shoulder
 *             camera's state, the crosshair, the armor render type, whether the avatar is drawn
 *             and the picked target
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
import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

import solletro.client.PlayerAnimationEngine;
import solletro.client.animation.AnimationLibrary;
import solletro.client.camera.ShoulderCameraController;
import standin.launch.Launcher;

public final class Start {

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
		final Minecraft minecraft = Minecraft.getInstance();
		final LocalPlayer player = minecraft.player;
		switch (event[0]) {
			case "reload" -> {
				ResourceManagerHelper.get(PackType.CLIENT_RESOURCES).reload(new PackResourceManager(List.of(pack)));
				final AnimationLibrary library = PlayerAnimationEngine.library();
				for (final Map.Entry<String, AnimationLibrary.Clip> clip : new TreeMap<>(library.clips()).entrySet())
					System.out.printf(Locale.ROOT, "clip %s %.2fs%n", clip.getKey(), clip.getValue().length());
				System.out.println("bound types " + library.boundTypes());
			}
			case "hold" -> player.setItemInHand(event.length > 2 ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND,
					new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(event[1]))));
			case "aim" -> minecraft.gameMode.useItem(player, InteractionHand.MAIN_HAND);
			case "release" -> minecraft.gameMode.releaseUsingItem(player);
			case "mouse" -> player.turn(Double.parseDouble(event[1]), Double.parseDouble(event[2]));
			case "view" -> minecraft.options.setCameraType(switch (event[1]) {
				case "back" -> CameraType.THIRD_PERSON_BACK;
				case "front" -> CameraType.THIRD_PERSON_FRONT;
				default -> CameraType.FIRST_PERSON;
			});
			case "block" -> minecraft.level.setBlock(new BlockPos(Integer.parseInt(event[1]), Integer.parseInt(event[2]),
					Integer.parseInt(event[3])), new Block(true, false).defaultBlockState());
			case "tick" -> {
				for (int i = event.length > 1 ? Integer.parseInt(event[1]) : 1; i > 0; i--)
					player.tick();
			}
			case "render" -> {
				minecraft.gameRenderer.render(DeltaTracker.of(event.length > 1 ? Float.parseFloat(event[1]) : 1.0f));
				final Camera camera = minecraft.gameRenderer.mainCamera();
				System.out.printf(Locale.ROOT, "camera %s fov %.1f, shoulder %s, hidden in transition %s, skipped for collision %s%n",
						camera.position(), camera.fov(), ShoulderCameraController.isActive() ? "on" : "off",
						ShoulderCameraController.shouldHideLocalPlayerDuringTransition(),
						ShoulderCameraController.shouldSkipLocalAvatarForCameraCollision());
				System.out.printf("crosshair %s, armor %s, avatar %s%n", minecraft.gui.crosshairDrawn() ? "shown" : "hidden",
						RenderTypes.armorCutoutNoCull(Identifier.withDefaultNamespace("textures/entity/equipment/humanoid/iron.png")).name(),
						minecraft.gameRenderer.drawn().stream().anyMatch(state -> state instanceof AvatarRenderState avatar
								&& avatar.id == player.getId()) ? "drawn" : "not drawn");
				System.out.println("target " + target(minecraft.hitResult));
			}
			default -> throw new IllegalArgumentException("Unknown event: " + String.join(" ", event));
		}
	}

	private static String target(final HitResult hit) {
		if (hit instanceof EntityHitResult entity)
			return "entity " + entity.getEntity().getId() + " at " + hit.getLocation();
		if (hit instanceof BlockHitResult block && hit.getType() == HitResult.Type.BLOCK)
			return "block " + block.getBlockPos() + " at " + hit.getLocation();
		return "none";
	}
}
