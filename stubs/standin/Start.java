/*
 * The stand-in game's start: boots the launcher (mixins applied, entrypoints called), then plays
 * the game's part inside the transforming class loader: loads the mod's assets plus the resource
 * pack folder given on the command line, makes a client world with a local player and runs the
 * host events of a script, printing what the mod computed.
 *
 * Usage: standin.Start <pack-folder> <script>. The script holds one event a line; blank lines and
 * lines starting with # are skipped:
 *   reload                 a client resource reload, as Fabric runs it; prints the loaded clips and bound types
 *   remote                 adds a remote player beside the local one; the events below act on it
 *   local                  the events below act on the local player again
 *   hold ITEM [offhand]    puts a stack of the vanilla item (e.g. bow, or air) in the player's hand
 *   use [offhand]          the local player uses the held item (the game mode's useItem); a remote
 *                          player starts using it, as the server reports
 *   use_on BLOCK [offhand] the local player uses the held item on a block: button (handles the
 *                          click) or stone (leaves it to the item)
 *   interact               the local player interacts with the first other player, main hand
 *   release                the player stops using its item (the local one through the game mode)
 *   swing                  the player swings its main hand, as an attack does
 *   tick [N]               N client ticks (default 1)
 *   render                 extracts and submits the player's avatar; prints each part's rotation in
 *                          degrees and position, and each held item's position and whether at the eye
 *   damage [X Y Z]         a damage packet for the player, from the position or from nowhere
 *   sound shield_block|shield_break  that sound packet at the player's position
 *   camera first|back|front  the camera type; the local player rows in third person only
 *   board boat|chest_boat|nautilus  puts a new boat, chest boat or nautilus at the player, who gets in
 *   row [forward] [back] [left] [right]  the local player holds those movement keys, steering its
 *                          boat; none (e.g. "row stop") lets go
 *   climb DY               the mob the player rides swims up DY blocks a tick (down when negative)
 *   frame [PARTIAL]        renders a frame of the level (every entity) at the partial tick (default
 *                          1); prints what render does for each player, then where its hands are,
 *                          each boat's oars and their handles (world blocks), and each body's tilt
 *                          (degrees forward and right)
 */
package standin;

import java.io.IOException;
import java.util.Arrays;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Vector3f;

import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.object.boat.AbstractBoatModel;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundDamageEventPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.animal.nautilus.Nautilus;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.vehicle.boat.Boat;
import net.minecraft.world.entity.vehicle.boat.ChestBoat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import solletro.client.PlayerAnimationEngine;
import solletro.client.animation.AnimationLibrary;
import standin.launch.Launcher;

public final class Start {

	private static Minecraft minecraft;
	/** The player the events act on. */
	private static AbstractClientPlayer player;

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
		minecraft = new Minecraft(Files.createTempDirectory("standin").toFile());
		minecraft.level = new ClientLevel();
		minecraft.player = new LocalPlayer(minecraft.level);
		minecraft.level.addEntity(minecraft.player);
		player = minecraft.player;
		for (final String line : Files.readAllLines(Path.of(args[1]))) {
			final String event = line.strip();
			if (event.isEmpty() || event.startsWith("#"))
				continue;
			System.out.println("> " + event);
			run(event.split("\\s+"), pack);
		}
	}

	private static void run(final String[] event, final Path pack) throws IOException {
		final InteractionHand hand = Arrays.asList(event).contains("offhand") ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
		switch (event[0]) {
			case "reload" -> {
				ResourceManagerHelper.get(PackType.CLIENT_RESOURCES).reload(new PackResourceManager(List.of(pack)));
				final AnimationLibrary library = PlayerAnimationEngine.library();
				for (final Map.Entry<String, AnimationLibrary.Clip> clip : new TreeMap<>(library.clips()).entrySet())
					System.out.printf(Locale.ROOT, "clip %s %.2fs%n", clip.getKey(), clip.getValue().length());
				System.out.println("bound types " + library.boundTypes());
			}
			case "remote" -> {
				player = new RemotePlayer(minecraft.level);
				player.setPos(1.0, 0.0, 0.0);
				minecraft.level.addEntity(player);
			}
			case "local" -> player = minecraft.player;
			case "hold" -> player.setItemInHand(hand, new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(event[1]))));
			case "use" -> {
				if (player instanceof LocalPlayer local) System.out.println("result " + minecraft.gameMode.useItem(local, hand));
				else player.startUsingItem(hand);
			}
			case "use_on" -> {
				final BlockPos pos = BlockPos.containing(player.getX(), player.getY(), player.getZ() + 1.0);
				minecraft.level.setBlock(pos, new Block(true, event[1].equals("button")).defaultBlockState());
				System.out.println("result " + minecraft.gameMode.useItemOn(minecraft.player, hand, new BlockHitResult(Vec3.ZERO, pos)));
			}
			case "interact" -> {
				final AbstractClientPlayer other = (AbstractClientPlayer) minecraft.level.players().stream().filter(p -> p != minecraft.player).findFirst().orElseThrow();
				System.out.println("result " + minecraft.gameMode.interact(minecraft.player, other, new EntityHitResult(other, other.position()), hand));
			}
			case "release" -> {
				if (player instanceof LocalPlayer local) minecraft.gameMode.releaseUsingItem(local);
				else player.stopUsingItem();
			}
			case "swing" -> player.swing(InteractionHand.MAIN_HAND);
			case "tick" -> {
				for (int tick = event.length > 1 ? Integer.parseInt(event[1]) : 1; tick > 0; tick--) minecraft.tick();
			}
			case "render" -> {
				final EntityRenderState state = minecraft.getEntityRenderDispatcher().extractEntity(player, 1.0f);
				minecraft.getEntityRenderDispatcher().submit(state, null, 0.0, 0.0, 0.0, new PoseStack(), new Printer());
			}
			case "damage" -> minecraft.connection.handleDamageEvent(new ClientboundDamageEventPacket(player.getId(), event.length < 4 ? null
					: new Vec3(Double.parseDouble(event[1]), Double.parseDouble(event[2]), Double.parseDouble(event[3]))));
			case "sound" -> minecraft.connection.handleSoundEvent(new ClientboundSoundPacket(
					event[1].equals("shield_break") ? SoundEvents.SHIELD_BREAK : SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS,
					player.getX(), player.getY(), player.getZ()));
			case "camera" -> minecraft.options.setCameraType(Map.of("first", CameraType.FIRST_PERSON, "back", CameraType.THIRD_PERSON_BACK,
					"front", CameraType.THIRD_PERSON_FRONT).get(event[1]));
			case "board" -> {
				final Entity vehicle = event[1].equals("boat") ? new Boat(minecraft.level)
						: event[1].equals("chest_boat") ? new ChestBoat(minecraft.level) : new Nautilus(minecraft.level);
				vehicle.setPos(player.getX(), player.getY(), player.getZ());
				vehicle.setYRot(player.getYRot());
				minecraft.level.addEntity(vehicle);
				player.startRiding(vehicle);
			}
			case "row" -> {
				final List<String> keys = Arrays.asList(event);
				minecraft.player.input.keyPresses = new Input(keys.contains("forward"), keys.contains("back"), keys.contains("left"),
						keys.contains("right"), false, false, false);
			}
			case "climb" -> player.getVehicle().setDeltaMovement(new Vec3(0.0, Double.parseDouble(event[1]), 0.0));
			case "frame" -> minecraft.gameRenderer.render(DeltaTracker.of(event.length > 1 ? Float.parseFloat(event[1]) : 1.0f), new FramePrinter());
			default -> throw new IllegalArgumentException("Unknown event: " + String.join(" ", event));
		}
	}

	/** Prints what a frame submits: the player model's parts and the held items. */
	private static final class Printer implements SubmitNodeCollector {
		@Override
		public void submitModel(final EntityModel<?> model, final EntityRenderState state, final PoseStack poseStack) {
			if (!(model instanceof PlayerModel player))
				return;
			final ModelPart[] parts = {player.root(), player.head, player.body, player.rightArm, player.leftArm, player.rightLeg, player.leftLeg};
			final String[] names = {"root", "head", "body", "right_arm", "left_arm", "right_leg", "left_leg"};
			for (int index = 0; index < parts.length; index++) {
				final ModelPart part = parts[index];
				System.out.printf(Locale.ROOT, "%-9s rot %7.2f %7.2f %7.2f  pos %6.2f %6.2f %6.2f%n", names[index],
						Math.toDegrees(part.xRot), Math.toDegrees(part.yRot), Math.toDegrees(part.zRot), part.x, part.y, part.z);
			}
		}

		@Override
		public void submitItem(final ItemStackRenderState item, final HumanoidArm arm, final boolean heldToEye, final PoseStack poseStack) {
			final Vector3f at = poseStack.last().pose().getTranslation(new Vector3f());
			System.out.printf(Locale.ROOT, "%s_item %s at %.3f %.3f %.3f%s%n", arm == HumanoidArm.LEFT ? "left" : "right", item.stack,
					at.x, at.y, at.z, heldToEye ? " (at the eye)" : "");
		}
	}

	/**
	 * Prints a frame of the level: each player as Printer does, then in world blocks where its hands
	 * hold (down the arm, mid-width), each boat's oars and where their handles are held (mid-shaft,
	 * a pixel in from the end), and how far each body leans forward and right, in degrees.
	 */
	private static final class FramePrinter implements SubmitNodeCollector {
		private final Printer printer = new Printer();

		@Override
		public void submitModel(final EntityModel<?> model, final EntityRenderState state, final PoseStack poseStack) {
			printer.submitModel(model, state, poseStack);
			if (model instanceof PlayerModel player) {
				at("left hand", poseStack, player.root(), player.leftArm, new Vector3f(1.0f, 9.5f, 0.0f));
				at("right hand", poseStack, player.root(), player.rightArm, new Vector3f(-1.0f, 9.5f, 0.0f));
			}
			if (model instanceof AbstractBoatModel)
				for (final String side : new String[] {"left", "right"}) {
					final ModelPart paddle = model.root().getChild(side + "_paddle");
					System.out.printf(Locale.ROOT, "%s oar pitch %.2f yaw %.2f%n", side, Math.toDegrees(paddle.xRot), Math.toDegrees(paddle.yRot));
					at(side + " oar handle", poseStack, model.root(), paddle, new Vector3f(0.0f, 1.0f, -4.0f));
				}
			if (state instanceof LivingEntityRenderState living) {
				// The model's up (its -y) against the body's facing; yaw 0 faces +z, right is then -x.
				final Vector3f up = poseStack.last().pose().transformDirection(new Vector3f(0.0f, -1.0f, 0.0f)).normalize();
				final double yaw = Math.toRadians(living.bodyRot);
				System.out.printf(Locale.ROOT, "%s tilt forward %.2f right %.2f%n", state.getClass().getSimpleName().replace("RenderState", "").toLowerCase(Locale.ROOT),
						Math.toDegrees(Math.asin(-Math.sin(yaw) * up.x + Math.cos(yaw) * up.z)),
						Math.toDegrees(Math.asin(-Math.cos(yaw) * up.x - Math.sin(yaw) * up.z)));
			}
		}

		/** Prints where a point of the part (pixels in its space) is drawn. */
		private static void at(final String name, final PoseStack poseStack, final ModelPart root, final ModelPart part, final Vector3f point) {
			final PoseStack parts = new PoseStack();
			parts.last().pose().set(poseStack.last().pose());
			root.translateAndRotate(parts);
			part.translateAndRotate(parts);
			final Vector3f world = parts.last().pose().transformPosition(point.div(16.0f));
			System.out.printf(Locale.ROOT, "%-16s at %.3f %.3f %.3f%n", name, world.x, world.y, world.z);
		}

		@Override
		public void submitItem(final ItemStackRenderState item, final HumanoidArm arm, final boolean heldToEye, final PoseStack poseStack) {
			printer.submitItem(item, arm, heldToEye, poseStack);
		}
	}
}
