/*
 * Reads one player's motion into its MotionSignals once a tick, after begin: walking directions,
 * falls and landings, water and lava, swimming, shallow water, climbing, crawling, elytra,
 * creative flight, fences, running and the event ticks. The game clears the fall distance on the
 * landing tick, so the fall and its downward speed are kept while airborne and handed over with
 * the landing.
 */
package solletro.client.animation;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

final class MotionReader {
    private boolean wasGrounded = true;
    private boolean wasRunning;
    private boolean wasCrouching;
    private boolean wasInWater;
    private boolean flewBeforeLanding;
    private float airFall;
    private float airSpeed;
    private float bank;
    private int stillTicks;
    private int runTicks;
    /** The landing's fall distance and downward speed, and whether creative flight ended in it. */
    float landingFall;
    float landingSpeed;
    boolean landingFromFlight;
    /** This tick's climbing cycle step, in blocks; negative while climbing down. */
    float climbStep;
    /** Seconds until the ground below is likely reached while descending, else infinity. */
    float secondsToGround = Float.POSITIVE_INFINITY;

    void read(AbstractClientPlayer player, AnimationLibrary library, MotionSignals signals, Vec3 velocity) {
        int now = player.tickCount;
        // Yaw 0 faces +Z, and the player's left then lies towards +X.
        double yaw = Math.toRadians(player.getYRot());
        signals.walkForward = (float) (-Math.sin(yaw) * velocity.x + Math.cos(yaw) * velocity.z);
        signals.walkLeft = (float) (Math.cos(yaw) * velocity.x + Math.sin(yaw) * velocity.z);
        boolean water = player.isInWater();
        signals.surfaceSwimming = water && !player.isUnderWater();
        signals.submergedSwimming = water && player.isUnderWater();
        signals.swimSprint = water && player.getPose() == Pose.SWIMMING;
        signals.swimVertical = !water || Math.abs(velocity.y) < 0.02 ? 0 : velocity.y > 0.0 ? 1 : -1;
        signals.shallowWater = water && Double.isFinite(ShallowWaterGeometry.occupiedSurface(player.level(), player.getBoundingBox()));
        signals.crawling = player.getPose() == Pose.SWIMMING && !water;
        signals.creativeFlight = CreativeFlightState.isFlying(player);
        signals.fastFlight = signals.creativeFlight && player.isSprinting();
        signals.running = player.isSprinting() && signals.moving;
        readClimb(player, signals, velocity);
        readElytra(player, library, signals, velocity);
        BlockPos under = BlockPos.containing(player.getX(), player.getY() - 0.6, player.getZ());
        signals.onFence = signals.grounded && player.level().getBlockState(under).getBlock() instanceof FenceBlock;

        if (signals.running && !wasRunning) signals.runStarted = now;
        if (!signals.running && wasRunning) signals.runStopped = now;
        runTicks = signals.running ? runTicks + 1 : 0;
        signals.runSeconds = runTicks * 0.05F;
        if (signals.crouching && !wasCrouching) signals.crouched = now;
        if (!signals.crouching && wasCrouching) signals.stoodUp = now;
        if (water && !wasInWater) signals.splashed = now;
        stillTicks = signals.moving || !signals.grounded ? 0 : stillTicks + 1;
        signals.stillSeconds = stillTicks * 0.05F;
        readFall(player, library, signals, velocity);
        wasRunning = signals.running;
        wasCrouching = signals.crouching;
        wasInWater = water;
        wasGrounded = signals.grounded;
    }

    /** A climb moves the cycle by the height climbed, or by the push into the ladder when level. */
    private void readClimb(AbstractClientPlayer player, MotionSignals signals, Vec3 velocity) {
        float input = player instanceof LocalPlayer local && local.input.keyPresses.jump() ? 1.0F : 0.0F;
        double step = ClimbMotion.cycleDelta(player.onClimbable(), ClimbMotion.verticalDelta(player.getY(), player.yo),
                velocity.x, velocity.z, input);
        signals.climbing = player.onClimbable() && (!signals.grounded || Math.abs(step) > 0.003);
        signals.climbDirection = signals.climbing ? (int) Math.signum(step) : 0;
        climbStep = signals.climbing ? (float) step : 0.0F;
    }

    /** The bank follows the turn rate, eased by the pack's bank response. */
    private void readElytra(AbstractClientPlayer player, AnimationLibrary library, MotionSignals signals, Vec3 velocity) {
        signals.elytra = player.isFallFlying();
        if (!signals.elytra) {
            bank = 0.0F;
            return;
        }
        float turn = Mth.wrapDegrees(player.getYRot() - player.yRotO) * library.numericSetting(ItemStack.EMPTY, "elytra", "bank_sensitivity", 0.1F);
        bank += (Math.clamp(turn, -1.0F, 1.0F) - bank) * Math.clamp(library.numericSetting(ItemStack.EMPTY, "elytra", "bank_response", 0.3F), 0.0F, 1.0F);
        signals.elytraSpeed = (float) Math.sqrt(velocity.lengthSqr());
        signals.elytraBank = bank;
    }

    /**
     * Airborne ticks grade the fall so far; leaving the ground while rising is a jump; the first
     * grounded tick is the landing, graded by the pack's landing thresholds.
     */
    private void readFall(AbstractClientPlayer player, AnimationLibrary library, MotionSignals signals, Vec3 velocity) {
        secondsToGround = Float.POSITIVE_INFINITY;
        if (!signals.grounded) {
            if (wasGrounded && velocity.y > 0.0) {
                signals.jumped = player.tickCount;
                signals.jumpMoving = signals.moving;
            }
            airFall = Math.max(airFall, (float) player.fallDistance);
            if (velocity.y < 0.0) airSpeed = (float) -velocity.y;
            flewBeforeLanding |= signals.creativeFlight;
            signals.fallDistance = airFall;
            signals.fallWeight = MotionSignals.fallWeight(airFall, airSpeed, setting(library, "falling", "free_fall_distance", 4.0F),
                    setting(library, "falling", "free_fall_velocity", 0.8F), setting(library, "landing", "heavy_distance", 10.0F),
                    setting(library, "landing", "heavy_velocity", 1.5F));
            readBelow(player, library, signals, velocity);
            return;
        }
        if (!wasGrounded) {
            signals.landed = player.tickCount;
            signals.landingWeight = MotionSignals.landingWeight(airFall, airSpeed, setting(library, "landing", "medium_distance", 3.0F),
                    setting(library, "landing", "medium_velocity", 0.5F), setting(library, "landing", "heavy_distance", 10.0F),
                    setting(library, "landing", "heavy_velocity", 1.5F));
            landingFall = airFall;
            landingSpeed = airSpeed;
            landingFromFlight = flewBeforeLanding;
        }
        airFall = 0.0F;
        airSpeed = 0.0F;
        flewBeforeLanding = false;
    }

    /** Looks down for the first block that is not air: water or lava within the dive distance, or ground. */
    private void readBelow(AbstractClientPlayer player, AnimationLibrary library, MotionSignals signals, Vec3 velocity) {
        Level level = player.level();
        float dive = setting(library, "water_dive", "trigger_distance", 3.0F);
        for (int depth = 1; depth <= 16; depth++) {
            BlockPos pos = BlockPos.containing(player.getX(), player.getY() - depth + 1.0E-3, player.getZ());
            FluidState fluid = level.getFluidState(pos);
            if (fluid.is(FluidTags.WATER) || fluid.is(FluidTags.LAVA)) {
                signals.waterBelow = fluid.is(FluidTags.WATER) && depth <= dive;
                signals.lavaBelow = fluid.is(FluidTags.LAVA) && depth <= setting(library, "lava_dive", "trigger_distance", dive);
                return;
            }
            if (!level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()) {
                double height = player.getY() - (pos.getY() + 1.0);
                if (velocity.y < 0.0) secondsToGround = (float) (height / -velocity.y * 0.05);
                return;
            }
        }
    }

    private static float setting(AnimationLibrary library, String type, String setting, float fallback) {
        return library.numericSetting(ItemStack.EMPTY, type, setting, fallback);
    }
}
