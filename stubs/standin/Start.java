/*
 * The stand-in game's start: boots the launcher (mixins applied, entrypoints called), then plays
 * the game's part inside the transforming class loader: loads the mod's assets plus the resource
 * pack folder given on the command line (the first load, as the game's start runs it, printing the
 * clips and bound types as reload does), makes a client world with a local player and runs the
 * host events of a script, printing what the mod computed. At the start it prints the player
 * mesh's cubes that the mod grew unevenly (its limbs, separated from the body).
 *
 * Usage: standin.Start <pack-folder> <script>. The script holds one event a line; blank lines and
 * lines starting with # are skipped:
 *   reload                 a client resource reload, as Fabric runs it; prints the loaded clips and bound types
 *   remote                 adds a remote player beside the local one; the events below act on it
 *   local                  the events below act on the local player again
 *   hold ITEM [offhand]    puts a stack of the item (an id such as bow or minecraft:fishing_rod, or
 *                          air) in the player's hand
 *   use [offhand]          the local player uses the held item (the game mode's useItem); a remote
 *                          player starts using it, as the server reports
 *   use_on BLOCK [offhand] the local player uses the held item on a block: button (handles the
 *                          click), lever (handles it; the same lever stays) or stone (leaves it to the item)
 *   interact               the local player interacts with the first other player, main hand
 *   release                the player stops using its item (the local one through the game mode)
 *   swing                  the player swings its main hand, as an attack does
 *   attack                 the local player presses the attack key (Minecraft.startAttack): with Better
 *                          Combat marked loaded and a sword or axe in hand, that mod's attack starts
 *                          (the next step of its combo); else the main hand swings
 *   tick [N]               N client ticks (default 1)
 *   render [partialTick]   renders a frame through the game renderer (default partial tick 1; the
 *                          local player is drawn only with the camera off it); prints the player's
 *                          parts' rotation in degrees and position (and its armor's and cape's),
 *                          its hands and body yaw, each body's tilt, each held item's quads and
 *                          place (with the turn of any part drawn apart), each boat's oars and
 *                          their handles, where the fishing line starts, the camera, the shoulder
 *                          camera's state, the crosshair, the armor render type, whether the
 *                          avatar is drawn, the picked target and Spatial GUI's handoff while it lasts
 *   damage [X Y Z]         a damage packet for the player, from the position or from nowhere
 *   sound shield_block|shield_break  that sound packet at the player's position
 *   serve V..              starts the stand-in version server with versions V.. and points the mod's
 *                          update setting at it (until then, a loopback port where nothing answers)
 *   restart                quits and starts the game again in a new process, same game folder and
 *                          settings, which plays the rest of the script
 *   inventory              opens the player's inventory (427 x 240) and renders a frame; prints what
 *                          it drew
 *   mouse X Y              a left click at X Y on the open screen, then a frame; prints whether the
 *                          screen took it, any link opened and what the frame drew
 *   cast, reel             uses the held fishing rod (main hand first); prints where the hook is
 *   bite                   a fish bites the hook; prints the bite as the mod reads it
 *   keys                   lists the options' key mappings, as the controls screen does; prints each
 *                          name and key
 *   bind NAME KEY          the controls screen binds mapping NAME to KEY (a key name, e.g.
 *                          key.keyboard.h), which saves the options file
 *   press KEY              the keyboard handler clicks KEY, then one client tick
 *   hud                    one HUD tick (not paused); prints the overlay message, if any, and clears it
 *   camera first|back|front  sets the camera type (F5)
 *   turn DX DY             turns the player as a mouse movement does
 *   block X Y Z            places a solid block
 *   mine X Y Z             the local player starts breaking the block there (the game mode's
 *                          startDestroyBlock); prints whether it is breaking one
 *   mine stop              the local player stops breaking it (the game mode's stopDestroyBlock)
 *   open-container         opens a 176x166 container screen (shown in space when Spatial GUI is loaded)
 *   click-slot INDEX X Y   clicks the slot at X Y of the open container; prints where it floats
 *   click-outside          clicks outside the container's slots
 *   close-screen           closes the open screen
 *   mods ID[,ID...]        marks other mods as loaded (the launcher's standin.mods), e.g. touch_n_motion;
 *                          read from any line of the script before the start
 *   wear ITEM|cape         puts the item in the player's chest armor slot, or gives its skin a cape;
 *                          render then prints the armor and cape models too
 *   move MODE              sets the player's motion for the ticks that follow, through the entity's
 *                          setters: stop, walk, back, sprint, crouch, jump, fall, land (stop on the
 *                          ground), swim, climb (up a ladder), crawl, fly (creative) or glide (elytra)
 *   look YAW [PITCH]       turns the player's look by YAW degrees, and sets its pitch
 *   jukebox on|off         a jukebox two blocks from the player, playing a record or not
 *   board boat|chest_boat|nautilus  puts a new boat, chest boat or nautilus at the player, who gets in
 *   row [forward] [back] [left] [right]  the local player holds those movement keys, steering its
 *                          boat; none (e.g. "row stop") lets go
 *   climb DY               the mob the player rides swims up DY blocks a tick (down when negative)
 */
package standin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.AxisAngle4f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.tastytrash.spatialGUI.render.SpatialGUIRenderer;

import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.Util;
import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDefinition;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.model.player.PlayerCapeModel;
import net.minecraft.client.model.object.boat.AbstractBoatModel;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.FishingHookRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundDamageEventPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.nautilus.Nautilus;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.vehicle.boat.Boat;
import net.minecraft.world.entity.vehicle.boat.ChestBoat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.JukeboxBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import solletro.client.PlayerAnimationEngine;
import solletro.client.animation.AnimationLibrary;
import solletro.client.camera.ShoulderCameraController;
import solletro.client.compat.spatial.SpatialCameraHandoff;
import solletro.client.render.FishingRodLines;
import solletro.mixin.client.CubeDefinitionAccessor;
import solletro.mixin.client.PartDefinitionAccessor;

import standin.launch.Launcher;

public final class Start {

	private static Minecraft minecraft;
	/** The player the events act on. */
	private static AbstractClientPlayer player;
	/** The mod's setting naming its version server's address. */
	private static final String UPDATE_URL = "punchy_moves.update_url";
	private static VersionServer versionServer;
	private static AbstractContainerScreen<?> screen;
	/** Where the container screen opened by open-container stands, in GUI pixels. */
	private static final int LEFT = 152;
	private static final int TOP = 52;
	/** The one lever block, as the game's block registry holds it. */
	private static final BlockState LEVER = new LeverBlock().defaultBlockState();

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
			for (final String line : Files.readAllLines(Path.of(args[1])))
				if (line.strip().startsWith("mods "))
					System.setProperty("standin.mods", line.strip().substring(5).strip());
			// Runs again as the transforming loader's class, so that it sees the mixed-in game.
			Class.forName(Start.class.getName(), true, Launcher.boot()).getMethod("main", String[].class)
					.invoke(null, (Object) args);
			return;
		}
		System.out.println("started punchy_moves " + FabricLoader.getInstance().getModContainer("punchy_moves")
				.orElseThrow().getMetadata().getVersion().getFriendlyString());
		final Path pack = Path.of(args[0]);
		minecraft = new Minecraft(Path.of(System.getProperty("standin.gameDir")).toFile());
		// The game loads its resources when it starts, running every reload listener.
		reload(pack);
		minecraft.level = new ClientLevel();
		minecraft.player = new LocalPlayer(minecraft.level);
		minecraft.level.addEntity(minecraft.player);
		player = minecraft.player;
		printSeparated(PlayerModel.createMesh(CubeDeformation.NONE, false).getRoot(), "");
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
		if (versionServer != null)
			versionServer.close();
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

	/** A client resource reload, as Fabric runs it: prints the loaded clips and bound types. */
	private static void reload(final Path pack) throws IOException {
		final PackResourceManager resources = new PackResourceManager(List.of(pack));
		minecraft.getModelManager().reload(resources);
		ResourceManagerHelper.get(PackType.CLIENT_RESOURCES).reload(resources);
		final AnimationLibrary library = PlayerAnimationEngine.library();
		for (final Map.Entry<String, AnimationLibrary.Clip> clip : new TreeMap<>(library.clips()).entrySet())
			System.out.printf(Locale.ROOT, "clip %s %.2fs%n", clip.getKey(), clip.getValue().length());
		System.out.println("bound types " + library.boundTypes());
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
		final InteractionHand hand = Arrays.asList(event).contains("offhand") ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
		switch (event[0]) {
			case "reload" -> reload(pack);
			case "remote" -> {
				player = new RemotePlayer(minecraft.level);
				player.setPos(1.0, 0.0, 0.0);
				minecraft.level.addEntity(player);
			}
			case "local" -> player = minecraft.player;
			case "hold" -> player.setItemInHand(hand, new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(event[1]))));
			case "use" -> {
				if (player instanceof LocalPlayer local) System.out.println("result " + minecraft.gameMode.useItem(local, hand));
				else player.startUsingItem(hand);
			}
			case "use_on" -> {
				final BlockPos pos = BlockPos.containing(player.getX(), player.getY(), player.getZ() + 1.0);
				minecraft.level.setBlock(pos, event[1].equals("lever") ? LEVER : new Block(true, event[1].equals("button")).defaultBlockState());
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
			case "attack" -> minecraft.startAttack();
			case "tick" -> {
				for (int tick = event.length > 1 ? Integer.parseInt(event[1]) : 1; tick > 0; tick--) minecraft.tick();
			}
			case "render" -> render(event.length > 1 ? Float.parseFloat(event[1]) : 1.0f);
			case "damage" -> minecraft.connection.handleDamageEvent(new ClientboundDamageEventPacket(player.getId(), event.length < 4 ? null
					: new Vec3(Double.parseDouble(event[1]), Double.parseDouble(event[2]), Double.parseDouble(event[3]))));
			case "sound" -> minecraft.connection.handleSoundEvent(new ClientboundSoundPacket(
					event[1].equals("shield_break") ? SoundEvents.SHIELD_BREAK : SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS,
					player.getX(), player.getY(), player.getZ()));
			case "serve" -> {
				if (versionServer != null)
					versionServer.close();
				versionServer = new VersionServer(List.of(event).subList(1, event.length).toArray(String[]::new));
				System.setProperty(UPDATE_URL, versionServer.address().toString());
				System.out.println("serving " + versionServer.address());
			}
			case "inventory" -> {
				screen = new InventoryScreen(minecraft.player);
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
			case "cast", "reel" -> {
				minecraft.gameMode.useItem(minecraft.player, minecraft.player.getMainHandItem().getItem() instanceof FishingRodItem
						? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND);
				System.out.println(minecraft.player.fishing == null ? "no hook out" : "hook at " + minecraft.player.fishing.position());
			}
			case "bite" -> {
				minecraft.player.fishing.setBiting(true);
				System.out.println("biting " + FishingRodLines.biting(minecraft.player));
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
			}
			case "hud" -> {
				minecraft.gui.tick(false);
				final Component message = minecraft.gui.overlayMessage();
				System.out.println("overlay " + (message == null ? "none" : message.getString()));
				minecraft.gui.setOverlayMessage(null, false);
			}
			case "camera" -> minecraft.options.setCameraType(switch (event[1]) {
				case "back" -> CameraType.THIRD_PERSON_BACK;
				case "front" -> CameraType.THIRD_PERSON_FRONT;
				default -> CameraType.FIRST_PERSON;
			});
			case "open-container" -> minecraft.setScreen(new AbstractContainerScreen<Object>(LEFT, TOP) {
			});
			case "click-slot" -> {
				final Slot slot = new Slot(Integer.parseInt(event[1]), Integer.parseInt(event[2]), Integer.parseInt(event[3]));
				((AbstractContainerScreen<?>) minecraft.screen).slotClicked(slot, slot.index, 0, ContainerInput.PICKUP);
				if (SpatialGUIRenderer.isActive())
					System.out.println("slot on the panel at " + SpatialGUIRenderer.screenToWorld(LEFT + slot.x + 8, TOP + slot.y + 8));
			}
			case "click-outside" -> ((AbstractContainerScreen<?>) minecraft.screen).slotClicked(null, -999, 0, ContainerInput.PICKUP);
			case "close-screen" -> minecraft.setScreen(null);
			case "turn" -> player.turn(Double.parseDouble(event[1]), Double.parseDouble(event[2]));
			case "block" -> minecraft.level.setBlock(new BlockPos(Integer.parseInt(event[1]), Integer.parseInt(event[2]),
					Integer.parseInt(event[3])), new Block(true, false).defaultBlockState());
			case "mine" -> {
				if (event[1].equals("stop")) minecraft.gameMode.stopDestroyBlock();
				else System.out.println("breaking " + minecraft.gameMode.startDestroyBlock(new BlockPos(Integer.parseInt(event[1]),
						Integer.parseInt(event[2]), Integer.parseInt(event[3]))));
			}
			case "mods" -> System.out.println("loaded mods " + Launcher.mods().keySet());
			case "wear" -> {
				if (event[1].equals("cape")) player.setSkin(new PlayerSkin(player.getSkin().model(), true));
				else player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(event[1]))));
			}
			case "move" -> move(event[1]);
			case "jukebox" -> minecraft.level.setBlock(new BlockPos(player.blockPosition().getX() + 2, player.blockPosition().getY(), player.blockPosition().getZ()),
					new JukeboxBlock().defaultBlockState().setValue(JukeboxBlock.HAS_RECORD, event[1].equals("on")));
			case "look" -> {
				player.setYRot(player.getYRot() + Float.parseFloat(event[1]));
				if (event.length > 2) player.setXRot(Float.parseFloat(event[2]));
			}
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

	/** Prints each cube grown unevenly, with its part's path. */
	private static void printSeparated(final PartDefinition part, final String path) {
		for (final CubeDefinition cube : ((PartDefinitionAccessor) part).solletro$cubes()) {
			final CubeDeformation grow = ((CubeDefinitionAccessor) (Object) cube).solletro$deformation();
			if (grow.growX != grow.growY || grow.growY != grow.growZ)
				System.out.printf(Locale.ROOT, "separated %s grows %.2f %.2f %.2f%n", path, grow.growX, grow.growY, grow.growZ);
		}
		((PartDefinitionAccessor) part).solletro$children().forEach((name, child) -> printSeparated(child, path.isEmpty() ? name : path + "/" + name));
	}

	/**
	 * Renders a frame through the game renderer (the camera, then the level's entities, the local
	 * player only when the camera stands off it) and prints the player's parts, with its armor and
	 * cape models, its hands, body yaw and tilt; each held item's parts with their place; each
	 * boat's oars and their handles; where the fishing line starts; then the camera, the shoulder
	 * camera's state, the crosshair, the armor render type, whether the avatar is drawn, the picked
	 * target and Spatial GUI's handoff while it lasts. Places are in world blocks.
	 */
	private static void render(final float partialTick) {
		final Camera camera = minecraft.gameRenderer.mainCamera();
		final Map<ItemDisplayContext, Matrix4f> first = new EnumMap<>(ItemDisplayContext.class);
		final SubmitNodeCollector collector = new SubmitNodeCollector() {
			/** How many of the player's models this frame submitted: its own, then the armor's. */
			private int models;

			@Override
			public void submitModel(final EntityModel<?> model, final EntityRenderState state, final PoseStack poseStack) {
				if (model instanceof AbstractBoatModel)
					for (final String side : new String[] {"left", "right"}) {
						final ModelPart paddle = model.root().getChild(side + "_paddle");
						System.out.printf(Locale.ROOT, "%s oar pitch %.2f yaw %.2f%n", side, Math.toDegrees(paddle.xRot), Math.toDegrees(paddle.yRot));
						at(side + " oar handle", poseStack, model.root(), paddle, new Vector3f(0.0f, 1.0f, -4.0f));
					}
				if (state instanceof LivingEntityRenderState living && !(model instanceof PlayerModel && models > 0)) {
					// The model's up (its -y) against the body's facing; yaw 0 faces +z, right is then -x.
					final Vector3f up = poseStack.last().pose().transformDirection(new Vector3f(0.0f, -1.0f, 0.0f)).normalize();
					final double yaw = Math.toRadians(living.bodyRot);
					System.out.printf(Locale.ROOT, "%s tilt forward %.2f right %.2f%n",
							state.getClass().getSimpleName().replace("RenderState", "").toLowerCase(Locale.ROOT),
							Math.toDegrees(Math.asin(-Math.sin(yaw) * up.x + Math.cos(yaw) * up.z)),
							Math.toDegrees(Math.asin(-Math.cos(yaw) * up.x - Math.sin(yaw) * up.z)));
				}
				if (!(model instanceof PlayerModel parts) || !(state instanceof AvatarRenderState avatar) || avatar.id != player.getId())
					return;
				if (model instanceof PlayerCapeModel)
					System.out.println("cape model:");
				else if (models++ > 0)
					System.out.println("armor model:");
				final ModelPart[] posed = {parts.root(), parts.head, parts.body, parts.rightArm, parts.leftArm, parts.rightLeg, parts.leftLeg};
				final String[] names = {"root", "head", "body", "right_arm", "left_arm", "right_leg", "left_leg"};
				for (int index = 0; index < posed.length; index++) {
					final ModelPart part = posed[index];
					System.out.printf(Locale.ROOT, "%-9s rot %7.2f %7.2f %7.2f  pos %6.2f %6.2f %6.2f%n", names[index],
							Math.toDegrees(part.xRot), Math.toDegrees(part.yRot), Math.toDegrees(part.zRot), part.x, part.y, part.z);
				}
				if (models == 1) {
					at("left hand", poseStack, parts.root(), parts.leftArm, new Vector3f(1.0f, 9.5f, 0.0f));
					at("right hand", poseStack, parts.root(), parts.rightArm, new Vector3f(-1.0f, 9.5f, 0.0f));
					System.out.printf(Locale.ROOT, "body yaw %.2f%n", avatar.bodyRot);
				}
			}

			@Override
			public void submitItem(final PoseStack poseStack, final ItemDisplayContext context, final int light, final int overlay,
					final int outline, final List<BakedQuad> quads) {
				// A later part of the same held item is reported with its turn against the first part.
				final Matrix4f pose = new Matrix4f(poseStack.last().pose());
				final Matrix4f base = first.putIfAbsent(context, pose);
				final AxisAngle4f turn = new AxisAngle4f(base == null ? new Quaternionf()
						: new Matrix4f(base).invert().mul(pose).getNormalizedRotation(new Quaternionf()));
				final Vector3f at = pose.getTranslation(new Vector3f()).add((float) camera.position().x, (float) camera.position().y, (float) camera.position().z);
				System.out.printf(Locale.ROOT, base == null ? "%s item: %d quads at %.3f %.3f %.3f%n"
						: "%s item part: %d quads at %.3f %.3f %.3f, turned %.1f degrees about (%.2f, %.2f, %.2f)%n",
						context, quads.size(), at.x, at.y, at.z, Math.toDegrees(turn.angle), turn.x, turn.y, turn.z);
			}

			/** Prints where a point of the part (pixels in its space) is drawn. */
			private void at(final String name, final PoseStack poseStack, final ModelPart root, final ModelPart part, final Vector3f point) {
				final PoseStack stack = new PoseStack();
				stack.last().pose().set(poseStack.last().pose());
				root.translateAndRotate(stack);
				part.translateAndRotate(stack);
				final Vector3f world = stack.last().pose().transformPosition(point.div(16.0f)).add((float) camera.position().x, (float) camera.position().y, (float) camera.position().z);
				System.out.printf(Locale.ROOT, "%-16s at %.3f %.3f %.3f%n", name, world.x, world.y, world.z);
			}
		};
		for (final EntityRenderState state : Frame.render(partialTick, collector))
			if (state instanceof FishingHookRenderState hook)
				System.out.println("line starts at " + new Vec3(hook.x, hook.y, hook.z).add(hook.lineOriginOffset));
		System.out.printf(Locale.ROOT, "camera at %s yaw %.1f pitch %.1f fov %.1f%n", camera.position(), camera.yRot(),
				camera.xRot(), camera.fov());
		System.out.printf(Locale.ROOT, "shoulder %s, hidden in transition %s, skipped for collision %s%n",
				ShoulderCameraController.isActive() ? "on" : "off", ShoulderCameraController.shouldHideLocalPlayerDuringTransition(),
				ShoulderCameraController.shouldSkipLocalAvatarForCameraCollision());
		System.out.printf("crosshair %s, armor %s, avatar %s%n", minecraft.gui.crosshairDrawn() ? "shown" : "hidden",
				RenderTypes.armorCutoutNoCull(Identifier.withDefaultNamespace("textures/entity/equipment/humanoid/iron.png")).name(),
				minecraft.gameRenderer.drawn().stream().anyMatch(state -> state instanceof AvatarRenderState avatar
						&& avatar.id == minecraft.player.getId()) ? "drawn" : "not drawn");
		System.out.println("target " + target(minecraft.hitResult));
		final float handoff = SpatialCameraHandoff.remaining();
		if (handoff > 0.0f)
			System.out.printf(Locale.ROOT, "handoff from %s, %.2f of it left%n", SpatialCameraHandoff.position(camera.position(), 1.0f),
					handoff);
	}


	private static String target(final HitResult hit) {
		if (hit instanceof EntityHitResult entity)
			return "entity " + entity.getEntity().getId() + " at " + hit.getLocation();
		if (hit instanceof BlockHitResult block && hit.getType() == HitResult.Type.BLOCK)
			return "block " + block.getBlockPos() + " at " + hit.getLocation();
		return "none";
	}
}
