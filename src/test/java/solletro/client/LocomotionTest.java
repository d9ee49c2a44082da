/*
 * The base layer and other mods' poses, driven through the stand-in game: the player's motion is
 * set through the entity's setters, Minecraft.tick runs the engine and a render poses the model.
 */
package solletro.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.kosmx.emotes.executor.emotePlayer.IEmotePlayerEntity;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.server.packs.PackType;
import net.minecraft.world.entity.vehicle.boat.Boat;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.PackResourceManager;

/**
 * Each test starts from a fresh client built in start. It reads poses only through render or
 * bodyYaw, so assertions see what the renderer would submit or extract.
 */
class LocomotionTest {
    /**
     * t_walk loops a 1 s cycle with the right leg keyed from 0 to 40 degrees, so halfway through
     * it reads 20. Each other clip holds one rotation, so the angle read back shows which clip
     * plays.
     */
    private static final String CLIPS = """
            {"animations": {
              "t_walk": {"loop": true, "animation_length": 1, "bones": {
                "right_leg": {"rotation": {"0": [0, 0, 0], "1": [40, 0, 0]}}, "right_arm": {"rotation": [-30, 0, 0]}}},
              "t_jump": {"animation_length": 0.5, "bones": {"right_leg": {"rotation": [-40, 0, 0]}}},
              "t_land": {"animation_length": 0.5, "bones": {"right_leg": {"rotation": [-20, 0, 0]}}},
              "t_turn": {"animation_length": 1, "bones": {"right_leg": {"rotation": [0, -30, 0]}}},
              "t_tired": {"loop": true, "animation_length": 1, "bones": {"head": {"rotation": [20, 0, 0]}}}}}""";
    /**
     * These bindings tie the clips to the walking (forward only), jump (t_jump on both sides,
     * t_land on landing), turn_in_place and low_hunger slots.
     */
    private static final String BINDINGS = """
            {"default_animations": [
              {"type": "walking", "directions": {"forward": "t_walk"}},
              {"type": "jump", "left": "t_jump", "right": "t_jump", "landing": "t_land"},
              {"type": "turn_in_place", "left": "t_turn", "right": "t_turn"},
              {"type": "low_hunger", "name": "t_tired"}]}""";
    private Minecraft minecraft;
    private LocalPlayer player;

    @BeforeEach
    void start(@TempDir Path pack) throws IOException {
        // The pack sits under assets/test/punchy, next to the animations and bindings folders the
        // reload reads.
        Path assets = Files.createDirectories(pack.resolve("assets/test/punchy"));
        Files.writeString(Files.createDirectories(assets.resolve("animations")).resolve("clips.json"), CLIPS);
        Files.writeString(Files.createDirectories(assets.resolve("bindings")).resolve("moves.json"), BINDINGS);
        // The client is rooted at the temporary pack directory. A player is created in a new level
        // and added to it before the reload runs.
        minecraft = new Minecraft(pack.toFile());
        minecraft.level = new ClientLevel();
        minecraft.player = player = new LocalPlayer(minecraft.level);
        minecraft.level.addEntity(player);
        // This takes the first registered client-resource reload listener and reloads it from this
        // one pack alone.
        ResourceManagerHelper.get(PackType.CLIENT_RESOURCES).listeners().getFirst().onResourceManagerReload(new PackResourceManager(List.of(pack)));
    }

    private void tick(int ticks) {
        // Each call to minecraft.tick advances the engine by one game tick.
        for (int tick = 0; tick < ticks; tick++) minecraft.tick();
    }

    /** Renders the player; each part's rotation in degrees, by name. */
    private Map<String, Vector3f> render(AbstractClientPlayer who) {
        Map<String, Vector3f> parts = new HashMap<>();
        // Extracting at partial tick 1.0 reads the state at the end of the last tick, matching
        // what the ticks produced.
        EntityRenderState state = minecraft.getEntityRenderDispatcher().extractEntity(who, 1.0F);
        // The collector keeps the rotations of each PlayerModel submitted, with later submissions
        // overwriting earlier ones by name. Items are ignored.
        minecraft.getEntityRenderDispatcher().submit(state, null, 0.0, 0.0, 0.0, new PoseStack(), new SubmitNodeCollector() {
            public void submitModel(EntityModel<?> model, EntityRenderState submitted, PoseStack poseStack) {
                if (model instanceof PlayerModel posed) parts.putAll(rotations(posed));
            }

            public void submitItem(PoseStack poseStack, ItemDisplayContext context, int light, int overlay, int outline, List<BakedQuad> quads) {
            }
        });
        return parts;
    }

    private static Map<String, Vector3f> rotations(PlayerModel model) {
        Map<String, Vector3f> parts = new HashMap<>();
        ModelPart[] posed = {model.head, model.rightArm, model.rightLeg};
        String[] names = {"head", "right_arm", "right_leg"};
        for (int index = 0; index < posed.length; index++) {
            // 57.29578 is the number of degrees in a radian. It turns the model's radian rotations
            // into the degrees the clips are keyed in.
            parts.put(names[index], new Vector3f(posed[index].xRot, posed[index].yRot, posed[index].zRot).mul(57.29578F));
        }
        return parts;
    }

    private static void assertDegrees(float expected, float actual) {
        // A 0.01 degree tolerance absorbs float rounding in the radian-to-degree conversion.
        assertEquals(expected, actual, 0.01F);
    }

    @Test
    void walkingPlaysThePacksWalkOnTheLegsAtTheStridesPace() {
        tick(2);
        // Standing still, the walk clip has not moved the leg yet.
        assertDegrees(0.0F, render(player).get("right_leg").x);
        player.setDeltaMovement(new Vec3(0.0, 0.0, 0.2));
        // 0.2 blocks a tick over the default stride of 1.6 blocks a cycle: an eighth of the clip a tick.
        tick(4);
        // After 4 ticks at an eighth per tick, half the clip has played: 0 + 40 × 0.5 = 20. One
        // more tick gives 5/8 × 40 = 25.
        assertDegrees(20.0F, render(player).get("right_leg").x);
        tick(1);
        assertDegrees(25.0F, render(player).get("right_leg").x);
    }

    @Test
    void aJumpPlaysItsLaunchAndTheLandingItsContact() {
        player.setOnGround(false);
        // Airborne with an upward motion of 0.42, the launch clip plays and holds the leg at -40.
        player.setDeltaMovement(new Vec3(0.0, 0.42, 0.0));
        tick(2);
        assertDegrees(-40.0F, render(player).get("right_leg").x);
        player.setOnGround(true);
        // Grounded again with no motion, the landing clip plays and holds the leg at -20.
        player.setDeltaMovement(Vec3.ZERO);
        tick(2);
        assertDegrees(-20.0F, render(player).get("right_leg").x);
    }

    @Test
    void aLookToTheSideTurnsInPlaceByItsShareOfTheReference() {
        tick(2);
        // With no look change, no turn clip plays, so the leg's yaw is 0.
        assertDegrees(0.0F, render(player).get("right_leg").y);
        player.setYRot(60.0F);
        tick(2);
        // 60 of the default 90 reference degrees: two thirds of the clip's -30.
        assertDegrees(-20.0F, render(player).get("right_leg").y);
    }

    @Test
    void standingTheBodyTakesTheTurnsYawEasedBetweenTicksAndVanillasOnceWalking() {
        tick(2);
        player.setYRot(60.0F);
        tick(1);
        // bodyYaw(0.5) reads halfway between the last two ticks. The body going from 0 to 60 gives
        // 30.
        assertDegrees(30.0F, bodyYaw(0.5F));
        tick(1);
        player.setYRot(90.0F);
        tick(1);
        // The turn clip still plays: the body holds the turn's 60 degrees and the head keeps the look.
        assertDegrees(60.0F, bodyYaw(1.0F));
        // The head's yaw is the look's 90 minus the body's held 60, which is 30.
        assertDegrees(30.0F, render(player).get("head").y);
        player.setDeltaMovement(new Vec3(0.0, 0.0, 0.2));
        tick(1);
        // Once walking, the body follows vanilla yaw again and catches up to the 90-degree look.
        assertDegrees(90.0F, bodyYaw(1.0F));
    }

    @Test
    void aNewPlayersTurnStartsFromItsOwnYawAndASeatedPlayerDoesNotTurnInPlace() {
        player.setYRot(135.0F);
        tick(1);
        // A new player's turn starts from its own yaw. At mid-tick it reads 135 rather than easing
        // up from 0.
        assertDegrees(135.0F, bodyYaw(0.5F));
        tick(2);
        assertDegrees(0.0F, render(player).get("right_leg").y);
        Boat boat = new Boat(minecraft.level);
        minecraft.level.addEntity(boat);
        // Once riding, a look change of 60 (135 to 195) leaves the leg at 0. Standing, the same
        // change would give -20.
        player.startRiding(boat);
        tick(2);
        player.setYRot(195.0F);
        tick(2);
        assertDegrees(0.0F, render(player).get("right_leg").y);
    }

    private float bodyYaw(float partialTick) {
        // This extracts the state without submitting it and reads the body rotation that the
        // render state carries.
        return ((AvatarRenderState) minecraft.getEntityRenderDispatcher().extractEntity(player, partialTick)).bodyRot;
    }

    @Test
    void lowHungerPlaysItsLoopOverTheLookUntilFed() {
        // A food level of 4 brings on the low-hunger loop, and feeding back to 20 ends it. Six
        // ticks are allowed each way.
        player.getFoodData().setFoodLevel(4);
        tick(6);
        // While hungry, the loop's head pitch of 20 replaces the 0 of the straight-ahead look.
        assertDegrees(20.0F, render(player).get("head").x);
        player.getFoodData().setFoodLevel(20);
        tick(6);
        assertDegrees(0.0F, render(player).get("head").x);
    }

    /** A player model whose right arm routine another mod replaced, as that mod's mixin would. */
    private static final class ArmPosingModel extends PlayerModel {
        ArmPosingModel() {
            // The model is baked from the client's player layer, like the model the renderer uses.
            super(Minecraft.getInstance().getEntityModels().bakeLayer(ModelLayers.PLAYER), false);
        }

        @Override
        protected void poseRightArm(AvatarRenderState state) {
            // -1 radian is set directly, which reads back as -57.29578 degrees.
            rightArm.xRot = -1.0F;
        }
    }

    @Test
    void anotherModsArmPoseStaysOverTheWalk() {
        player.setDeltaMovement(new Vec3(0.0, 0.0, 0.2));
        tick(4);
        ArmPosingModel model = new ArmPosingModel();
        // setupAnim is called directly on the replaced model. The walk still sets the leg to 20
        // while the other mod's arm value survives.
        model.setupAnim((AvatarRenderState) minecraft.getEntityRenderDispatcher().extractEntity(player, 1.0F));
        Map<String, Vector3f> parts = rotations(model);
        assertDegrees(-57.29578F, parts.get("right_arm").x);
        assertDegrees(20.0F, parts.get("right_leg").x);
    }

    /** A player of a client where the emote mod runs. */
    private static final class EmotingPlayer extends RemotePlayer implements IEmotePlayerEntity {
        /**
         * The test sets this flag directly, and isPlayingEmote reports it to whatever asks.
         */
        boolean emote;

        EmotingPlayer(ClientLevel level) {
            super(level);
        }

        @Override
        public boolean isPlayingEmote() {
            return emote;
        }
    }

    @Test
    void anotherModsEmoteTakesThePoseOverEasedAcrossTicks() {
        EmotingPlayer other = new EmotingPlayer(minecraft.level);
        minecraft.level.addEntity(other);
        other.setDeltaMovement(new Vec3(0.0, 0.0, 0.2));
        tick(4);
        assertDegrees(20.0F, render(other).get("right_leg").x);
        other.emote = true;
        // The render straight after the emote starts still shows the walk's 20. Only after three
        // more ticks has the handoff eased the leg to 0.
        assertDegrees(20.0F, render(other).get("right_leg").x);
        tick(3);
        assertDegrees(0.0F, render(other).get("right_leg").x);
    }
}
