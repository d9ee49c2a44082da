/*
 * The stand-in game's start: boots the launcher (mixins applied, entrypoints called), then plays
 * the game's part inside the transforming class loader: loads the mod's assets plus the resource
 * pack folder given on the command line, makes a client world with a local player and runs the
 * host events of a script, printing what the mod computed. At the start it prints the player
 * mesh's cubes that the mod grew unevenly (its limbs, separated from the body).
 *
 * Usage: standin.Start <pack-folder> <script>. The script holds one event a line; blank lines and
 * lines starting with # are skipped:
 *   reload    a client resource reload, as Fabric runs it; prints the loaded clips and bound types
 *   hold <item> [offhand]   puts a stack of the item (an id) in the main or off hand
 *   cast, reel              uses the held fishing rod (main hand first); prints where the hook is
 *   bite      a fish bites the hook; prints the bite as the mod reads it
 *   render [partialTick]    renders a frame (default partial tick 1); prints where the fishing
 *             line starts and each held item's quads, with the turn of any part drawn apart
 */
package standin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.AxisAngle4f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.builders.CubeDefinition;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.FishingHookRenderState;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import solletro.client.PlayerAnimationEngine;
import solletro.client.animation.AnimationLibrary;
import solletro.client.render.FishingRodLines;
import solletro.mixin.client.CubeDefinitionAccessor;
import solletro.mixin.client.PartDefinitionAccessor;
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
		printSeparated(PlayerModel.createMesh(CubeDeformation.NONE, false).getRoot(), "");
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
				final PackResourceManager resources = new PackResourceManager(List.of(pack));
				Minecraft.getInstance().getModelManager().reload(resources);
				ResourceManagerHelper.get(PackType.CLIENT_RESOURCES).reload(resources);
				final AnimationLibrary library = PlayerAnimationEngine.library();
				for (final Map.Entry<String, AnimationLibrary.Clip> clip : new TreeMap<>(library.clips()).entrySet())
					System.out.printf(Locale.ROOT, "clip %s %.2fs%n", clip.getKey(), clip.getValue().length());
				System.out.println("bound types " + library.boundTypes());
			}
			case "hold" -> player().setItemInHand(event.length > 2 && event[2].equals("offhand") ? InteractionHand.OFF_HAND
					: InteractionHand.MAIN_HAND, new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(event[1]))));
			case "cast", "reel" -> {
				Minecraft.getInstance().gameMode.useItem(player(), player().getMainHandItem().getItem() instanceof FishingRodItem
						? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND);
				System.out.println(player().fishing == null ? "no hook out" : "hook at " + player().fishing.position());
			}
			case "bite" -> {
				player().fishing.setBiting(true);
				System.out.println("biting " + FishingRodLines.biting(player()));
			}
			case "render" -> render(event.length > 1 ? Float.parseFloat(event[1]) : 1.0f);
			default -> throw new IllegalArgumentException("Unknown event: " + String.join(" ", event));
		}
	}

	private static LocalPlayer player() {
		return Minecraft.getInstance().player;
	}

	/** Prints each cube grown unevenly, with its part's path. */
	private static void printSeparated(final PartDefinition part, final String path) {
		for (final CubeDefinition cube : ((PartDefinitionAccessor) part).solletro$cubes()) {
			final CubeDeformation grow = ((CubeDefinitionAccessor) (Object) cube).solletro$deformation();
			if (grow.growX != grow.growY || grow.growY != grow.growZ)
				System.out.printf(Locale.ROOT, "separated %s grows %.2f %.2f %.2f%n", path, grow.growX, grow.growY, grow.growZ);
		}
		((PartDefinitionAccessor) part).solletro$children().forEach((name, child) -> printSeparated(child, path.isEmpty() ? name : path + "/" + name));
	}

	/** Renders a frame and prints where the fishing line starts and each held item's parts. */
	private static void render(final float partialTick) {
		final Map<ItemDisplayContext, Matrix4f> first = new EnumMap<>(ItemDisplayContext.class);
		final SubmitNodeCollector collector = new SubmitNodeCollector() {
			@Override
			public void submitModel(final EntityModel<?> model, final EntityRenderState state, final PoseStack poseStack) {
			}

			@Override
			public void submitItem(final PoseStack poseStack, final ItemDisplayContext context, final int light, final int overlay,
					final int outline, final List<BakedQuad> quads) {
				// A later part of the same held item is reported with its turn against the first part.
				final Matrix4f pose = new Matrix4f(poseStack.last().pose());
				final Matrix4f base = first.putIfAbsent(context, pose);
				final AxisAngle4f turn = new AxisAngle4f(base == null ? new Quaternionf()
						: new Matrix4f(base).invert().mul(pose).getNormalizedRotation(new Quaternionf()));
				System.out.printf(Locale.ROOT, base == null ? "%s item: %d quads%n" : "%s item part: %d quads, turned %.1f degrees about (%.2f, %.2f, %.2f)%n",
						context, quads.size(), Math.toDegrees(turn.angle), turn.x, turn.y, turn.z);
			}
		};
		for (final EntityRenderState state : Frame.render(partialTick, collector))
			if (state instanceof FishingHookRenderState hook)
				System.out.println("line starts at " + new Vec3(hook.x, hook.y, hook.z).add(hook.lineOriginOffset));
	}
}
