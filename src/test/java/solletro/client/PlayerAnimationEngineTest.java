/*
 * Exercises the animation engine through the test client: each test changes a player's items, item
 * uses, damage or nearby sounds, runs Minecraft.tick, then renders to read back the right arm or
 * head. start writes a bindings file (the spyglass static while used, and any axe's use_item bound
 * to the attack clip) and a spyglass item model, then reload feeds both to the model manager and
 * to the first client reload listener. Tests that add files call reload again on the same
 * directory. render fills parts with the head and right arm and item with the last held-item
 * translation, so assertions read what the most recent render left.
 */
package solletro.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.tr7zw.notenoughanimations.logic.PlayerTransformer;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundDamageEventPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.packs.PackType;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import standin.PackResourceManager;

/** The engine's jobs, driven through the stand-in game's hooked methods with the mod's own pack. */
class PlayerAnimationEngineTest {

	private Minecraft minecraft;
	private LocalPlayer local;
	/** What the last render submitted: each part's rotation in degrees and position, and the eye flag of each held item. */
	private final Map<String, float[]> parts = new HashMap<>();
	/** Where the last render drew the held item. */
	private final Vector3f item = new Vector3f();

	@BeforeEach
	void start(@TempDir final Path pack) throws IOException {
		minecraft = new Minecraft(pack.toFile());
		minecraft.level = new ClientLevel();
		minecraft.player = local = new LocalPlayer(minecraft.level);
		minecraft.level.addEntity(local);
		// Bindings go under assets/t/punchy. The spyglass gets static_when_using, and any axe's
		// use_item plays the attack clip, which the block test reads as -110.
		Files.writeString(Files.createDirectories(pack.resolve("assets/t/punchy/bindings")).resolve("b.json"),
				"{\"itemSpecific\": {\"minecraft:spyglass\": {\"static_when_using\": true}},"
				+ " \"item\": {\"axe\": {\"customAnimation\": [{\"type\": \"use_item\", \"name\": \"attack\"}]}}}");
		// This item model is copied on its own into a second pack to show the spyglass pose
		// without the bindings.
		Files.writeString(Files.createDirectories(pack.resolve("assets/minecraft/items")).resolve("spyglass.json"),
				"{\"model\": {\"type\": \"minecraft:model\", \"model\": \"minecraft:item/spyglass\"}}");
		reload(pack);
	}

	private void reload(final Path pack) throws IOException {
		// The model manager loads item models and the first client reload listener loads bindings.
		// Each gets its own resource manager built over the same pack list.
		minecraft.getModelManager().reload(new PackResourceManager(List.of(pack)));
		ResourceManagerHelper.get(PackType.CLIENT_RESOURCES).listeners().getFirst()
				.onResourceManagerReload(new PackResourceManager(List.of(pack)));
	}

	private void tick(final int ticks) {
		for (int tick = 0; tick < ticks; tick++)
			minecraft.tick();
	}

	/** Renders the player and returns the part's x, y and z rotation in degrees. */
	private float[] render(final AbstractClientPlayer player, final String part) {
		final EntityRenderState state = minecraft.getEntityRenderDispatcher().extractEntity(player, 1.0f);
		minecraft.getEntityRenderDispatcher().submit(state, null, 0.0, 0.0, 0.0, new PoseStack(), new SubmitNodeCollector() {
			@Override
			public void submitModel(final EntityModel<?> model, final EntityRenderState ignored, final PoseStack poseStack) {
				// Every model submitted here is cast to PlayerModel, so any other model would make
				// the cast fail.
				final PlayerModel playerModel = (PlayerModel) model;
				// Index 3 holds the part's z position, which the shield test reads as the arm
				// being pushed back.
				parts.put("head", new float[] {playerModel.head.xRot, playerModel.head.yRot, playerModel.head.zRot, playerModel.head.z});
				parts.put("right_arm", new float[] {playerModel.rightArm.xRot, playerModel.rightArm.yRot, playerModel.rightArm.zRot, playerModel.rightArm.z});
			}

			@Override
			public void submitItem(final PoseStack poseStack, final ItemDisplayContext context, final int light, final int overlay,
					final int outline, final List<BakedQuad> quads) {
				// This keeps the translation of the pose the item was submitted with. A later item
				// in the same render overwrites it.
				poseStack.last().pose().getTranslation(item);
			}
		});
		final float[] pose = parts.get(part);
		// The three rotations are converted to degrees. The position at index 3 is passed through
		// unconverted.
		return new float[] {(float) Math.toDegrees(pose[0]), (float) Math.toDegrees(pose[1]), (float) Math.toDegrees(pose[2]), pose[3]};
	}

	@Test
	void aUsePlaysItsClipOnTheArm() {
		local.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BREAD));
		tick(1);
		// At rest the pack's idle sways the arm by 2 degrees at most.
		assertEquals(0.0f, render(local, "right_arm")[0], 2.5f);
		minecraft.gameMode.useItem(local, InteractionHand.MAIN_HAND);
		tick(2);
		// The pack's use clip reaches -60 degrees at 0.1 s.
		assertEquals(-60.0f, render(local, "right_arm")[0], 0.5f);
	}

	@Test
	void blockUsesPlayForClickedBlocksAndForToolsThePackBinds() {
		final BlockPos pos = new BlockPos(0, 0, 1);
		minecraft.level.setBlock(pos, new Block(true, false).defaultBlockState());
		local.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STICK));
		minecraft.gameMode.useItemOn(local, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.ZERO, pos));
		tick(2);
		assertEquals(0.0f, render(local, "right_arm")[0], 2.5f, "stone ignores a stick");
		local.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_AXE));
		minecraft.gameMode.useItemOn(local, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.ZERO, pos));
		tick(2);
		assertEquals(-110.0f, render(local, "right_arm")[0], 0.5f, "the axe's bound use clip plays though stone passed");
		// Ten idle ticks separate the axe's clip from the next click on the other block.
		tick(10);
		minecraft.level.setBlock(pos, new Block(true, true).defaultBlockState());
		local.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STICK));
		minecraft.gameMode.useItemOn(local, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.ZERO, pos));
		tick(2);
		assertEquals(-60.0f, render(local, "right_arm")[0], 0.5f, "a clicked button plays interact, falling back to use_item");
	}

	@Test
	void bowDrawsHoldAndRelease() {
		local.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BOW));
		local.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.ARROW));
		tick(1);
		minecraft.gameMode.useItem(local, InteractionHand.MAIN_HAND);
		// Holding use for 25 ticks leaves the arm at the full draw of -90.
		tick(25);
		assertEquals(-90.0f, render(local, "right_arm")[0], 0.5f, "held at full draw");
		minecraft.gameMode.releaseUsingItem(local);
		tick(3);
		// bow_release swings the right arm from -90 towards -30 over 0.3 s.
		final float releasing = render(local, "right_arm")[0];
		assertTrue(releasing > -70.0f && releasing < -40.0f, "releasing at " + releasing);

		// A remote player sends no release: a draw of 3 ticks that stops is one.
		final RemotePlayer remote = new RemotePlayer(minecraft.level);
		minecraft.level.addEntity(remote);
		remote.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BOW));
		tick(1);
		remote.startUsingItem(InteractionHand.MAIN_HAND);
		tick(3);
		// For a remote player, a use that stops after 3 ticks of drawing is treated as a release.
		remote.stopUsingItem();
		tick(3);
		final float remoteRelease = render(remote, "right_arm")[0];
		assertTrue(remoteRelease > -70.0f && remoteRelease < -40.0f, "releasing at " + remoteRelease);
		tick(10);
		// The tolerance of 1.5 degrees allows for the idle sway around bow_idle's -16.
		assertEquals(-16.0f, render(remote, "right_arm")[0], 1.5f, "back in bow_idle");

		// A shorter draw drops back to idle without a release.
		remote.startUsingItem(InteractionHand.MAIN_HAND);
		tick(2);
		remote.stopUsingItem();
		tick(1);
		// One tick after a 2-tick draw stops, the arm is still lower than -15 while easing back.
		assertTrue(render(remote, "right_arm")[0] < -15.0f, "still fading from the draw");
		tick(10);
		assertEquals(-16.0f, render(remote, "right_arm")[0], 1.5f);
	}

	@Test
	void eachUsePlaysTheClipMeantForItLocalOrRemote() throws IOException {
		// gameDirectory is the temporary pack from start, so these files join the bindings already
		// there.
		final Path pack = minecraft.gameDirectory.toPath();
		Files.writeString(pack.resolve("assets/t/punchy/bindings/shots.json"), "{\"itemSpecific\": {"
				+ " \"minecraft:crossbow\": {\"customAnimation\": [{\"type\": \"crossbow_shoot\", \"name\": \"shot\"}]},"
				+ " \"minecraft:firework_rocket\": {\"customAnimation\": [{\"type\": \"elytra_firework_use\", \"name\": \"rocket\"}]}}}");
		Files.writeString(Files.createDirectories(pack.resolve("assets/t/punchy/animations")).resolve("shots.json"), "{\"animations\": {"
				+ " \"shot\": {\"animation_length\": 0.5, \"bones\": {\"right_arm\": {\"rotation\": [-20, 0, 0]}}},"
				+ " \"rocket\": {\"animation_length\": 0.5, \"bones\": {\"right_arm\": {\"rotation\": [-150, 0, 0]}}}}}");
		reload(pack);
		local.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.CROSSBOW));
		minecraft.gameMode.useItem(local, InteractionHand.MAIN_HAND);
		tick(25);
		// The first use loads the crossbow over 25 ticks. After the release, the next use fires
		// it, and the shot clip's -20 shows instead of the use clip's -60.
		minecraft.gameMode.releaseUsingItem(local);
		tick(10);
		minecraft.gameMode.useItem(local, InteractionHand.MAIN_HAND);
		tick(2);
		assertEquals(-20.0f, render(local, "right_arm")[0], 0.5f, "the shot's clip, not the use's");
		tick(10);
		// Gliding is switched on so that the rocket counts as boosting a glide.
		local.setFallFlying(true);
		local.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.FIREWORK_ROCKET));
		minecraft.gameMode.useItem(local, InteractionHand.MAIN_HAND);
		tick(2);
		assertEquals(-150.0f, render(local, "right_arm")[0], 0.5f, "a rocket boosting the glide plays its clip");
		local.setFallFlying(false);
		tick(10);

		local.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BOW));
		local.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.ARROW));
		tick(10);
		minecraft.gameMode.useItem(local, InteractionHand.MAIN_HAND);
		tick(4);
		// bow_charge reaches -65 degrees at 4 of its 20 ticks; the use clip is at -30 by then.
		assertEquals(-65.0f, render(local, "right_arm")[0], 2.5f, "a local draw plays the bow's charge, not the use clip");

		final RemotePlayer remote = new RemotePlayer(minecraft.level);
		minecraft.level.addEntity(remote);
		remote.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BREAD));
		tick(1);
		// A remote player gets only startUsingItem. The bread's use clip at -60 still plays.
		remote.startUsingItem(InteractionHand.MAIN_HAND);
		tick(2);
		assertEquals(-60.0f, render(remote, "right_arm")[0], 0.5f, "a remote player's bread plays the use clip");
	}

	@Test
	void damageFromBehindPlaysTheBackHurt() {
		// The player faces +Z: a source at -Z is behind it.
		minecraft.connection.handleDamageEvent(new ClientboundDamageEventPacket(local.getId(), new Vec3(0.0, 0.0, -3.0)));
		tick(2);
		assertTrue(render(local, "head")[0] > 5.0f, "hurt_back tips the head back");
		tick(10);
		// A source at +Z is in front of a player facing +Z, so the plain hurt clip plays.
		minecraft.connection.handleDamageEvent(new ClientboundDamageEventPacket(local.getId(), new Vec3(0.0, 0.0, 3.0)));
		tick(2);
		assertTrue(render(local, "head")[0] < -5.0f, "hurt tips the head forward");
	}

	@Test
	void aShieldSoundNearAPlayerUsingAShieldPlaysShieldHit() {
		local.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.SHIELD));
		// The shield is raised a tick before the sound, because shield_hit needs a player that is
		// using a shield.
		local.startUsingItem(InteractionHand.MAIN_HAND);
		tick(1);
		minecraft.connection.handleSoundEvent(new ClientboundSoundPacket(SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 0.0, 0.0, 0.0));
		tick(1);
		// shield_hit pushes the arm 1.5 pixels back at 0.05 s, added onto the pose.
		assertEquals(1.5f, render(local, "right_arm")[3], 0.2f);
		// Too far from the sound: nothing plays.
		tick(10);
		minecraft.connection.handleSoundEvent(new ClientboundSoundPacket(SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 2.0, 0.0, 0.0));
		tick(1);
		// z back at 0 means no offset was added to the arm's position.
		assertEquals(0.0f, render(local, "right_arm")[3], 0.01f);
	}

	@Test
	void notEnoughAnimationsIsSuppressedOnlyForAnimatedPlayers() {
		final RemotePlayer remote = new RemotePlayer(minecraft.level);
		minecraft.level.addEntity(remote);
		local.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BOW));
		tick(1);
		final PlayerModel model = new PlayerModel(minecraft.getEntityModels().bakeLayer(ModelLayers.PLAYER), false);
		// The same model instance goes through updateModel for both players, with a cancellable
		// callback. The local, animated player leaves the arm at 0, while the remote one gets -0.3
		// radians.
		new PlayerTransformer().updateModel(local, model, 0.0f, new CallbackInfo("updateModel", true));
		assertEquals(0.0f, model.rightArm.xRot, "skipped for the animated player");
		new PlayerTransformer().updateModel(remote, model, 0.0f, new CallbackInfo("updateModel", true));
		assertEquals(-0.3f, model.rightArm.xRot, 1.0e-6f, "run for the other");
	}

	@Test
	void aStaticWhenUsingItemSkipsTheUsingBranch(@TempDir final Path empty) throws IOException {
		local.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.SPYGLASS));
		render(local, "right_arm");
		// Copies item before using the spyglass, because later renders overwrite it.
		final Vector3f hand = new Vector3f(item);
		local.startUsingItem(InteractionHand.MAIN_HAND);
		render(local, "right_arm");
		assertEquals(hand, item, "the pack keeps the spyglass in the hand while used");
		Files.createDirectories(empty.resolve("assets/minecraft/items"));
		Files.copy(minecraft.gameDirectory.toPath().resolve("assets/minecraft/items/spyglass.json"),
				empty.resolve("assets/minecraft/items/spyglass.json"));
		// The second pack holds only the spyglass item model, with no static_when_using binding,
		// so using the spyglass moves the item off the hand.
		reload(empty);
		render(local, "right_arm");
		assertNotEquals(hand, item, "without it, the spyglass goes to the eye");
	}
}
