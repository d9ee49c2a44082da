/*
 * The loaded animation data: every clip read from the punchy/animations files and the bindings
 * read from the punchy/bindings files, in any namespace, answered through one
 * ItemAnimationBindings. load reads a resource manager into a new library; a file that fails to
 * read or validate is logged with its id and the error's dotted path, and skipped whole. Clip
 * lookups prefer the hand's variant (name + "_left" or "_right") over the plain name, and overlay
 * and passenger bindings come back with their clip names resolved.
 */
package solletro.client.animation;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;

import org.joml.Vector3f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AnimationLibrary {
    private static final Logger LOGGER = LoggerFactory.getLogger(AnimationLibrary.class);
    private static final String CLIPS = "punchy/animations";
    private static final String BINDINGS = "punchy/bindings";
    /** What plays before the first reload: no clips and no bindings. */
    public static final AnimationLibrary EMPTY = new AnimationLibrary(new ItemAnimationBindings(), Map.of(), Set.of());

    private final ItemAnimationBindings bindings;
    private final Map<String, Clip> clips;
    private final Set<String> boundTypes;

    private AnimationLibrary(ItemAnimationBindings bindings, Map<String, Clip> clips, Set<String> boundTypes) {
        this.bindings = bindings;
        this.clips = clips;
        this.boundTypes = boundTypes;
    }

    /**
     * Files are read in id order, so a later clip of the same name replaces an earlier one and
     * later binding roots overwrite earlier entries as ItemAnimationBindings.add describes.
     */
    public static AnimationLibrary load(ResourceManager manager) {
        Map<String, Clip> clips = new HashMap<>();
        for (var entry : resources(manager, CLIPS).entrySet()) {
            try {
                clips.putAll(readClips(read(entry.getValue())));
            } catch (IOException | RuntimeException e) {
                LOGGER.warn("Skipping animation clips {}: {}", entry.getKey(), e.getMessage());
            }
        }
        ItemAnimationBindings bindings = new ItemAnimationBindings();
        List<JsonObject> accepted = new ArrayList<>();
        Set<String> types = new TreeSet<>();
        for (var entry : resources(manager, BINDINGS).entrySet()) {
            try {
                JsonObject root = CompatFormat.normalize(read(entry.getValue()));
                bindings.add(root);
                accepted.add(root);
                collectTypes(root, types);
            } catch (IOException | RuntimeException e) {
                LOGGER.warn("Skipping animation bindings {}: {}", entry.getKey(), e.getMessage());
                // add can fail halfway and keep what it wrote, so the accepted roots are read again.
                bindings = new ItemAnimationBindings();
                for (JsonObject root : accepted) bindings.add(root);
            }
        }
        return new AnimationLibrary(bindings, Map.copyOf(clips), Collections.unmodifiableSet(types));
    }

    private static Map<Identifier, Resource> resources(ResourceManager manager, String path) {
        return new TreeMap<>(manager.listResources(path, id -> id.getPath().endsWith(".json")));
    }

    private static JsonObject read(Resource resource) throws IOException {
        try (Reader reader = resource.openAsReader()) {
            return object(JsonParser.parseReader(reader), "file");
        }
    }

    /**
     * Reads a Blockbench animation export: animations maps each clip name to its loop, its
     * animation_length (the last key when absent) and its bones' rotation, position and scale
     * channels. Errors name the dotted path of the bad field.
     */
    static Map<String, Clip> readClips(JsonObject file) {
        Map<String, Clip> result = new HashMap<>();
        for (var entry : object(file.get("animations"), "animations").entrySet()) {
            String path = "animations." + entry.getKey();
            JsonObject clip = object(entry.getValue(), path);
            Map<String, BoneTrack> bones = new HashMap<>();
            float end = 0F;
            if (clip.has("bones")) for (var bone : object(clip.get("bones"), path + ".bones").entrySet()) {
                String bonePath = path + ".bones." + bone.getKey();
                JsonObject channels = object(bone.getValue(), bonePath);
                BoneTrack track = new BoneTrack(Channel.parse(channels.get("rotation"), bonePath + ".rotation"),
                        Channel.parse(channels.get("position"), bonePath + ".position"), Channel.parse(channels.get("scale"), bonePath + ".scale"));
                bones.put(bone.getKey(), track);
                end = Math.max(end, track.end());
            }
            float length = clip.has("animation_length") ? number(clip.get("animation_length"), path + ".animation_length") : end;
            if (length < 0F) throw new IllegalArgumentException(path + ".animation_length: expected seconds, at least 0");
            result.put(entry.getKey(), new Clip(entry.getKey(), length, loop(clip.get("loop"), path + ".loop"), bones));
        }
        return result;
    }

    /** true loops; false, "hold_on_last_frame" and an absent loop play once and hold the end. */
    private static boolean loop(JsonElement element, String path) {
        if (element == null) return false;
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isBoolean()) return element.getAsBoolean();
        if (element.isJsonPrimitive() && element.getAsString().equals("hold_on_last_frame")) return false;
        throw new IllegalArgumentException(path + ": expected true, false or \"hold_on_last_frame\"");
    }

    private static JsonObject object(JsonElement element, String path) {
        if (element == null || !element.isJsonObject()) throw new IllegalArgumentException(path + ": expected an object");
        return element.getAsJsonObject();
    }

    private static float number(JsonElement element, String path) {
        try {
            float value = element.getAsFloat();
            if (Float.isFinite(value)) return value;
        } catch (RuntimeException ignored) {
        }
        throw new IllegalArgumentException(path + ": expected a number");
    }

    /** Records every entry type of a normalized root, as written, for reporting. */
    private static void collectTypes(JsonObject root, Set<String> types) {
        List<JsonElement> lists = new ArrayList<>();
        lists.add(root.get("default_animations"));
        if (root.get("emptyHand") instanceof JsonObject empty) lists.add(empty.get("customAnimation"));
        for (String scope : new String[] {"item", "itemSpecific"}) if (root.get(scope) instanceof JsonObject items)
            for (var item : items.entrySet()) if (item.getValue() instanceof JsonObject value) lists.add(value.get("customAnimation"));
        for (JsonElement list : lists) if (list != null && list.isJsonArray()) for (JsonElement entry : list.getAsJsonArray())
            if (entry instanceof JsonObject object && object.has("type") && object.get("type").isJsonPrimitive()) types.add(object.get("type").getAsString());
    }

    public Map<String, Clip> clips() { return clips; }

    /** Every entry type the binding files declared, for reports. */
    public Set<String> boundTypes() { return boundTypes; }

    public BetterCombatAnimations betterCombat() { return bindings.betterCombat; }

    public boolean staticWhenUsing(ItemStack stack) { return bindings.staticWhenUsing(stack); }

    /** The bound emotes, in binding order; those whose clips are not loaded are dropped. */
    public List<Emote> emotes() {
        List<Emote> result = new ArrayList<>();
        for (ItemAnimationBindings.EmoteBinding emote : bindings.emotes()) {
            Clip clip = named(emote.animation());
            if (clip != null) result.add(new Emote(emote.id(), emote.displayName(), clip, emote.key()));
        }
        return List.copyOf(result);
    }

    /** The clip the defaults bind to a locomotion or ambient key (such as walk_forward), or null. */
    Clip locomotionClip(String key) { return named(bindings.resolveDefault(key)); }

    /** The layered bindings of a walking or crawling direction; never null. */
    List<ItemAnimationBindings.LocomotionBinding> locomotion(String key) { return bindings.locomotion(key); }

    ItemAnimationBindings.BlendBinding blending(String type) { return bindings.blending(ItemStack.EMPTY, type); }

    ItemAnimationBindings.TimerBinding timer(String type) { return bindings.timer(ItemStack.EMPTY, type); }

    List<ItemAnimationBindings.VariableBinding> variables() { return bindings.variables(); }

    /** The loaded variant clips of a greeting or idle events type; never null. */
    List<Clip> variants(String type) {
        return bindings.variants(type).stream().map(this::named).filter(Objects::nonNull).toList();
    }

    ItemAnimationBindings.BiomeBinding resolveBiome(Holder<Biome> biome) {
        return bindings.resolveBiome(biome);
    }

    String stringSetting(ItemStack stack, String action, String setting, String fallback) {
        return bindings.stringSetting(stack, action, setting, fallback);
    }

    public float numericSetting(ItemStack stack, String action, String setting, float fallback) {
        return bindings.numericSetting(stack, action, setting, fallback);
    }

    /**
     * The camera block a binding type sets for the stack (its item, then group, then the defaults),
     * e.g. "throwable_camera" for an item's own block or "bow_and_crossbow_camera_fix" for
     * cameras.aiming; null when it sets none.
     */
    public CameraSettings camera(ItemStack stack, String type) {
        return CameraSettings.of(numericSetting(stack, type, "horizontal", Float.NaN), numericSetting(stack, type, "vertical", Float.NaN),
                numericSetting(stack, type, "depth", Float.NaN), numericSetting(stack, type, "fov", Float.NaN),
                numericSetting(stack, type, "response", 4F));
    }

    float retriggerProgress(ItemStack stack, String type, float fallbackPercent) {
        return bindings.retriggerProgress(stack, type, fallbackPercent);
    }

    public boolean hasItemBinding(ItemStack stack, String type) { return bindings.hasItemBinding(stack, type); }

    BasePoseRetention basePoseRetention(ItemStack stack, String type) { return bindings.basePoseRetention(stack, type); }

    LocomotionInfluence configuredLocomotionInfluence(ItemStack stack, String type) {
        var influence = bindings.resolveInfluence(stack, type, null);
        return influence == null ? null : new LocomotionInfluence(influence.walk(), influence.sprint(), influence.jump(), influence.transition(), influence.handOnly());
    }

    HandedAnimation handedClipFor(ItemStack stack, String type, boolean left) {
        return handedClipFor(stack, type, left, false);
    }

    /** Never null; its clip is null when the type has no clip or the clip is not loaded. */
    HandedAnimation handedClipFor(ItemStack stack, String type, boolean left, boolean oneHanded) {
        return new HandedAnimation(clip(stack, type, bindings.resolveHanded(stack, type), left, oneHanded));
    }

    List<HandedAnimation> handedClipsFor(ItemStack stack, String type, boolean left) {
        return handedClipsFor(stack, type, left, false);
    }

    /** The var_1..N clips of the type (or its single clip) that are loaded; never null. */
    List<HandedAnimation> handedClipsFor(ItemStack stack, String type, boolean left, boolean oneHanded) {
        List<HandedAnimation> result = new ArrayList<>();
        for (String name : bindings.resolveSequence(stack, type)) {
            Clip clip = clip(stack, type, name, left, oneHanded);
            if (clip != null) result.add(new HandedAnimation(clip));
        }
        return List.copyOf(result);
    }

    /**
     * A one-handed clip comes from the one_handed marker the clip was declared under, else from the
     * type's one_handed setting; without one, or when it is not loaded, the clip itself is used.
     */
    private Clip clip(ItemStack stack, String type, String name, boolean left, boolean oneHanded) {
        if (name == null) return null;
        String handed = oneHanded ? oneHandedName(stack, type, name) : null;
        Clip clip = handed == null ? null : sided(handed, left);
        return clip != null ? clip : sided(name, left);
    }

    private String oneHandedName(ItemStack stack, String type, String name) {
        String marked = bindings.defaultOneHandedClip(name);
        return marked != null ? marked : bindings.stringSetting(stack, type, "one_handed", null);
    }

    private Clip named(String name) {
        return name == null ? null : clips.get(name);
    }

    private Clip sided(String name, boolean left) {
        Clip clip = clips.get(name + (left ? "_left" : "_right"));
        return clip != null ? clip : clips.get(name);
    }

    List<ResolvedOverlay> overlaysFor(ItemStack stack, String type, boolean left) {
        return overlaysFor(stack, type, left, null);
    }

    /**
     * Overlays whose clips are not loaded are dropped; never null. When the given clip is the
     * type's one-handed clip, the one_handed_overlays list is preferred.
     */
    List<ResolvedOverlay> overlaysFor(ItemStack stack, String type, boolean left, Clip clip) {
        boolean oneHanded = clip != null && clip == handedClipFor(stack, type, left, true).clip()
                && clip != handedClipFor(stack, type, left, false).clip();
        List<ResolvedOverlay> result = new ArrayList<>();
        for (ItemAnimationBindings.OverlayBinding binding : bindings.overlays(stack, type, oneHanded)) {
            Clip overlay = sided(binding.name(), left);
            if (overlay != null) result.add(new ResolvedOverlay(overlay, binding.mode(), binding.bones()));
        }
        return List.copyOf(result);
    }

    /** The newest passenger binding matching the vehicle, its clips resolved; null when none. */
    public PassengerAnimation resolvePassenger(Entity vehicle) {
        ItemAnimationBindings.PassengerBinding binding = bindings.resolvePassenger(vehicle);
        if (binding == null) return null;
        return new PassengerAnimation(binding.id(), named(binding.pose()), named(binding.idle()), named(binding.moving()),
                binding.speedThreshold(), binding.cameraHorizontal(), binding.cameraVertical(), binding.cameraDepth(), binding.cameraFov(),
                binding.cameraResponse(), binding.riderVerticalOffset(), binding.bankDegrees(), binding.bankSensitivity(),
                binding.verticalTiltDegrees(), binding.verticalSensitivity(), binding.tiltResponse(), binding.idleStrength());
    }

    /**
     * One animation: length in seconds, and a track per animated bone. Sampling holds the ends,
     * and a bone without a track samples as the identity pose.
     */
    public record Clip(String name, float length, boolean loop, Map<String, BoneTrack> bones) {
        public Clip {
            bones = Map.copyOf(bones);
        }

        /** Samples without wrapping: times outside 0..length are clamped into it. */
        public Pose sampleOnce(String bone, float seconds) {
            BoneTrack track = bones.get(bone);
            if (track == null) return Pose.identity();
            return track.sample(seconds > 0F ? Math.min(seconds, Math.max(0F, length)) : 0F);
        }

        /** A copy without the arms' own tracks, for carrying the pose onto another model. */
        public Clip withoutLocalArms() {
            Map<String, BoneTrack> kept = new HashMap<>(bones);
            kept.keySet().removeIf(bone -> bone.endsWith("_arm"));
            return new Clip(name, length, loop, kept);
        }
    }

    /** The rotation (degrees), position (pixels, +Y up) and scale channels of one bone. */
    public static final class BoneTrack {
        private final Channel rotation;
        private final Channel position;
        private final Channel scale;

        BoneTrack(Channel rotation, Channel position, Channel scale) {
            this.rotation = rotation;
            this.position = position;
            this.scale = scale;
        }

        Pose sample(float seconds) {
            return new Pose(Channel.sample(position, seconds, 0F), Channel.sample(rotation, seconds, 0F), Channel.sample(scale, seconds, 1F));
        }

        private float end() {
            return Math.max(Channel.end(rotation), Math.max(Channel.end(position), Channel.end(scale)));
        }
    }

    /**
     * Keys sorted by time; a key may change value at its time, pre being the value arriving and
     * post the value leaving. Values are linear between keys and held past the ends.
     */
    private record Channel(float[] times, Vector3f[] pre, Vector3f[] post) {
        static Vector3f sample(Channel channel, float seconds, float rest) {
            if (channel == null) return new Vector3f(rest);
            float[] times = channel.times;
            int last = times.length - 1;
            if (seconds <= times[0]) return new Vector3f(channel.pre[0]);
            if (seconds >= times[last]) return new Vector3f(channel.post[last]);
            int next = 1;
            while (times[next] <= seconds) next++;
            float amount = (seconds - times[next - 1]) / (times[next] - times[next - 1]);
            return new Vector3f(channel.post[next - 1]).lerp(channel.pre[next], amount);
        }

        static float end(Channel channel) {
            return channel == null ? 0F : channel.times[channel.times.length - 1];
        }

        /** Reads [x, y, z], one number for all three, or an object of times to either. */
        static Channel parse(JsonElement element, String path) {
            if (element == null) return null;
            if (!element.isJsonObject()) {
                Vector3f value = vector(element, path);
                return new Channel(new float[] {0F}, new Vector3f[] {value}, new Vector3f[] {value});
            }
            TreeMap<Float, Vector3f[]> keys = new TreeMap<>();
            for (var entry : element.getAsJsonObject().entrySet()) {
                String keyPath = path + "." + entry.getKey();
                float time;
                try {
                    time = Float.parseFloat(entry.getKey());
                } catch (NumberFormatException e) {
                    time = Float.NaN;
                }
                if (!(time >= 0F) || Float.isInfinite(time)) throw new IllegalArgumentException(keyPath + ": expected a time in seconds");
                if (entry.getValue() instanceof JsonObject sides) {
                    JsonElement before = sides.has("pre") ? sides.get("pre") : sides.get("post");
                    JsonElement after = sides.has("post") ? sides.get("post") : sides.get("pre");
                    if (before == null) throw new IllegalArgumentException(keyPath + ": expected pre or post");
                    keys.put(time, new Vector3f[] {vector(before, keyPath + (sides.has("pre") ? ".pre" : ".post")), vector(after, keyPath + (sides.has("post") ? ".post" : ".pre"))});
                } else {
                    Vector3f value = vector(entry.getValue(), keyPath);
                    keys.put(time, new Vector3f[] {value, value});
                }
            }
            if (keys.isEmpty()) throw new IllegalArgumentException(path + ": expected at least one key");
            float[] times = new float[keys.size()];
            Vector3f[] pre = new Vector3f[times.length];
            Vector3f[] post = new Vector3f[times.length];
            int index = 0;
            for (var key : keys.entrySet()) {
                times[index] = key.getKey();
                pre[index] = key.getValue()[0];
                post[index++] = key.getValue()[1];
            }
            return new Channel(times, pre, post);
        }

        private static Vector3f vector(JsonElement element, String path) {
            if (element.isJsonPrimitive()) return new Vector3f(number(element, path));
            if (!element.isJsonArray() || element.getAsJsonArray().size() != 3) throw new IllegalArgumentException(path + ": expected [x, y, z]");
            var array = element.getAsJsonArray();
            return new Vector3f(number(array.get(0), path + "[0]"), number(array.get(1), path + "[1]"), number(array.get(2), path + "[2]"));
        }
    }

    /** Position in pixels with +Y up, rotation in degrees, scale as a multiplier. */
    public record Pose(Vector3f position, Vector3f rotation, Vector3f scale) {
        public static Pose identity() {
            return new Pose(new Vector3f(), new Vector3f(), new Vector3f(1F));
        }

        /** Layers an additive pose: positions and rotations add, scales combine as a + b - 1. */
        Pose plus(Pose other) {
            return new Pose(new Vector3f(position).add(other.position), new Vector3f(rotation).add(other.rotation),
                    new Vector3f(scale).add(other.scale).sub(1F, 1F, 1F));
        }
    }

    /** An overlay binding with its clip loaded; an empty bone list applies to every bone. */
    public record ResolvedOverlay(Clip clip, ItemAnimationBindings.OverlayMode mode, List<String> bones) {
        public boolean appliesTo(String bone) {
            if (bones.isEmpty()) return true;
            String normalized = ItemAnimationBindings.normalize(bone);
            for (String listed : bones) if (ItemAnimationBindings.normalize(listed).equals(normalized)) return true;
            return false;
        }
    }

    /** An emote binding with its clip loaded; key is the key the pack suggests, as written. */
    public record Emote(String id, String displayName, Clip clip, String key) {
    }

    /** The clip picked for one hand; null when nothing is bound or loaded. */
    public record HandedAnimation(Clip clip) {
    }

    /**
     * How much of the locomotion pose an item action keeps, per movement state, as fractions.
     * handOnly limits it to the acting arm.
     */
    public record LocomotionInfluence(float walk, float sprint, float jump, float transition, boolean handOnly) {
        /**
         * controlledMove is a fast move the player drives (sprinting); falling is airborne, which
         * wins. Example: walk 0.5, sprint 0.8, jump 1 give 1 while falling, 0.8 sprinting and 0.5
         * otherwise.
         */
        public float select(boolean controlledMove, boolean falling) {
            return falling ? jump : controlledMove ? sprint : walk;
        }
    }

    /**
     * A camera block: blocks right of, above and behind the eye, and a field-of-view multiplier,
     * each NaN when unset; then the per-second rates of blending in and out.
     */
    public record CameraSettings(float horizontal, float vertical, float depth, float fov, float response, float release) {
        /** Null when nothing but the response is set; the response has a floor of 0.1, as the passenger camera's. */
        public static CameraSettings of(float horizontal, float vertical, float depth, float fov, float response) {
            if (Float.isNaN(horizontal) && Float.isNaN(vertical) && Float.isNaN(depth) && Float.isNaN(fov)) return null;
            return new CameraSettings(horizontal, vertical, depth, fov, Math.max(0.1F, response), Math.max(0.1F, response));
        }

        public CameraSettings withRates(float response, float release) {
            return new CameraSettings(horizontal, vertical, depth, fov, Math.max(0.1F, response), Math.max(0.1F, release));
        }
    }

    /** A passenger binding with its clips resolved (null when unbound or not loaded). */
    public record PassengerAnimation(int id, Clip pose, Clip idle, Clip moving, float speedThreshold,
                                     float cameraHorizontal, float cameraVertical, float cameraDepth, float cameraFov,
                                     float cameraResponse, float riderVerticalOffset, float bankDegrees, float bankSensitivity,
                                     float verticalTiltDegrees, float verticalSensitivity, float tiltResponse, float idleStrength) {
    }
}
