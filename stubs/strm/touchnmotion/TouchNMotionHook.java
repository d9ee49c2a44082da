/*
 * Stand-in for Touch & Motion's TouchNMotionHook (another mod): its full-pose routine, which puts
 * the mod's features on top of whatever pose a player's model was animated to, and whether a
 * model is left to the hook that Entity Model Features runs. Of the features, the stand-in keeps
 * the interactions (InteractionRuntime), while the master option touchnmotion.enabled is on.
 * Entity Model Features is not in the stand-in game, so it customizes no model.
 */
package strm.touchnmotion;

import java.util.UUID;
import java.util.function.Function;

import net.minecraft.client.model.geom.ModelPart;

import strm.emfcompat.core.EMFCompatConfig;
import strm.touchnmotion.interaction.InteractionRuntime;

public final class TouchNMotionHook {
    private TouchNMotionHook() {
    }

    public static void applyAll(UUID uuid, Function<String, ModelPart> parts) {
        if (EMFCompatConfig.getBoolean("touchnmotion.enabled", true)) {
            InteractionRuntime.apply(uuid, parts);
        } else {
            InteractionRuntime.suspend(uuid);
        }
    }

    /** Whether Entity Model Features animates the model from a pack's custom model. */
    public static boolean customized(Object model) {
        return false;
    }
}
