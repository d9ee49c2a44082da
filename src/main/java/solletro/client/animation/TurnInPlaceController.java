/*
 * Turn-in-place clips: the settings a turn plays with, and sampling a turn clip as authored with
 * its additive layer on top.
 */
package solletro.client.animation;

final class TurnInPlaceController {
    private TurnInPlaceController() {
    }

    /**
     * reference is the turn in degrees that plays a clip at full strength; left and right are the
     * turn clips and leftAdd and rightAdd their optional additive layers.
     */
    record Settings(float reference, AnimationLibrary.Clip left, AnimationLibrary.Clip right,
                    AnimationLibrary.Clip leftAdd, AnimationLibrary.Clip rightAdd) {
    }

    /** Samples both clips once at the same time; a null addition adds nothing. */
    static AnimationLibrary.Pose sampleAuthored(AnimationLibrary.Clip clip, AnimationLibrary.Clip addition, String node, float time) {
        AnimationLibrary.Pose pose = clip.sampleOnce(node, time);
        return addition == null ? pose : pose.plus(addition.sampleOnce(node, time));
    }
}
