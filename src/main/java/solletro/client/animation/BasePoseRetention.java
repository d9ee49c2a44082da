/*
 * How much of the base pose each bone keeps under a clip, from 0 (the clip replaces the bone) to
 * 1 (the clip adds onto it); bones not listed keep nothing. Bone names are stored normalized.
 * over layers two retentions with the receiver's bones winning, parse reads a pack's
 * base_pose_retain object, and mirrored swaps the left and right bones.
 */
package solletro.client.animation;

import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

record BasePoseRetention(Map<String, Float> bones) {
    static final BasePoseRetention EMPTY = new BasePoseRetention(Map.of());

    BasePoseRetention {
        Map<String, Float> normalized = new HashMap<>();
        bones.forEach((bone, value) -> normalized.put(ItemAnimationBindings.normalize(bone), Math.clamp(value, 0.0F, 1.0F)));
        bones = Map.copyOf(normalized);
    }

    /**
     * Expects an object of bone names to numbers in 0..1, for example {"left_arm": 1, "body": 0.5};
     * anything else throws with the dotted path.
     */
    static BasePoseRetention parse(JsonElement element, String path) {
        if (element == null || !element.isJsonObject()) throw new IllegalArgumentException("Compat " + path + ": esperado um objeto");
        Map<String, Float> bones = new HashMap<>();
        for (var entry : element.getAsJsonObject().entrySet()) {
            JsonElement value = entry.getValue();
            float retain = value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber() ? value.getAsFloat() : Float.NaN;
            if (!(retain >= 0.0F && retain <= 1.0F)) throw new IllegalArgumentException("Compat " + path + "." + entry.getKey() + ": use um número entre 0 e 1");
            bones.put(entry.getKey(), retain);
        }
        return new BasePoseRetention(bones);
    }

    /** Example: {arm: 1} over {arm: 0, body: 0.5} gives {arm: 1, body: 0.5}. */
    BasePoseRetention over(BasePoseRetention other) {
        if (other.bones.isEmpty()) return this;
        if (bones.isEmpty()) return other;
        Map<String, Float> merged = new HashMap<>(other.bones);
        merged.putAll(bones);
        return new BasePoseRetention(merged);
    }

    BasePoseRetention mirrored() {
        Map<String, Float> swapped = new HashMap<>();
        bones.forEach((bone, value) -> swapped.put(bone.startsWith("left") ? "right" + bone.substring(4)
                : bone.startsWith("right") ? "left" + bone.substring(5) : bone, value));
        return new BasePoseRetention(swapped);
    }
}
