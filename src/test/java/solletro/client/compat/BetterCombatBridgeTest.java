/*
 * Better Combat attacks: the bridge that MovesClient starts when the loader reports that mod (the
 * tests run with it loaded), the mod's attack start fired for the local player, and the pose a
 * render then draws.
 */
package solletro.client.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.blaze3d.vertex.PoseStack;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.bettercombat.api.AttackHand;
import net.bettercombat.api.ComboState;
import net.bettercombat.api.WeaponAttributes;
import net.bettercombat.api.client.BetterCombatClientEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.Items;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solletro.client.PlayerAnimationEngine;
import standin.PackResourceManager;

class BetterCombatBridgeTest {
    private static final float EPSILON = 1.0e-3F;
    /** At rest the pack's idle sways the arm by 2 degrees at most. */
    private static final float IDLE_SWAY = 2.5F;
    private Minecraft minecraft;
    private LocalPlayer player;

    /**
     * Swords: slash_right (its hit at 0.4 s) then slash_left; bettercombat:stab plays stab, and
     * bettercombat:thrust plays it eased in over 0.2 s, as bettercombat:cut plays slash_left. Axes
     * are not bound.
     */
    @BeforeEach
    void start(@TempDir Path pack) throws IOException {
        Path assets = pack.resolve("assets/test/punchy");
        Files.writeString(Files.createDirectories(assets.resolve("animations")).resolve("swords.json"), """
                {"animations": {
                  "slash_right": {"animation_length": 1, "bones": {
                    "right_arm": {"rotation": {"0": [0, 0, 0], "0.4": [-120, 0, 0], "1": [0, 0, 0]}},
                    "right_item": {"position": {"0": [0, 0, 0], "0.4": [0, 4, 0], "1": [0, 0, 0]}}}},
                  "slash_left": {"animation_length": 1, "bones": {"right_arm": {"rotation": [-30, 0, 0]}, "right_item": {"position": [0, -2, 0]}}},
                  "stab": {"animation_length": 1, "bones": {"right_arm": {"rotation": [-90, 0, 0]}, "right_item": {"position": [0, 4, 0]}}}}}""");
        // A sword model, so that the item-in-hand layer draws the sword.
        Files.writeString(Files.createDirectories(pack.resolve("assets/minecraft/items")).resolve("diamond_sword.json"),
                "{\"model\": {\"type\": \"minecraft:model\", \"model\": \"minecraft:item/diamond_sword\"}}");
        Files.writeString(Files.createDirectories(pack.resolve("assets/minecraft/models/item")).resolve("diamond_sword.json"),
                "{\"elements\": [{\"from\": [7, 0, 7], \"to\": [9, 16, 9]}]}");
        Files.writeString(Files.createDirectories(assets.resolve("bindings")).resolve("swords.json"), """
                {"item": {"sword": {"better_combat": {
                  "attacks": [{"clip": "slash_right", "impact_time": 0.4}, "slash_left"],
                  "animations": {"bettercombat:stab": "stab", "bettercombat:thrust": {"clip": "stab", "transition_seconds": 0.2},
                    "bettercombat:cut": {"clip": "slash_left", "transition_seconds": 0.2}}}}}}""");
        minecraft = new Minecraft(pack.toFile());
        PackResourceManager resources = new PackResourceManager(List.of(pack));
        minecraft.getModelManager().reload(resources);
        PlayerAnimationEngine.reload(resources);
        minecraft.level = new ClientLevel();
        minecraft.player = player = new LocalPlayer(minecraft.level);
        minecraft.level.addEntity(player);
    }

    /** Better Combat starts an attack of the held weapon: upswing half of its 12.5-tick cooldown. */
    private void attack(ItemStack weapon, String animation, int combo) {
        player.setItemInHand(InteractionHand.MAIN_HAND, weapon);
        AttackHand hand = new AttackHand(new WeaponAttributes.Attack(animation, 0.5), new ComboState(combo), false, weapon);
        BetterCombatClientEvents.ATTACK_START.invoke(listener -> listener.onPlayerAttackStart(player, hand));
    }

    /**
     * Ticks, then renders a frame a tick on: the right arm's x rotation (degrees) and how far the
     * item-in-hand layer draws the held item's centre from the shoulder (in model pixels).
     */
    private float[] renderAfter(int ticks) {
        for (int tick = 0; tick < ticks; tick++) minecraft.tick();
        float[] seen = new float[2];
        Vector3f shoulder = new Vector3f();
        EntityRenderState state = minecraft.getEntityRenderDispatcher().extractEntity(player, 1.0F);
        minecraft.getEntityRenderDispatcher().submit(state, null, 0.0, 0.0, 0.0, new PoseStack(), new SubmitNodeCollector() {
            public void submitModel(EntityModel<?> model, EntityRenderState ignored, PoseStack poseStack) {
                if (!(model instanceof PlayerModel playerModel)) return;
                seen[0] = (float) Math.toDegrees(playerModel.rightArm.xRot);
                poseStack.last().pose().transformPosition(playerModel.rightArm.x / 16F, playerModel.rightArm.y / 16F,
                        playerModel.rightArm.z / 16F, shoulder);
            }

            public void submitItem(PoseStack poseStack, ItemDisplayContext context, int light, int overlay, int outline, List<BakedQuad> quads) {
                Matrix4f pose = poseStack.last().pose();
                seen[1] = pose.transformPosition(0.5F, 0.5F, 0.5F, new Vector3f()).distance(shoulder) * 16F
                        / pose.getScale(new Vector3f()).x;
            }
        });
        return seen;
    }

    @Test
    void boundAttackHitsAtItsImpactTimeOnTheArmAndItemAndEndsWithTheCooldown() {
        attack(new ItemStack(Items.DIAMOND_SWORD), "bettercombat:slash", 1);
        // The impact tick, round(12.5 * 0.5) = 6, shows the clip at its impact_time 0.4.
        float[] hit = renderAfter(5);
        assertEquals(-120F, hit[0], EPSILON);
        // The layer holds the sword 1, 2 and 10 pixels off the shoulder; right_item's 4 pixels up
        // move it 4 pixels towards the shoulder, along the arm.
        assertEquals((float) Math.sqrt(1 + 4 + 36), hit[1], EPSILON);
        float[] rest = renderAfter(9);
        assertEquals(0F, rest[0], IDLE_SWAY);
        assertEquals((float) Math.sqrt(1 + 4 + 100), rest[1], EPSILON);
    }

    @Test
    void comboStepsPickTheirAttackAndAnAnimationIdPicksItsOwn() {
        attack(new ItemStack(Items.DIAMOND_SWORD), "bettercombat:slash", 2);
        assertEquals(-30F, renderAfter(1)[0], EPSILON);
        attack(new ItemStack(Items.DIAMOND_SWORD), "bettercombat:stab", 1);
        assertEquals(-90F, renderAfter(1)[0], EPSILON);
    }

    @Test
    void attackAndHeldItemEaseInFromThePoseShownAndOutOverTheIdleTransitionAfterTheCooldown() {
        attack(new ItemStack(Items.DIAMOND_SWORD), "bettercombat:thrust", 1);
        // 2 ticks into its 4-tick transition the attack shows half (smoothstep of 0.5): of the
        // arm's -90 and of the sword's 4 pixels towards the shoulder (10 at rest).
        float[] half = renderAfter(1);
        assertEquals(-45F, half[0], IDLE_SWAY);
        assertEquals((float) Math.sqrt(5 + 8 * 8), half[1], EPSILON);
        // A frame in the cooldown's last tick shows it whole; the next attack eases from there to
        // its -30 and 2 pixels away from the shoulder.
        assertEquals(-90F, renderAfter(10)[0], EPSILON);
        attack(new ItemStack(Items.DIAMOND_SWORD), "bettercombat:cut", 1);
        float[] next = renderAfter(1);
        assertEquals(-60F, next[0], EPSILON);
        assertEquals((float) Math.sqrt(5 + 9 * 9), next[1], EPSILON);
        // 2 of the idle 3.6 ticks after its cooldown, 41.7% of it is left.
        assertEquals(-30F, renderAfter(10)[0], EPSILON);
        float[] out = renderAfter(2);
        assertEquals(-12.51F, out[0], IDLE_SWAY);
        assertEquals((float) Math.sqrt(5 + 10.834 * 10.834), out[1], EPSILON);
        // Not drawn until that ease-out is over by the clock, the next attack eases in from the pose under it again.
        for (int tick = 0; tick < 20; tick++) minecraft.tick();
        attack(new ItemStack(Items.DIAMOND_SWORD), "bettercombat:thrust", 1);
        float[] fresh = renderAfter(1);
        assertEquals(-45F, fresh[0], IDLE_SWAY);
        assertEquals((float) Math.sqrt(5 + 8 * 8), fresh[1], EPSILON);
    }

    @Test
    void unboundWeaponPlaysNothingAndEndsTheAttackPlaying() {
        attack(new ItemStack(Items.DIAMOND_SWORD), "bettercombat:slash", 2);
        attack(new ItemStack(Items.IRON_AXE), "bettercombat:slash", 2);
        assertEquals(0F, renderAfter(1)[0], IDLE_SWAY);
    }
}
