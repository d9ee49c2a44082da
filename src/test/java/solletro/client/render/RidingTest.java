/*
 * Riding in the stand-in game: a rower's hands on the oars of a boat and of a chest boat, the oars
 * starting from vanilla's pose as rowing blends in, a seated attack and a seated block breaking
 * taking the arm off its oar and back, and a passenger leaning with its mount's climb.
 */
package solletro.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.BoatRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.NautilusRenderState;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.entity.animal.nautilus.Nautilus;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.vehicle.boat.Boat;
import net.minecraft.world.entity.vehicle.boat.ChestBoat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

import solletro.client.PlayerAnimationEngine;
import standin.Frame;
import standin.PackResourceManager;

/**
 * Each test rides a vehicle in third person. play ticks and renders, keeping the first model drawn
 * for each render-state class, and the tests measure the drawn parts in world pixels.
 */
class RidingTest {
    /**
     * Only the first of the seven input flags, forward, is held.
     */
    private static final Input FORWARD = new Input(true, false, false, false, false, false, false);
    private Path pack;
    private Minecraft minecraft;
    private LocalPlayer player;
    /** The last frame's models, states and model matrices, by the state's class. */
    private final Map<Class<?>, Drawn> drawn = new HashMap<>();

    /**
     * pose is a copy of the model matrix at submit time; root and part transforms are applied
     * later by at.
     */
    private record Drawn(EntityModel<?> model, EntityRenderState state, Matrix4f pose) {
    }

    @BeforeEach
    void world(@TempDir Path pack) throws IOException {
        this.pack = pack;
        minecraft = new Minecraft(pack.toFile());
        minecraft.setLevel(new ClientLevel());
        player = new LocalPlayer(minecraft.level);
        minecraft.player = player;
        minecraft.level.addEntity(player);
        minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        PlayerAnimationEngine.reload(new PackResourceManager(List.of(pack)));
    }

    private <T extends Entity> T board(T vehicle) {
        // The vehicle is added to the level before the player mounts it.
        minecraft.level.addEntity(vehicle);
        player.startRiding(vehicle);
        return vehicle;
    }

    /** Ticks and draws a frame after each tick, as the client does. */
    private void play(int ticks) {
        for (int tick = 0; tick < ticks; tick++) {
            minecraft.tick();
            // The avatar's first model is its own; its armor and cape follow.
            drawn.clear();
            Frame.render(1.0F, new SubmitNodeCollector() {
                @Override
                public void submitModel(EntityModel<?> model, EntityRenderState state, PoseStack poseStack) {
                    drawn.putIfAbsent(state.getClass(), new Drawn(model, state, new Matrix4f(poseStack.last().pose())));
                }

                @Override
                public void submitItem(PoseStack poseStack, ItemDisplayContext context, int light, int overlay, int outline, List<BakedQuad> quads) {
                }
            });
        }
    }

    /** Where a point of the drawn part (pixels in its space) is, in world pixels. */
    private Vector3f at(Class<?> state, ModelPart part, float x, float y, float z) {
        PoseStack stack = new PoseStack();
        // The recorded matrix holds only the entity's placement; the root and then the part are
        // applied on top, as the model draws them.
        stack.last().pose().set(drawn.get(state).pose());
        drawn.get(state).model().root().translateAndRotate(stack);
        part.translateAndRotate(stack);
        // The point is divided by 16 to go from pixels to blocks for the matrix, then multiplied
        // by 16 to turn the result back into pixels.
        return stack.last().pose().transformPosition(new Vector3f(x, y, z).div(16.0F)).mul(16.0F);
    }

    private PlayerModel rower() {
        return (PlayerModel) drawn.get(AvatarRenderState.class).model();
    }

    private ModelPart paddle(String side) {
        // The boat model names its oars left_paddle and right_paddle under the root.
        return drawn.get(BoatRenderState.class).model().root().getChild(side + "_paddle");
    }

    /** How far, in pixels, the hand is from the handle of the paddle. */
    private float miss(boolean left, String side) {
        // The hand point sits 9.5 pixels down the arm, 1 pixel to the outside: +1 in x for the
        // left arm, -1 for the right. It is compared with the handle point at (0, 1, -4) in the
        // paddle's space.
        Vector3f hand = at(AvatarRenderState.class, left ? rower().leftArm : rower().rightArm, left ? 1.0F : -1.0F, 9.5F, 0.0F);
        return hand.distance(at(BoatRenderState.class, paddle(side), 0.0F, 1.0F, -4.0F));
    }

    /** Degrees the drawn body leans forward, facing +z. */
    private float lean(Class<?> state) {
        // Model y points down, so (0, -1, 0) is the body's up. Its z part gives the lean. For
        // example, an up of (0, 0.94, -0.342) gives asin(-0.342), about -20 degrees, a lean back.
        Vector3f up = drawn.get(state).pose().transformDirection(new Vector3f(0.0F, -1.0F, 0.0F)).normalize();
        return (float) Math.toDegrees(Math.asin(up.z));
    }

    @Test
    void paddlesFollowTheRowingTimeAndTheHandsReachThem() {
        // With forward held, eight ticks let rowing blend in. Both hands must then hold their
        // handles to within 0.01 pixel.
        board(new Boat(minecraft.level));
        player.input.keyPresses = FORWARD;
        play(8);
        float yaw = paddle("left").yRot;
        assertTrue(miss(true, "left") < 0.01F && miss(false, "right") < 0.01F, miss(true, "left") + " " + miss(false, "right"));
        play(4);
        // Four ticks later the oar's yaw has moved by more than 0.2 radians, and the hands still
        // follow it.
        assertTrue(Math.abs(paddle("left").yRot - yaw) > 0.2F, yaw + " " + paddle("left").yRot);
        assertTrue(miss(true, "left") < 0.01F && miss(false, "right") < 0.01F, miss(true, "left") + " " + miss(false, "right"));
    }

    @Test
    void theOarsStartInVanillasRangeAsRowingBlendsIn() {
        board(new Boat(minecraft.level));
        player.input.keyPresses = FORWARD;
        play(1);
        // Vanilla's oars pitch from -60 to -15 degrees; one tick in, rowing is barely blended in.
        for (String side : new String[] {"left", "right"})
            assertTrue(paddle(side).xRot >= -Math.PI / 3.0 && paddle(side).xRot <= -Math.PI / 12.0, side + " " + Math.toDegrees(paddle(side).xRot));
    }

    @Test
    void aChestBoatTurnsTheHullAndSeatsTheRowerBehindTheChest() {
        // The chest boat and rider both face yaw 30. The hull is drawn at -150, half a turn from
        // 30.
        board(new ChestBoat(minecraft.level)).setYRot(30.0F);
        player.setYRot(30.0F);
        player.input.keyPresses = FORWARD;
        play(8);
        assertEquals(-150.0F, ((BoatRenderState) drawn.get(BoatRenderState.class).state()).yRot, 1.0e-3F);
        // The seat offset is the avatar's matrix translation minus the hull's. Its horizontal
        // length must be 0.8 blocks.
        Vector3f seat = drawn.get(AvatarRenderState.class).pose().getTranslation(new Vector3f())
                .sub(drawn.get(BoatRenderState.class).pose().getTranslation(new Vector3f()));
        assertEquals(0.8F, (float) Math.hypot(seat.x, seat.z), 1.0e-3F);
        // With the hull half turned, the left hand is checked against the right paddle and the
        // right hand against the left.
        assertTrue(miss(true, "right") < 0.01F && miss(false, "left") < 0.01F, miss(true, "right") + " " + miss(false, "left"));
    }

    @Test
    void aSeatedAttackPlaysTheRiderGestureAndHandsTheArmBack() {
        // Seated without forward input; eight ticks settle the rower's hands on the oars before
        // the swing.
        board(new Boat(minecraft.level));
        play(8);
        player.swing(InteractionHand.MAIN_HAND);
        play(3);
        // The default attack clip's right arm, 0.15 s in.
        assertEquals(-70.0F, Math.toDegrees(rower().rightArm.xRot), 0.5F);
        // The riding action weight on the right arm is above 0.9, so the gesture has taken the
        // arm; its hand is over 2 pixels from the oar while the left hand stays on.
        assertTrue(PlayerAnimationEngine.ridingActionWeight(player, "right_arm", 1.0F) > 0.9F);
        assertTrue(miss(false, "right") > 2.0F);
        assertTrue(miss(true, "left") < 0.01F);
        // Twenty ticks later the weight is exactly 0 and the right hand is back on its oar.
        play(20);
        assertEquals(0.0F, PlayerAnimationEngine.ridingActionWeight(player, "right_arm", 1.0F));
        assertTrue(miss(false, "right") < 0.01F);
    }

    @Test
    void breakingABlockWhileSeatedPlaysTheMiningGestureUntilItStops() throws IOException {
        // Binds a looping mining clip that holds the right arm at -120 degrees. The engine is
        // reloaded so it sees the new files.
        Files.writeString(Files.createDirectories(pack.resolve("assets/digs/punchy/bindings")).resolve("digs.json"), """
                {"default_animations": [{"type": "mining", "name": "dig"}]}""");
        Files.writeString(Files.createDirectories(pack.resolve("assets/digs/punchy/animations")).resolve("digs.json"), """
                {"animations": {"dig": {"loop": true, "animation_length": 1, "bones": {"right_arm": {"rotation": [-120, 0, 0]}}}}}""");
        PlayerAnimationEngine.reload(new PackResourceManager(List.of(pack)));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
        board(new Boat(minecraft.level));
        play(8);
        BlockPos block = new BlockPos(0, 0, 2);
        minecraft.level.setBlock(block, new Block(true, false).defaultBlockState());
        // Breaking starts on a block two blocks along z; after three ticks the arm shows the
        // clip's -120.
        minecraft.gameMode.startDestroyBlock(block);
        play(3);
        assertEquals(-120.0F, Math.toDegrees(rower().rightArm.xRot), 0.5F);
        // Once breaking stops, twenty ticks bring the riding action weight back to 0.
        minecraft.gameMode.stopDestroyBlock();
        play(20);
        assertEquals(0.0F, PlayerAnimationEngine.ridingActionWeight(player, "right_arm", 1.0F));
    }

    @Test
    void aPassengerTiltsWithTheVehiclesClimb() throws IOException {
        // Binds the nautilus as a passenger mount with a vertical tilt of 20 degrees and a
        // response of 10.
        Files.writeString(Files.createDirectories(pack.resolve("assets/rides/punchy/bindings")).resolve("rides.json"), """
                {"default_animations": [{"type": "passenger_state", "entities": ["minecraft:nautilus"], "idle": "idle",
                  "dynamics": {"vertical_tilt_degrees": 20, "response": 10}}]}""");
        PlayerAnimationEngine.reload(new PackResourceManager(List.of(pack)));
        // The mount climbs at 0.3 blocks per tick. Ten ticks must lean the rider back past -15
        // degrees, and the mount's body leans by the same angle within 0.001.
        board(new Nautilus(minecraft.level)).setDeltaMovement(new Vec3(0.0, 0.3, 0.0));
        play(10);
        assertTrue(lean(AvatarRenderState.class) < -15.0F, "leans back: " + lean(AvatarRenderState.class));
        assertEquals(lean(AvatarRenderState.class), lean(NautilusRenderState.class), 1.0e-3F);
        // One frame after dismounting, both the rider and the mount are drawn upright again.
        player.stopRiding();
        play(1);
        assertEquals(0.0F, lean(AvatarRenderState.class), 1.0e-3F);
        assertEquals(0.0F, lean(NautilusRenderState.class), 1.0e-3F);
    }
}
