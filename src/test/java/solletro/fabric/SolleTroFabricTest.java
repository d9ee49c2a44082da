/*
 * Checks what the mod's Fabric entrypoint left behind once the launcher ran it: new Options yields
 * SavedEmoteKeys.StartupOptions, and exactly one client resource reload listener is registered,
 * punchy_moves:animations. Running that listener on a pack then loads the pack's animation clips
 * beside the mod's own, and the rod rigs too, using RodRigsTest's rod files and QUAD.
 */
package solletro.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.client.Options;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.world.item.Items;

import solletro.client.PlayerAnimationEngine;
import solletro.client.emote.SavedEmoteKeys;
import solletro.client.render.RodRigs;
import solletro.client.render.RodRigsTest;
import standin.PackResourceManager;

class SolleTroFabricTest {

	@Test
	void startRegistersOneReloadListenerThatLoadsAnimationsAndRigs(@TempDir final Path pack) throws IOException {
		// The launcher has applied the mixins and called onInitialize before any test runs.
		assertInstanceOf(SavedEmoteKeys.StartupOptions.class, new Options(pack.toFile()));
		final List<SimpleSynchronousResourceReloadListener> listeners =
				ResourceManagerHelper.get(PackType.CLIENT_RESOURCES).listeners();
		assertEquals(List.of(Identifier.fromNamespaceAndPath("punchy_moves", "animations")),
				listeners.stream().map(SimpleSynchronousResourceReloadListener::getFabricId).toList());

		// Items as one string and bone_physics as one object are accepted too, as the match below
		// shows.
		RodRigsTest.writeRod(pack, "{\"items\": \"minecraft:fishing_rod\", \"bone_physics\": {\"line\": {}}}");
		// This clip sits in the namespace mine, not the mod's own.
		Files.writeString(Files.createDirectories(pack.resolve("assets/mine/punchy/animations")).resolve("wave.json"),
				"{\"animations\": {\"wave\": {\"animation_length\": 0.5, \"bones\": {}}}}");
		// Calling the listener directly, not through ResourceManagerHelper.reload, shows that this
		// one listener does both loads.
		listeners.getFirst().onResourceManagerReload(new PackResourceManager(List.of(pack)));

		assertEquals(0.5f, PlayerAnimationEngine.library().clips().get("wave").length());
		assertNotNull(PlayerAnimationEngine.library().clips().get("idle"), "the mod's own clips load too");
		assertNotNull(RodRigs.match(Items.FISHING_ROD, List.of(RodRigsTest.QUAD)));
	}
}
