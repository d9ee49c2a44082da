/*
 * The stand-in game's start: boots the launcher (mixins applied, entrypoints called), then plays
 * the game's part inside the transforming class loader: loads the mod's assets plus the resource
 * pack folder given on the command line, makes a client world with a local player and runs the
 * host events of a script, printing what the mod computed.
 *
 * Usage: standin.Start <pack-folder> <script>. The script holds one event a line; blank lines and
 * lines starting with # are skipped:
 *   reload    a client resource reload, as Fabric runs it; prints the loaded clips and bound types
 *   tick N    N client ticks
 *   keys      lists the options' key mappings, as the controls screen does; prints each name and key
 *   bind NAME KEY  the controls screen binds mapping NAME to KEY (a key name, e.g. key.keyboard.h),
 *             which saves the options file
 *   press KEY the keyboard handler clicks KEY, then one client tick; prints the last emote the
 *             engine was asked to play on the player, if any
 *   hud       one HUD tick (not paused); prints the overlay message, if any, and clears it
 *   restart   saves the options file and starts a new game on the same folder (options loaded,
 *             world and player made); the script reloads resources after it
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackType;

import solletro.client.PlayerAnimationEngine;
import solletro.client.animation.AnimationLibrary;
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
		startGame(Files.createTempDirectory("standin").toFile());
		for (final String line : Files.readAllLines(Path.of(args[1]))) {
			final String event = line.strip();
			if (event.isEmpty() || event.startsWith("#"))
				continue;
			System.out.println("> " + event);
			run(event.split("\\s+"), pack);
		}
	}

	private static void startGame(final File gameDirectory) {
		final Minecraft minecraft = new Minecraft(gameDirectory);
		minecraft.level = new ClientLevel();
		minecraft.player = new LocalPlayer(minecraft.level);
		minecraft.level.addEntity(minecraft.player);
	}

	private static void run(final String[] event, final Path pack) throws IOException {
		final Minecraft minecraft = Minecraft.getInstance();
		switch (event[0]) {
			case "reload" -> {
				ResourceManagerHelper.get(PackType.CLIENT_RESOURCES).reload(new PackResourceManager(List.of(pack)));
				final AnimationLibrary library = PlayerAnimationEngine.library();
				for (final Map.Entry<String, AnimationLibrary.Clip> clip : new TreeMap<>(library.clips()).entrySet())
					System.out.printf(Locale.ROOT, "clip %s %.2fs%n", clip.getKey(), clip.getValue().length());
				System.out.println("bound types " + library.boundTypes());
			}
			case "tick" -> {
				for (int i = Integer.parseInt(event[1]); i > 0; i--)
					minecraft.tick();
			}
			case "keys" -> {
				for (final KeyMapping mapping : minecraft.options.keyMappings)
					System.out.println("key " + mapping.getName() + " " + mapping.saveString());
			}
			case "bind" -> {
				minecraft.options.setKey(Arrays.stream(minecraft.options.keyMappings)
						.filter(m -> m.getName().equals(event[1])).findFirst().orElseThrow(), InputConstants.getKey(event[2]));
				KeyMapping.resetMapping();
			}
			case "press" -> {
				KeyMapping.click(InputConstants.getKey(event[1]));
				minecraft.tick();
				System.out.println("emote " + PlayerAnimationEngine.LAST_EMOTES.getOrDefault(minecraft.player, "none"));
			}
			case "hud" -> {
				minecraft.gui.tick(false);
				final Component message = minecraft.gui.overlayMessage();
				System.out.println("overlay " + (message == null ? "none" : message.getString()));
				minecraft.gui.setOverlayMessage(null, false);
			}
			case "restart" -> {
				minecraft.options.save();
				startGame(minecraft.gameDirectory);
			}
			default -> throw new IllegalArgumentException("Unknown event: " + String.join(" ", event));
		}
	}
}
