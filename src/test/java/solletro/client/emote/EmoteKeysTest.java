/*
 * Tests emote keys defined by a resource pack. Each emote id gets a key mapping named
 * key.punchy_moves.emote.<id> once resources load and the first tick runs. A binding must survive
 * a restart that shares the game directory. A tutorial overlay names the bound emote keys once,
 * and a restart does not show it again.
 */
package solletro.client.emote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.packs.PackType;

import solletro.client.PlayerAnimationEngine;
import standin.PackResourceManager;

class EmoteKeysTest {

	/**
	 * One pack directory per test; each test gets its own game directory as a parameter.
	 */
	@TempDir
	Path pack;

	/** The game with a world, after its resource load and first client tick. */
	private Minecraft start(final Minecraft minecraft) throws IOException {
		// The level and player are set before the reload and the tick, so both run with a player
		// present.
		minecraft.level = new ClientLevel();
		minecraft.player = new LocalPlayer(minecraft.level);
		minecraft.level.addEntity(minecraft.player);
		ResourceManagerHelper.get(PackType.CLIENT_RESOURCES).reload(new PackResourceManager(List.of(pack)));
		minecraft.tick();
		return minecraft;
	}

	/**
	 * orElseThrow fails the test when no key mapping exists for that emote id.
	 */
	private static KeyMapping mapping(final Minecraft minecraft, final String emote) {
		return Arrays.stream(minecraft.options.keyMappings)
				.filter(m -> m.getName().equals("key.punchy_moves.emote." + emote)).findFirst().orElseThrow();
	}

	@Test
	void savedEmoteKeySurvivesRestartAndPlaysOnPress(@TempDir final Path game) throws IOException {
		// The pack adds one clip, bow_down, which tilts the body 30 degrees, and binds the emote
		// id bow to it.
		Files.writeString(Files.createDirectories(pack.resolve("assets/mine/punchy/animations")).resolve("bow.json"),
				"{\"animations\": {\"bow_down\": {\"animation_length\": 1, \"bones\": {\"body\": {\"rotation\": [30, 0, 0]}}}}}");
		Files.writeString(Files.createDirectories(pack.resolve("assets/mine/punchy/bindings")).resolve("emotes.json"),
				"{\"default_animations\": [{\"type\": \"emotes\", \"entries\": [{\"id\": \"bow\", \"animation\": \"bow_down\"}]}]}");
		final Minecraft first = start(new Minecraft(game.toFile()));
		first.options.setKey(mapping(first, "bow"), InputConstants.getKey("key.keyboard.h"));

		// The restarted game saves before its emote keys exist: only the startup lines still hold them.
		final Minecraft restarted = new Minecraft(game.toFile());
		restarted.options.save();
		start(restarted);
		// The save that ran before the key existed must not have dropped the h binding written by
		// the first game.
		assertEquals("key.keyboard.h", mapping(restarted, "bow").saveString());

		// suppressesNotEnoughAnimations serves as the sign that an emote is playing.
		assertFalse(PlayerAnimationEngine.suppressesNotEnoughAnimations(restarted.player), "nothing plays yet");
		// click only records the press; the following tick runs the emote.
		KeyMapping.click(InputConstants.getKey("key.keyboard.h"));
		restarted.tick();
		assertTrue(PlayerAnimationEngine.suppressesNotEnoughAnimations(restarted.player), "the emote plays");
	}

	@Test
	void tutorialNamesTheBoundEmoteKeysOnceAndRemembers(@TempDir final Path game) throws IOException {
		final Minecraft minecraft = start(new Minecraft(game.toFile()));
		// Unbinding wave leaves no emote with a key, so the tick has nothing to show.
		minecraft.options.setKey(mapping(minecraft, "wave"), InputConstants.UNKNOWN);
		minecraft.gui.tick(false);
		assertNull(minecraft.gui.overlayMessage(), "nothing to teach while no emote has a key");

		minecraft.options.setKey(mapping(minecraft, "wave"), InputConstants.getKey("key.keyboard.j"));
		minecraft.gui.tick(false);
		// The overlay names the key as J followed by the emote's name, Wave.
		assertEquals("Emote keys: J Wave", minecraft.gui.overlayMessage().getString());
		// Clearing the message and ticking again does not bring it back within the same game.
		minecraft.gui.setOverlayMessage(null, false);
		minecraft.gui.tick(false);
		assertNull(minecraft.gui.overlayMessage());

		// A new game over the same directory still shows nothing, so the shown state was kept with
		// the game's saved data.
		final Minecraft restarted = start(new Minecraft(game.toFile()));
		restarted.gui.tick(false);
		assertNull(restarted.gui.overlayMessage());
	}
}
