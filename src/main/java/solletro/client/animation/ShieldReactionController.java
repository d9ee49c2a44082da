/*
 * Plays shield hit and break reactions. queue records the latest event with a copy of the stack,
 * and the next tick turns it into a clip on the playback player. apply composes that playback onto
 * an incoming bone pose, ownership reports its weight, and clear drops both the queue and the
 * playback.
 */
package solletro.client.animation;

import java.util.Map;

import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

final class ShieldReactionController {
    /**
     * Keeps the full base pose on every bone; it is chosen when the "additive" setting is above
     * 0.5.
     */
    private static final BasePoseRetention ADDITIVE = new BasePoseRetention(Map.of(
            "root", 1.0F, "waist", 1.0F, "body", 1.0F, "head", 1.0F,
            "left_arm", 1.0F, "right_arm", 1.0F, "left_leg", 1.0F, "right_leg", 1.0F));
    private final ClipSequencePlayer playback = new ClipSequencePlayer();
    private boolean queued;
    private boolean queuedBreak;
    private boolean mirror;
    private boolean breaking;
    private ItemStack queuedStack = ItemStack.EMPTY;
    private boolean queuedLeft;

    void queue(ItemStack stack, HumanoidArm arm, boolean breakingShield) {
        // A queued break is not replaced by a plain hit
        if (stack.isEmpty() || queued && queuedBreak && !breakingShield) return;
        queued = true;
        queuedBreak = breakingShield;
        queuedStack = stack.copy();
        queuedLeft = arm == HumanoidArm.LEFT;
    }

    void tick(AnimationLibrary library) {
        if (queued) {
            String type = queuedBreak ? "shield_break" : "shield_hit";
            AnimationLibrary.Clip clip = library.handedClipFor(queuedStack, type, queuedLeft).clip();
            // A break always starts, while a hit will not cut into a break that is still playing.
            if (clip != null && (queuedBreak || !breaking || !playback.active())) {
                mirror = ItemUseController.mirrorFallback(clip, queuedLeft);
                breaking = queuedBreak;
                playback.play(clip, library.overlaysFor(queuedStack, type, queuedLeft, clip), false,
                        library.numericSetting(queuedStack, type, "transition_seconds", 0.06F), false,
                        library.numericSetting(queuedStack, type, "additive", 0.0F) > 0.5F ? ADDITIVE : BasePoseRetention.EMPTY, queuedLeft);
            }
            // The queue is emptied even when no clip was found or the hit was refused, so that
            // event is dropped.
            queuedBreak = false;
            queued = false;
            queuedStack = ItemStack.EMPTY;
        }
        if (playback.finished()) playback.stop(0.12F);
        playback.tick(0.05F);
        // The breaking flag lasts only while playback is active, after which hits can interrupt
        // again.
        if (!playback.active()) breaking = false;
    }

    AnimationLibrary.Pose apply(AnimationLibrary.Pose pose, String bone, float partial) {
        return ClipSequencePlayer.compose(pose, ItemUseController.sample(playback, bone, partial, mirror), 0.0F);
    }

    float ownership(String bone, float partial) {
        return ItemUseController.sample(playback, bone, partial, mirror).weight();
    }

    void clear() {
        playback.clear();
        breaking = queuedBreak = queued = false;
        queuedStack = ItemStack.EMPTY;
    }
}
