/*
 * The ambient clips over the locomotion. A mood loops while its state holds, the first that holds
 * of: map view (a map in hand, looking down past the enter pitch until back above the exit one),
 * cold (frozen past the trigger progress until thawed below the reset one), low hunger, music
 * (a jukebox playing within the radius, found by a scan every few ticks, once the player has stood
 * still for the start delay) and the biome's pose. Events play once: a greeting when another player comes near, an idle event at
 * random intervals while the player stands still, and the biome's event at its own intervals.
 * The biome's clips keep to the upper body when the pack says so; the head adds to the look.
 */
package solletro.client.animation;

import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.JukeboxBlock;
import net.minecraft.world.level.block.state.BlockState;

final class AmbientLayer {
    private static final Set<String> UPPER_BODY = Set.of("body", "head", "right_arm", "left_arm", "right_item", "left_item");
    private final ClipSequencePlayer mood = new ClipSequencePlayer();
    private final ClipSequencePlayer event = new ClipSequencePlayer();
    /** The players within greeting distance, greeted once until they go away. */
    private final Set<Player> near = Collections.newSetFromMap(new WeakHashMap<>());
    private final Random random = new Random();
    private AnimationLibrary.Clip moodClip;
    private boolean moodUpper;
    private boolean moodAdditive;
    private boolean eventUpper;
    private boolean cold;
    private boolean mapView;
    private float idleDue = Float.NaN;
    private int biomeId = -1;
    private int biomeDue;
    private boolean musicNearby;

    void tick(AbstractClientPlayer player, AnimationLibrary library, MotionSignals signals) {
        float frozen = player.getPercentFrozen();
        signals.freezing = frozen > 0.0F;
        cold = frozen >= setting(library, "cold", "trigger_progress", 0.4F) || cold && frozen > setting(library, "cold", "reset_progress", 0.1F);
        boolean map = player.getMainHandItem().is(Items.FILLED_MAP) || player.getOffhandItem().is(Items.FILLED_MAP);
        mapView = map && (player.getXRot() >= setting(library, "map_view", "look_down_enter", 35.0F)
                || mapView && player.getXRot() > setting(library, "map_view", "look_down_exit", 25.0F));
        signals.mapView = mapView;
        ItemAnimationBindings.BiomeBinding biomeBinding = library.resolveBiome(player.level().getBiome(player.blockPosition()));

        AnimationLibrary.Clip next = player.getVehicle() == null ? null : passenger(library.resolvePassenger(player.getVehicle()),
                player.getVehicle().getDeltaMovement().horizontalDistance());
        if (next == null && mapView) next = library.locomotionClip("map_view_pose");
        if (next == null && cold) next = library.locomotionClip("cold");
        boolean additive = false;
        if (next == null && player.getFoodData().getFoodLevel() <= setting(library, "low_hunger", "food_level_at_most", 6.0F)) {
            next = library.locomotionClip("status_low_hunger");
            additive = setting(library, "low_hunger", "additive", 0.0F) > 0.5F;
        }
        if (next == null && music(player, library, signals)) next = library.locomotionClip("music_listening");
        boolean upper = false;
        if (next == null && biomeBinding != null && biomeBinding.pose() != null && !signals.moving) {
            next = library.clips().get(biomeBinding.pose());
            upper = biomeBinding.poseLayer().equals("upperbody");
        }
        if (next != moodClip) {
            moodClip = next;
            moodUpper = upper;
            moodAdditive = additive;
            if (next == null) mood.stop(0.3F);
            else mood.play(next, List.of(), next.loop(), 0.3F, true, BasePoseRetention.EMPTY, false);
        }

        if (event.finished()) event.stop(0.25F);
        AnimationLibrary.Clip once = greets(player, signals) ? pick(library.variants("greeting")) : null;
        if (once == null && idleEventDue(library, signals)) {
            once = pick(library.variants("idle_events"));
            if (once != null) signals.idleEvent = signals.tick;
        }
        boolean onceUpper = false;
        if (once == null && biomeEventDue(player, library, biomeBinding, signals)) {
            once = library.clips().get(biomeBinding.event());
            onceUpper = biomeBinding.eventLayer().equals("upperbody");
        }
        if (once != null && !event.active()) {
            eventUpper = onceUpper;
            event.play(once, List.of(), false, 0.2F);
        }
        mood.tick(0.05F);
        event.tick(0.05F);
    }

    private static AnimationLibrary.Clip passenger(AnimationLibrary.PassengerAnimation passenger, double speed) {
        if (passenger == null) return null;
        if (speed > passenger.speedThreshold() && passenger.moving() != null) return passenger.moving();
        return passenger.idle() != null ? passenger.idle() : passenger.pose();
    }

    /** Whether music plays nearby and the player has stood still long enough to listen. */
    private boolean music(AbstractClientPlayer player, AnimationLibrary library, MotionSignals signals) {
        if (player.tickCount % Math.max(1, (int) setting(library, "music_listening", "scan_interval_ticks", 20.0F)) == 0) {
            int radius = (int) setting(library, "music_listening", "radius", 8.0F);
            BlockPos center = player.blockPosition();
            musicNearby = false;
            for (int x = -radius; x <= radius && !musicNearby; x++)
                for (int y = -radius; y <= radius && !musicNearby; y++)
                    for (int z = -radius; z <= radius && !musicNearby; z++) {
                        BlockState state = player.level().getBlockState(new BlockPos(center.getX() + x, center.getY() + y, center.getZ() + z));
                        musicNearby = state.getBlock() instanceof JukeboxBlock && state.getValue(JukeboxBlock.HAS_RECORD);
                    }
        }
        signals.musicNearby = musicNearby;
        return musicNearby && signals.stillSeconds >= setting(library, "music_listening", "start_delay_seconds", 1.0F);
    }

    /** Whether another player came within 4 blocks of this one, standing still, since it was last over 8 away. */
    private boolean greets(AbstractClientPlayer player, MotionSignals signals) {
        boolean greet = false;
        for (Player other : player.level().players()) {
            if (other == player) continue;
            double distanceSqr = other.position().distanceToSqr(player.position());
            if (distanceSqr > 64.0) near.remove(other);
            else if (distanceSqr <= 16.0 && near.add(other)) greet = !signals.moving && signals.grounded;
        }
        return greet;
    }

    /** Once the stillness passes the next interval (min to max seconds), by the pack's chance. */
    private boolean idleEventDue(AnimationLibrary library, MotionSignals signals) {
        if (signals.stillSeconds <= 0.0F || Float.isNaN(idleDue)) {
            idleDue = signals.stillSeconds + interval(setting(library, "idle_events", "min_interval_seconds", 8.0F),
                    setting(library, "idle_events", "max_interval_seconds", 16.0F));
            return false;
        }
        if (signals.stillSeconds < idleDue) return false;
        idleDue = Float.NaN;
        return random.nextFloat() < setting(library, "idle_events", "chance", 1.0F);
    }

    /** The biome's event comes at its own intervals, standing still unless it plays while moving too. */
    private boolean biomeEventDue(AbstractClientPlayer player, AnimationLibrary library, ItemAnimationBindings.BiomeBinding binding, MotionSignals signals) {
        int id = binding == null || binding.event() == null ? -1 : binding.id();
        if (id != biomeId) {
            biomeId = id;
            if (id >= 0) biomeDue = player.tickCount + Math.round(20.0F * interval(binding.minimumSeconds(), binding.maximumSeconds()));
            return false;
        }
        if (id < 0 || player.tickCount < biomeDue || signals.moving && !binding.eventWhileMoving()) return false;
        biomeDue = player.tickCount + Math.round(20.0F * interval(binding.minimumSeconds(), binding.maximumSeconds()));
        return random.nextFloat() < binding.chance();
    }

    private float interval(float minimum, float maximum) {
        return minimum + random.nextFloat() * Math.max(0.0F, maximum - minimum);
    }

    private AnimationLibrary.Clip pick(List<AnimationLibrary.Clip> clips) {
        return clips.isEmpty() ? null : clips.get(random.nextInt(clips.size()));
    }

    AnimationLibrary.Pose pose(String bone, AnimationLibrary.Pose base, float partial) {
        boolean upper = UPPER_BODY.contains(bone);
        float keep = bone.equals("head") ? 1.0F : 0.0F;
        if (!moodUpper || upper) base = ClipSequencePlayer.compose(base, mood.sample(bone, partial), moodAdditive ? 1.0F : keep);
        if (!eventUpper || upper) base = ClipSequencePlayer.compose(base, event.sample(bone, partial), keep);
        return base;
    }

    private static float setting(AnimationLibrary library, String type, String setting, float fallback) {
        return library.numericSetting(ItemStack.EMPTY, type, setting, fallback);
    }
}
