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
 *   move MODE              sets the player's motion for the ticks that follow, through the entity's
 *                          setters: stop, walk, back, sprint, crouch, jump, fall, land (stop on the
 *                          ground), swim, climb (up a ladder), crawl, fly (creative) or glide (elytra)
 *   look YAW [PITCH]       turns the player's look by YAW degrees, and sets its pitch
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
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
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
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.Pose;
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
			case "move" -> move(event[1]);
			case "look" -> {
				player.setYRot(player.getYRot() + Float.parseFloat(event[1]));
				if (event.length > 2) player.setXRot(Float.parseFloat(event[2]));
			}
			default -> throw new IllegalArgumentException("Unknown event: " + String.join(" ", event));
		}
	}

	/** The host's side of a move: the motion, ground, pose and flags the game would set for it. */
	private static void move(final String mode) {
		final double yaw = Math.toRadians(player.getYRot());
		final double speed = switch (mode) {
			case "walk", "swim" -> 0.1;
			case "back" -> -0.08;
			case "sprint" -> 0.28;
			case "crawl" -> 0.05;
			case "glide" -> 0.8;
			default -> 0.0;
		};
		final double vertical = switch (mode) {
			case "jump" -> 0.42;
			case "fall" -> -0.6;
			case "climb" -> 0.12;
			default -> 0.0;
		};
		player.setDeltaMovement(new Vec3(-Math.sin(yaw) * speed, vertical, Math.cos(yaw) * speed));
		player.setOnGround(!mode.matches("jump|fall|climb|fly|glide"));
		player.setSprinting(mode.equals("sprint"));
		player.setPose(switch (mode) {
			case "crouch" -> Pose.CROUCHING;
			case "crawl", "swim" -> Pose.SWIMMING;
			case "glide" -> Pose.FALL_FLYING;
			default -> Pose.STANDING;
		});
		player.setInWater(mode.equals("swim"), mode.equals("swim"));
		player.setOnClimbable(mode.equals("climb"));
		player.setFallFlying(mode.equals("glide"));
		player.getAbilities().mayfly = player.getAbilities().flying = mode.equals("fly");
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
}
