/*
 * Reports whether a player is in creative flight. The local player's abilities answer directly.
 * For other players, each call feeds the current tick and height into a per-player Motion history,
 * and flight is inferred from how steady their vertical speed has been.
 */
package solletro.client.animation;

import java.util.WeakHashMap;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.GameType;

/**
 * Creative flight state; for remote players it is inferred from their visible vertical movement alone.
 */
public final class CreativeFlightState {
    /**
     * Weak keys let a history be dropped once its player object is no longer referenced elsewhere.
     */
    private static final WeakHashMap<AbstractClientPlayer, Motion> REMOTE = new WeakHashMap<>();

    private CreativeFlightState() {}

    public static boolean isFlying(AbstractClientPlayer player) {
        if (player instanceof LocalPlayer) return player.getAbilities().mayfly && player.getAbilities().flying;
        Motion motion = REMOTE.computeIfAbsent(player, ignored -> new Motion());
        boolean airborne = player.gameMode() == GameType.CREATIVE && player.isAlive() && !player.onGround()
                && !player.isPassenger() && !player.isFallFlying() && !player.isInWater() && !player.isInLava() && !player.onClimbable();
        return motion.update(player.tickCount, player.getY(), airborne);
    }

    static final class Motion {
        private final double[] deltas = new double[8];
        private int tick = Integer.MIN_VALUE;
        private double y;
        private int count;
        private int cursor;
        private boolean flying;

        /**
         * Resets and returns false when grounded, on the first call, if ticks went backwards, or
         * after a gap over 2 ticks. Otherwise it stores speed per tick, e.g. y 64.0 to 64.1 over 2
         * ticks gives 0.05. Flight starts once 8 samples vary by less than 0.035 and stay within
         * ±0.65.
         */
        boolean update(int currentTick, double currentY, boolean airborne) {
            if (!airborne || tick == Integer.MIN_VALUE || currentTick < tick || currentTick - tick > 2) {
                cursor = 0;
                count = 0;
                flying = false;
                tick = currentTick;
                y = currentY;
                return false;
            }
            // A second call in the same tick adds no sample and repeats the last answer.
            if (currentTick == tick) return flying;
            deltas[cursor] = (currentY - y) / (currentTick - tick);
            cursor = (cursor + 1) % deltas.length;
            count = Math.min(deltas.length, count + 1);
            tick = currentTick;
            y = currentY;

            double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
            for (int i = 0; i < count; i++) {
                min = Math.min(min, deltas[i]);
                max = Math.max(max, deltas[i]);
            }
            boolean steadyHeight = count == deltas.length && max - min < 0.035D && min > -0.65D && max < 0.65D;
            if (steadyHeight) {
                flying = true;
            } else if (flying) {
                // flying implies a full buffer, so cursor indexes the oldest sample here. Flight
                // ends on a downward acceleration, e.g. early average 0, late -0.3: -0.3 < -0.2
                // and the change is -0.3 < -0.18.
                double earlyAverage = 0, lateAverage = 0;
                for (int i = 0; i < 3; i++) {
                    earlyAverage += deltas[(cursor + i) % deltas.length] / 3D;
                    lateAverage += deltas[(cursor + deltas.length - 3 + i) % deltas.length] / 3D;
                }
                if (lateAverage < -0.2D && lateAverage - earlyAverage < -0.18D) flying = false;
            }
            return flying;
        }
    }
}
