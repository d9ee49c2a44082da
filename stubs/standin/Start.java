/*
 * The stand-in game's start: boots the launcher (mixins applied, entrypoints called), then plays
 * the game's part inside the transforming class loader: loads the mod's assets plus the resource
 * pack folder given on the command line, makes a client world with a local player and runs the
 * host events of a script, printing what the mod computed.
 *
 * Usage: standin.Start <pack-folder> <script>. The script holds one event a line; blank lines and
 * lines starting with # are skipped:
 *   reload    a client resource reload, as Fabric runs it; prints the loaded clips and bound types
 *   serve V.. starts the stand-in version server with versions V.. and points the mod's update
 *             setting at it (until then it points at a loopback port where nothing answers)
 *   restart   quits and starts the game again in a new process, same game folder and settings,
 *             which plays the rest of the script
 *   inventory opens the player's inventory (427 x 240) and renders a frame; prints what it drew
 *   mouse X Y a left click at X Y on the open screen, then a frame; prints whether the screen took
 *             it, any link opened and what the frame drew
 */
package standin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.packs.PackType;

import solletro.client.PlayerAnimationEngine;
import solletro.client.animation.AnimationLibrary;
import standin.launch.Launcher;

public final class Start {

	/** The mod's setting naming its version server's address. */
	private static final String UPDATE_URL = "punchy_moves.update_url";
	private static VersionServer versions;
	private static AbstractContainerScreen<?> screen;

	private Start() {
	}

	public static void main(final String[] args) throws Exception {
		System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
		if (Start.class.getClassLoader() != Launcher.classLoader()) {
			if (args.length != 2) {
				System.err.println("usage: standin.Start <pack-folder> <script>");
				System.exit(2);
			}
			// The game folder and the version server's address outlive a restart; unless given, the
			// server points at a loopback port that was just let go, so nothing answers there.
			if (System.getProperty("standin.gameDir") == null)
				System.setProperty("standin.gameDir", Files.createTempDirectory("standin").toString());
			if (System.getProperty(UPDATE_URL) == null)
				try (VersionServer down = new VersionServer()) {
					System.setProperty(UPDATE_URL, down.address().toString());
				}
			// Runs again as the transforming loader's class, so that it sees the mixed-in game.
			Class.forName(Start.class.getName(), true, Launcher.boot()).getMethod("main", String[].class)
					.invoke(null, (Object) args);
			return;
		}
		System.out.println("started punchy_moves " + FabricLoader.getInstance().getModContainer("punchy_moves")
				.orElseThrow().getMetadata().getVersion().getFriendlyString());
		final Path pack = Path.of(args[0]);
		final Minecraft minecraft = new Minecraft(Path.of(System.getProperty("standin.gameDir")).toFile());
		minecraft.level = new ClientLevel();
		minecraft.player = new LocalPlayer(minecraft.level);
		minecraft.level.addEntity(minecraft.player);
		final List<String> lines = Files.readAllLines(Path.of(args[1]));
		for (int index = 0; index < lines.size(); index++) {
			final String event = lines.get(index).strip();
			if (event.isEmpty() || event.startsWith("#"))
				continue;
			System.out.println("> " + event);
			if (event.equals("restart")) {
				restart(args[0], lines.subList(index + 1, lines.size()));
				break;
			}
			run(event.split("\\s+"), pack);
		}
		if (versions != null)
			versions.close();
	}

	/** Starts the game again in a new process that plays the rest of the script, and waits for it. */
	private static void restart(final String pack, final List<String> rest) throws IOException, InterruptedException {
		final Path script = Files.write(Files.createTempFile("standin", ".script"), rest);
		final List<String> command = new ArrayList<>(List.of(ProcessHandle.current().info().command().orElseThrow(),
				"-cp", System.getProperty("java.class.path")));
		for (final String name : System.getProperties().stringPropertyNames())
			if (name.startsWith("standin.") || name.startsWith("punchy_moves."))
				command.add("-D" + name + "=" + System.getProperty(name));
		command.addAll(List.of(Start.class.getName(), pack, script.toString()));
		System.out.flush();
		final int status = new ProcessBuilder(command).inheritIO().start().waitFor();
		if (status != 0)
			throw new IllegalStateException("The restarted game failed with status " + status);
	}

	/** Renders a frame of the open screen and prints what it drew. */
	private static void frame() {
		final GuiGraphics graphics = new GuiGraphics();
		screen.render(graphics, 0, 0, 0f);
		if (graphics.drawn.isEmpty())
			System.out.println("frame: nothing drawn");
		graphics.drawn.forEach(drawn -> System.out.println("frame: " + drawn));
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
			case "serve" -> {
				if (versions != null)
					versions.close();
				versions = new VersionServer(List.of(event).subList(1, event.length).toArray(String[]::new));
				System.setProperty(UPDATE_URL, versions.address().toString());
				System.out.println("serving " + versions.address());
			}
			case "inventory" -> {
				screen = new InventoryScreen(Minecraft.getInstance().player);
				screen.init(427, 240);
				frame();
			}
			case "mouse" -> {
				final boolean taken = screen.mouseClicked(
						new MouseButtonEvent(Double.parseDouble(event[1]), Double.parseDouble(event[2]), 0), false);
				System.out.println(taken ? "click taken" : "click not taken");
				Util.OPENED.forEach(uri -> System.out.println("opened " + uri));
				Util.OPENED.clear();
				frame();
			}
			default -> throw new IllegalArgumentException("Unknown event: " + String.join(" ", event));
		}
	}
}
