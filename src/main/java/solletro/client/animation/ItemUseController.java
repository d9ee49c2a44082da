/*
 * Helpers for item-use clips played for either hand. Clips are authored for the right hand, and
 * one played for the left hand without a "_left" variant is mirrored: the left and right bones
 * swap and the pose flips across the model's YZ plane.
 */
package solletro.client.animation;

import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

final class ItemUseController {
    private ItemUseController() {
    }

    /** True when the left hand gets a clip that is not its own "_left" variant. */
    static boolean mirrorFallback(AnimationLibrary.Clip clip, boolean left) {
        return left && clip != null && !clip.name().endsWith("_left");
    }

    /**
     * Reads the player's sample for the bone, from the opposite bone and flipped when mirrored:
     * x position and the y and z rotations change sign.
     */
    static ClipSequencePlayer.Sample sample(ClipSequencePlayer player, String bone, float partial, boolean mirror) {
        ClipSequencePlayer.Sample sample = player.sample(sampledBone(bone, mirror), partial);
        if (!mirror) return sample;
        AnimationLibrary.Pose pose = sample.pose();
        return new ClipSequencePlayer.Sample(new AnimationLibrary.Pose(new Vector3f(pose.position()).mul(-1.0F, 1.0F, 1.0F),
                new Vector3f(pose.rotation()).mul(1.0F, -1.0F, -1.0F), new Vector3f(pose.scale())), sample.weight(), sample.retain());
    }

    /** "left_arm" reads "right_arm" when mirrored, and the other way round. */
    static String sampledBone(String bone, boolean mirrored) {
        if (!mirrored) return bone;
        if (bone.startsWith("left_")) return "right_" + bone.substring(5);
        return bone.startsWith("right_") ? "left_" + bone.substring(6) : bone;
    }

    /** Whether a use_item clip is bound and loaded for the stack in use. */
    static boolean handles(AnimationLibrary library, ItemStack stack, boolean left) {
        return !stack.isEmpty() && library.handedClipFor(stack, "use_item", left).clip() != null;
    }
}
