/*
 * A rigged fishing rod drawn in third person: where the cast line starts, and its hanging parts.
 */
package solletro.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mojang.blaze3d.vertex.PoseStack;

import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.FishingHookRenderState;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.server.packs.PackType;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import standin.Frame;
import standin.PackResourceManager;

/**
 * Each test uses a pack with one rod model of three elements: a pole, a line and a lure. The pack
 * rigs the lure with bone physics and hides the line while cast. The player holds the rod in third
 * person, and the collector records the matrix of each item part drawn.
 */
class FishingRodLinesTest {
	/** The line leaves the pole's side at its top; the lure hangs from the line's far end. */
	private static final Vector3f PIVOT = new Vector3f(9.0f, 13.25f, 8.25f).div(16.0f);
	/**
	 * In model pixels divided by 16 to get block units. The pole spans x 7 to 9, so PIVOT's x of 9
	 * is its east face; y 13.25 and z 8.25 are the centre of the line element (13 to 13.5, 8 to
	 * 8.5). END's x of 15 is the line's far end.
	 */
	private static final Vector3f END = new Vector3f(15.0f, 13.25f, 8.25f).div(16.0f);

	private LocalPlayer player;
	/** The pose of each item part drawn in the last frame. */
	private final List<Matrix4f> parts = new ArrayList<>();
	/**
	 * Models are ignored. Each item part's current pose matrix is copied, so later pushes and pops
	 * on the shared stack do not change what was recorded.
	 */
	private final SubmitNodeCollector collector = new SubmitNodeCollector() {
		@Override
		public void submitModel(final EntityModel<?> model, final EntityRenderState state, final PoseStack poseStack) {
		}

		@Override
		public void submitItem(final PoseStack poseStack, final ItemDisplayContext context, final int light, final int overlay,
				final int outline, final List<BakedQuad> quads) {
			parts.add(new Matrix4f(poseStack.last().pose()));
		}
	};

	@BeforeEach
	void start(@TempDir final Path pack) throws IOException {
		// rod.json maps minecraft:fishing_rod to a rig with physics on lure and line hidden while
		// cast. The item and model files replace vanilla's rod with the three-element model.
		write(pack, "punchy_moves/punchy/model_parts_items/definitions/rod.json",
				"{\"items\": \"minecraft:fishing_rod\", \"bone_physics\": {\"lure\": {}}, \"hide_bones_while_cast\": \"line\"}");
		write(pack, "minecraft/items/fishing_rod.json", "{\"model\": {\"type\": \"minecraft:model\", \"model\": \"minecraft:item/fishing_rod\"}}");
		final String faces = ", \"faces\": {\"north\": {}, \"south\": {}, \"east\": {}, \"west\": {}}}";
		write(pack, "minecraft/models/item/fishing_rod.json", "{\"display\": {\"thirdperson_righthand\": {\"rotation\": [0, 90, 55]}}, \"elements\": ["
				+ "{\"name\": \"pole\", \"from\": [7, 0, 7], \"to\": [9, 14, 9]" + faces
				+ ", {\"name\": \"line\", \"from\": [9, 13, 8], \"to\": [15, 13.5, 8.5]" + faces
				+ ", {\"name\": \"lure\", \"from\": [14.5, 11, 8], \"to\": [15.5, 13, 8.5]" + faces + "]}");
		final Minecraft minecraft = new Minecraft(pack.toFile());
		minecraft.level = new ClientLevel();
		player = new LocalPlayer(minecraft.level);
		minecraft.player = player;
		minecraft.level.addEntity(player);
		// In first person the body, rod and all, is not drawn in the world.
		minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);
		// One manager over the pack feeds both the model manager and the client resource
		// listeners.
		final PackResourceManager resources = new PackResourceManager(List.of(pack));
		minecraft.getModelManager().reload(resources);
		ResourceManagerHelper.get(PackType.CLIENT_RESOURCES).reload(resources);
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.FISHING_ROD));
	}

	private static void write(final Path pack, final String path, final String json) throws IOException {
		// Every path is written under assets/, where the manager looks for resources.
		final Path file = pack.resolve("assets").resolve(path);
		Files.createDirectories(file.getParent());
		Files.writeString(file, json);
	}

	/** Renders a frame and gives where the line starts, or null with no hook out. */
	private Vec3 render(final float partialTick) {
		// parts is cleared first, so it holds only this frame's item parts.
		parts.clear();
		Vec3 start = null;
		for (final EntityRenderState state : Frame.render(partialTick, collector))
			if (state instanceof FishingHookRenderState hook)
				start = new Vec3(hook.x, hook.y, hook.z).add(hook.lineOriginOffset);
		return start;
	}

	private static void assertNear(final Vector3f expected, final Vec3 actual) {
		// The squared distance must be within 1e-9, so positions agree to about 3e-5 blocks.
		assertEquals(0.0, new Vec3(expected.x, expected.y, expected.z).distanceToSqr(actual), 1.0e-9, actual.toString());
	}

	@Test
	void theCastLineStartsAtTheRiggedRodsPivotOnceTheRodIsDrawnAndAtVanillasHandBefore() {
		// The cast adds a hook to the world; the next frame draws it.
		Minecraft.getInstance().gameMode.useItem(player, InteractionHand.MAIN_HAND);
		// The hook is extracted before the player is drawn, so the first frame has no drawn rod.
		assertNear(new Vector3f(-0.35f, 1.2f, 0.8f), render(1.0f));
		final Vec3 start = render(1.0f);
		// The only part drawn is the pole; the line and lure are both left out while the hook is
		// out.
		assertEquals(1, parts.size(), "the hanging parts are not drawn while cast");
		// The parts are drawn relative to the camera.
		final Vec3 camera = Minecraft.getInstance().gameRenderer.mainCamera().position();
		// PIVOT is taken through the pole's camera-relative matrix, then moved by the camera
		// position into world space. There it must meet the hook's line start.
		assertNear(parts.getFirst().transformPosition(new Vector3f(PIVOT)).add((float) camera.x, (float) camera.y, (float) camera.z), start);
	}

	@Test
	void theHangingPartsStartAtTheModelsRestAndFallTowardsTheGround() {
		// At partial tick 0 the first two parts share a matrix, so the hanging part starts at the
		// model's rest pose.
		render(0.0f);
		assertTrue(parts.get(0).equals(parts.get(1), 1.0e-6f), "no turn at rest");
		render(1.0f);
		final float still = parts.get(0).transformPosition(new Vector3f(END)).y;
		// With partial tick 1, END on the second part's matrix lies more than 0.01 block below END
		// on the first part's, as physics pulls it down.
		final float hanging = parts.get(1).transformPosition(new Vector3f(END)).y;
		assertTrue(hanging < still - 0.01f, hanging + " should be below " + still);
	}
}
