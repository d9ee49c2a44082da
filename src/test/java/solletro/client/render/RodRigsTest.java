/*
 * Checks RodRigs end to end: writeRod puts a rig definition and a fishing rod's item and model
 * into a pack folder, and reload passes that folder to RodRigs.reload before asking RodRigs.match
 * about QUAD. Matching reads whatever the last reload found, so each check writes, reloads and
 * then matches.
 */
package solletro.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.world.item.Items;

import standin.PackResourceManager;

public class RodRigsTest {
	/** A face of the rod's pole: outside the rig's parts. */
	public static final BakedQuad QUAD = new BakedQuad(new Vector3f(0.45f, 0.0f, 0.45f), new Vector3f(0.55f, 0.0f, 0.45f),
			new Vector3f(0.55f, 0.8f, 0.45f), new Vector3f(0.45f, 0.8f, 0.45f));

	/** Writes a rig definition and the fishing rod's item and model: a pole, and a line touching its side. */
	public static void writeRod(final Path pack, final String definition) throws IOException {
		write(pack, "punchy_moves/punchy/model_parts_items/definitions/rod.json", definition);
		write(pack, "minecraft/items/fishing_rod.json", "{\"model\": {\"type\": \"minecraft:model\", \"model\": \"minecraft:item/fishing_rod\"}}");
		write(pack, "minecraft/models/item/fishing_rod.json", "{\"elements\": ["
				+ "{\"name\": \"pole\", \"from\": [7, 0, 7], \"to\": [9, 14, 9]},"
				+ "{\"name\": \"line\", \"from\": [9, 10, 8], \"to\": [13, 10.5, 8.5]}]}");
	}

	private static void write(final Path pack, final String path, final String json) throws IOException {
		// Files land under assets/<namespace>/, as a resource pack lays them out.
		final Path file = pack.resolve("assets").resolve(path);
		Files.createDirectories(file.getParent());
		Files.writeString(file, json);
	}

	private static RodRigs.Match reload(final Path pack, final String definition) throws IOException {
		writeRod(pack, definition);
		RodRigs.reload(new PackResourceManager(List.of(pack)));
		return RodRigs.match(Items.FISHING_ROD, List.of(QUAD));
	}

	@Test
	void namedBonesOfARodModelBecomeARigPivotedWhereTheyMeetTheRod(@TempDir final Path pack) throws IOException {
		final RodRigs.Match match = reload(pack, "{\"items\": [\"minecraft:fishing_rod\"], \"bone_physics\": [{\"line\": {}}]}");
		// The line box meets the pole's side at x 9, and that face's centre, (9, 10.25, 8.25) in
		// model pixels, divided by 16 gives the pivot in block units.
		assertEquals(new Vector3f(9.0f, 10.25f, 8.25f).div(16.0f), match.rig().pivot());
		// QUAD spans x 7.2 to 8.8 pixels, short of the line's x 9, so it stays still.
		assertEquals(List.of(QUAD), match.still());
	}

	@Test
	void definitionsWithoutBonesOrForItemsThatAreNoRodAreSkipped(@TempDir final Path pack) throws IOException {
		assertNull(reload(pack, "{\"items\": \"minecraft:fishing_rod\"}"));
		// This reload sees only the stick definition, because writeString replaces the earlier
		// file.
		assertNull(reload(pack, "{\"items\": \"minecraft:stick\", \"hide_bones_while_cast\": \"line\"}"));
	}
}
