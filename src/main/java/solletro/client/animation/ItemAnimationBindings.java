/*
 * Parses animation-binding JSON into many lookup tables and answers per-item, per-action queries
 * from them. Each add() call first passes the root through CompatFormat.normalize and the
 * betterCombat bindings. It then reads four sections into parallel maps keyed by normalized action
 * type: default_animations, emptyHand, item (per group) and itemSpecific (per registry id). Most
 * lookups search the item's specific entry, then its group from groupFor, then the defaults; an
 * empty hand searches emptyHand, then the defaults. Repeated add calls overwrite map entries key
 * by key and append to the biome, passenger, emote and variable lists.
 */
package solletro.client.animation;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biome;

import solletro.client.compat.ShieldItems;

final class ItemAnimationBindings {
    /**
     * Receives every root after CompatFormat.normalize and before this class parses it, so its
     * bindings are built from the same normalized JSON as the tables below.
     */
    final BetterCombatAnimations betterCombat = new BetterCombatAnimations();
    /**
     * Maps a normalized action type to its default clip. It also holds derived keys written by the
     * type-specific branches of addEntries, such as walkforward, runstop idle keys or crouchenter,
     * so readers must use the same normalized spelling.
     */
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, List<String>> defaultSequences = new HashMap<>();
    private final Map<String, String> poseIdles = new HashMap<>();
    private final Map<String, String> timerEffects = new HashMap<>();
    private final Map<String, Float> timerScales = new HashMap<>();
    /**
     * Keys join the normalized action and the normalized setting name, so swimming plus
     * surface_visual_depth becomes swimmingsurfacevisualdepth; boolean settings are stored here as
     * 1 or 0.
     */
    private final Map<String, Float> numericSettings = new HashMap<>();
    private final Map<String, String> stringSettings = new HashMap<>();
    private final Map<String, String> emptyHandStringSettings = new HashMap<>();
    private final Map<String, String> defaultOneHandedClips = new HashMap<>();
    /**
     * Holds every "type" value found at any depth under default_animations, normalized, in
     * first-seen order; indexOneHandedClips fills it and hasDefaultType reads it.
     */
    private final Set<String> defaultAnimationTypes = new LinkedHashSet<>();
    private final Map<String, List<String>> variants = new HashMap<>();
    private final Map<String, List<LocomotionBinding>> locomotion = new HashMap<>();
    private final List<BiomeBinding> biomes = new ArrayList<>();
    private final List<PassengerBinding> passengers = new ArrayList<>();
    private final List<EmoteBinding> emotes = new ArrayList<>();
    /**
     * Holds the menu key until an emotes entry supplies menu_key, keybind or key; each later such
     * entry replaces it.
     */
    private String emoteMenuKey = "C";
    /**
     * Null means unset, so a later add call without the flag keeps the earlier value, and
     * staticWhenUsing can tell unset apart from false.
     */
    private Boolean defaultStaticWhenUsing;
    private Boolean emptyHandStaticWhenUsing;
    private final Map<String, Boolean> groupStaticWhenUsing = new HashMap<>();
    private final Map<String, Boolean> specificStaticWhenUsing = new HashMap<>();
    private final List<VariableBinding> variables = new ArrayList<>();
    /**
     * Matches whole var.name or varb.name tokens; the word boundaries stop a match starting inside
     * a longer identifier such as myvar.x.
     */
    private static final Pattern VARIABLE_REFERENCE = Pattern.compile("\\bvarb?\\.[A-Za-z0-9_]+\\b");
    private final Map<String, String> emptyHand = new HashMap<>();
    private final Map<String, List<String>> emptyHandSequences = new HashMap<>();
    /**
     * Keyed by the normalized key of an "item" entry, which only takes effect when it equals a
     * name returned by groupFor; for example Fishing_Rod normalizes to fishingrod.
     */
    private final Map<String, Map<String, String>> groups = new HashMap<>();
    private final Map<String, Map<String, List<String>>> groupSequences = new HashMap<>();
    /**
     * Keyed by the itemSpecific key exactly as written, with no normalization, and read with the
     * full registry id string such as minecraft:stick, so entries only match when written in that
     * form.
     */
    private final Map<String, Map<String, String>> specificItems = new HashMap<>();
    private final Map<String, List<OverlayBinding>> defaultOverlays = new HashMap<>();
    private final Map<String, Map<String, List<OverlayBinding>>> groupOverlays = new HashMap<>();
    private final Map<String, Map<String, List<OverlayBinding>>> specificOverlays = new HashMap<>();
    private final Map<String, BlendBinding> defaultBlends = new HashMap<>();
    private final Map<String, BasePoseRetention> defaultRetentions = new HashMap<>();
    private final Map<String, BasePoseRetention> emptyHandRetentions = new HashMap<>();
    private final Map<String, Map<String, BasePoseRetention>> groupRetentions = new HashMap<>();
    private final Map<String, Map<String, BasePoseRetention>> specificRetentions = new HashMap<>();
    private final Map<String, BlendBinding> emptyHandBlends = new HashMap<>();
    private final Map<String, Map<String, BlendBinding>> groupBlends = new HashMap<>();
    private final Map<String, Map<String, BlendBinding>> specificBlends = new HashMap<>();
    private final Map<String, TimerBinding> defaultTimers = new HashMap<>();
    private final Map<String, TimerBinding> emptyHandTimers = new HashMap<>();
    private final Map<String, Map<String, TimerBinding>> groupTimers = new HashMap<>();
    private final Map<String, Map<String, TimerBinding>> specificTimers = new HashMap<>();
    private final Map<String, Map<String, List<String>>> specificSequences = new HashMap<>();
    private final Map<String, Map<String, Float>> groupNumericSettings = new HashMap<>();
    private final Map<String, Map<String, Float>> specificNumericSettings = new HashMap<>();
    private final Map<String, Map<String, String>> groupStringSettings = new HashMap<>();
    private final Map<String, Map<String, String>> specificStringSettings = new HashMap<>();
    private final Map<String, Float> defaultRetriggerProgress = new HashMap<>();
    private final Map<String, Float> emptyHandRetriggerProgress = new HashMap<>();
    private final Map<String, Map<String, Float>> groupRetriggerProgress = new HashMap<>();
    private final Map<String, Map<String, Float>> specificRetriggerProgress = new HashMap<>();
    private final Map<String, LocomotionInfluence> defaultInfluences = new HashMap<>();
    private final Map<String, LocomotionInfluence> emptyHandInfluences = new HashMap<>();
    private final Map<String, Map<String, LocomotionInfluence>> groupInfluences = new HashMap<>();
    private final Map<String, Map<String, LocomotionInfluence>> specificInfluences = new HashMap<>();

    void add(JsonObject root) {
        if (root == null) return;
        // All reads below use the object returned by CompatFormat.normalize rather than the
        // caller's object.
        root = CompatFormat.normalize(root);
        betterCombat.add(root);
        // Passing the current value as the fallback means a root without static_when_using leaves
        // the setting from an earlier root in place.
        defaultStaticWhenUsing = optionalBoolean(root, "static_when_using", defaultStaticWhenUsing);
        addVariables(root.get("variables"));
        // Each parser below reads the same default_animations array and takes only the entries or
        // fields it understands, skipping everything else.
        addBiomeEntries(root.get("default_animations"));
        addPassengerEntries(root.get("default_animations"));
        addEmoteEntries(root.get("default_animations"));
        // Only the defaults pass fills idle poses, timer effects and scales, variants and
        // locomotion. The emptyHand, group and specific passes pass null for those, and addEntries
        // treats a null map as an instruction to skip that category.
        addEntries(root.get("default_animations"), defaults, poseIdles, timerEffects, timerScales, numericSettings, stringSettings, variants, locomotion);
        indexOneHandedClips(root.get("default_animations"), null);
        addSequences(root.get("default_animations"), defaultSequences);
        addRetriggerProgress(root.get("default_animations"), defaultRetriggerProgress);
        addInfluences(root.get("default_animations"), defaultInfluences);
        addOverlays(root.get("default_animations"), defaultOverlays);
        addBlends(root.get("default_animations"), defaultBlends);
        addRetentions(root.get("default_animations"), defaultRetentions);
        addTimers(root.get("default_animations"), defaultTimers);
        // The emptyHand section has no numeric-settings or overlay table, so those lookups for an
        // empty hand go straight to the defaults.
        JsonObject empty = object(root.get("emptyHand"));
        if (empty != null) {
            emptyHandStaticWhenUsing = optionalBoolean(empty, "static_when_using", emptyHandStaticWhenUsing);
            addEntries(empty.get("customAnimation"), emptyHand, null, null, null, null, emptyHandStringSettings, null, null);
            addSequences(empty.get("customAnimation"), emptyHandSequences);
            addRetriggerProgress(empty.get("customAnimation"), emptyHandRetriggerProgress);
            addInfluences(empty.get("customAnimation"), emptyHandInfluences);
            addBlends(empty.get("customAnimation"), emptyHandBlends);
            addRetentions(empty.get("customAnimation"), emptyHandRetentions);
            addTimers(empty.get("customAnimation"), emptyHandTimers);
        }
        JsonObject items = object(root.get("item"));
        if (items != null) {
            for (var entry : items.entrySet()) {
                JsonObject value = object(entry.getValue());
                if (value == null) continue;
                // Group keys are normalized so they can equal the names groupFor returns, while
                // itemSpecific keys below stay raw.
                String group = normalize(entry.getKey());
                putOptionalBoolean(groupStaticWhenUsing, group, value, "static_when_using");
                // Group camera values share the group's numeric map with addEntries, under keys
                // prefixed throwablecamera, for example throwablecamerafov.
                addCameraSettings(value, "throwable_camera", groupNumericSettings.computeIfAbsent(group, k -> new HashMap<>()));
                addEntries(value.get("customAnimation"), groups.computeIfAbsent(group, k -> new HashMap<>()), null, null, null, groupNumericSettings.computeIfAbsent(group, k -> new HashMap<>()), groupStringSettings.computeIfAbsent(group, k -> new HashMap<>()), null, null);
                addSequences(value.get("customAnimation"), groupSequences.computeIfAbsent(group, k -> new HashMap<>()));
                addRetriggerProgress(value.get("customAnimation"), groupRetriggerProgress.computeIfAbsent(group, k -> new HashMap<>()));
                addInfluences(value.get("customAnimation"), groupInfluences.computeIfAbsent(group, k -> new HashMap<>()));
                addOverlays(value.get("customAnimation"), groupOverlays.computeIfAbsent(group, k -> new HashMap<>()));
                addBlends(value.get("customAnimation"), groupBlends.computeIfAbsent(group, k -> new HashMap<>()));
                addRetentions(value.get("customAnimation"), groupRetentions.computeIfAbsent(group, k -> new HashMap<>()));
                addTimers(value.get("customAnimation"), groupTimers.computeIfAbsent(group, k -> new HashMap<>()));
            }
        }
        JsonObject specific = object(root.get("itemSpecific"));
        if (specific != null) for (var entry : specific.entrySet()) {
            JsonObject value = object(entry.getValue());
            if (value == null) continue;
            // Uses the raw key, matching the raw registry-id lookup that staticWhenUsing performs.
            putOptionalBoolean(specificStaticWhenUsing, entry.getKey(), value, "static_when_using");
            addCameraSettings(value, "throwable_camera", specificNumericSettings.computeIfAbsent(entry.getKey(), k -> new HashMap<>()));
            addEntries(value.get("customAnimation"), specificItems.computeIfAbsent(entry.getKey(), k -> new HashMap<>()), null, null, null, specificNumericSettings.computeIfAbsent(entry.getKey(), k -> new HashMap<>()), specificStringSettings.computeIfAbsent(entry.getKey(), k -> new HashMap<>()), null, null);
            addSequences(value.get("customAnimation"), specificSequences.computeIfAbsent(entry.getKey(), k -> new HashMap<>()));
            addRetriggerProgress(value.get("customAnimation"), specificRetriggerProgress.computeIfAbsent(entry.getKey(), k -> new HashMap<>()));
            addInfluences(value.get("customAnimation"), specificInfluences.computeIfAbsent(entry.getKey(), k -> new HashMap<>()));
            addOverlays(value.get("customAnimation"), specificOverlays.computeIfAbsent(entry.getKey(), k -> new HashMap<>()));
            addBlends(value.get("customAnimation"), specificBlends.computeIfAbsent(entry.getKey(), k -> new HashMap<>()));
            addRetentions(value.get("customAnimation"), specificRetentions.computeIfAbsent(entry.getKey(), k -> new HashMap<>()));
            addTimers(value.get("customAnimation"), specificTimers.computeIfAbsent(entry.getKey(), k -> new HashMap<>()));
        }
    }

    /**
     * Returns the first clip found for the action in the item's specific map, then its group map,
     * then the defaults; an empty or null stack uses emptyHand, then the defaults. The result is
     * null when no tier has the type. A sword with no specific entry but a sword group entry for
     * attack gets the group clip.
     */
    String resolve(ItemStack stack, String type) {
        type = normalize(type);
        if (stack == null || stack.isEmpty()) return first(emptyHand, defaults, type);
        String itemId = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        return first(specificItems.get(itemId), groups.get(groupFor(stack)), defaults, type);
    }

    /**
     * A specific itemSpecific flag beats the group flag, which beats the root flag, and an unset
     * result reads as false. For an empty hand, a set emptyHand flag wins outright even when it is
     * false.
     */
    boolean staticWhenUsing(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return emptyHandStaticWhenUsing != null ? emptyHandStaticWhenUsing : defaultStaticWhenUsing != null && defaultStaticWhenUsing;
        }
        String itemId = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        Boolean value = specificStaticWhenUsing.get(itemId);
        if (value == null) value = groupStaticWhenUsing.get(groupFor(stack));
        if (value == null) value = defaultStaticWhenUsing;
        return value != null && value;
    }

    String resolveHanded(ItemStack stack, String type) {
        return resolve(stack, type);
    }

    /**
     * Each tier first offers its explicit var_ list, then its single clip wrapped as a one-element
     * list, before the next tier is tried. A specific item's single clip therefore beats a group's
     * multi-clip sequence. The method never returns null; an empty list means nothing matched.
     */
    List<String> resolveSequence(ItemStack stack, String type) {
        type = normalize(type);
        List<String> result;
        if (stack == null || stack.isEmpty()) {
            result = sequenceAt(emptyHandSequences, emptyHand, type);
        } else {
            String itemId = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
            result = sequenceAt(specificSequences.get(itemId), specificItems.get(itemId), type);
            if (result == null) result = sequenceAt(groupSequences.get(groupFor(stack)), groups.get(groupFor(stack)), type);
        }
        if (result == null) result = sequenceAt(defaultSequences, defaults, type);
        return result == null ? Collections.emptyList() : result;
    }

    /**
     * addSequences never stores an empty list, so a hit in explicit always carries at least one
     * clip.
     */
    private static List<String> sequenceAt(Map<String, List<String>> explicit, Map<String, String> clips, String type) {
        if (explicit != null && explicit.containsKey(type)) return explicit.get(type);
        String clip = clips == null ? null : clips.get(type);
        return clip == null ? null : Collections.singletonList(clip);
    }

    /**
     * Counts only specific and group bindings; defaults and the empty hand always give false,
     * which lets callers tell an item-driven clip from the general one.
     */
    boolean hasItemBinding(ItemStack stack, String type) {
        if (stack == null || stack.isEmpty()) return false;
        type = normalize(type);
        String itemId = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        Map<String, String> item = specificItems.get(itemId);
        if (item != null && item.containsKey(type)) return true;
        Map<String, String> group = groups.get(groupFor(stack));
        return group != null && group.containsKey(type);
    }

    String resolveDefault(String type) {
        return defaults.get(normalize(type));
    }

    /**
     * Configured values are percentages and the result is a fraction in 0..1. A retrigger_progress
     * of 40 gives 0.4, 150 clamps to 1 and -5 to 0. With no value at any tier, a fallbackPercent
     * of 75 gives 0.75.
     */
    float retriggerProgress(ItemStack stack, String type, float fallbackPercent) {
        type = normalize(type);
        Float value;
        if (stack == null || stack.isEmpty()) {
            value = firstFloat(emptyHandRetriggerProgress, defaultRetriggerProgress, type);
        } else {
            String itemId = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
            value = firstFloat(specificRetriggerProgress.get(itemId), groupRetriggerProgress.get(groupFor(stack)), defaultRetriggerProgress, type);
        }
        return Mth.clamp((value == null ? fallbackPercent : value) / 100F, 0F, 1F);
    }

    /**
     * Uses the same tier order as resolve and returns fallback unchanged when no tier defines
     * locomotion_influence for the type.
     */
    LocomotionInfluence resolveInfluence(ItemStack stack, String type, LocomotionInfluence fallback) {
        type = normalize(type);
        LocomotionInfluence result;
        if (stack == null || stack.isEmpty()) {
            result = firstInfluence(emptyHandInfluences, defaultInfluences, type);
        } else {
            String itemId = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
            result = firstInfluence(specificInfluences.get(itemId), groupInfluences.get(groupFor(stack)), defaultInfluences, type);
        }
        return result == null ? fallback : result;
    }

    List<OverlayBinding> overlays(ItemStack stack, String type) {
        return overlays(stack, type, false);
    }

    /**
     * When oneHanded is set, a one-handed list from any tier, even the defaults, wins over a
     * regular list at a more specific tier. The regular search runs only when no tier has a
     * one-handed list. The result is never null.
     */
    List<OverlayBinding> overlays(ItemStack stack, String type, boolean oneHanded) {
        type = normalize(type);
        if (oneHanded) {
            // The key matches addOverlays, which stores one_handed_overlays under the normalized
            // type followed by onehanded.
            List<OverlayBinding> handed = configuredOverlays(stack, type + "onehanded");
            if (handed != null) return handed;
        }
        List<OverlayBinding> configured = configuredOverlays(stack, type);
        return configured == null ? Collections.emptyList() : configured;
    }

    private List<OverlayBinding> configuredOverlays(ItemStack stack, String key) {
        // Empty hands have no overlay table of their own, so they read the defaults directly.
        if (stack == null || stack.isEmpty()) return defaultOverlays.get(key);
        String itemId = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        List<OverlayBinding> specific = overlays(specificOverlays.get(itemId), key);
        if (specific != null) return specific;
        List<OverlayBinding> group = overlays(groupOverlays.get(groupFor(stack)), key);
        return group != null ? group : defaultOverlays.get(key);
    }

    /**
     * The empty hand passes null as the middle tier because it has no group.
     */
    BlendBinding blending(ItemStack stack, String type) {
        type = normalize(type);
        if (stack == null || stack.isEmpty()) return firstBlend(emptyHandBlends, null, defaultBlends, type);
        String itemId = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        return firstBlend(specificBlends.get(itemId), groupBlends.get(groupFor(stack)), defaultBlends, type);
    }

    /**
     * A missing tier contributes BasePoseRetention.EMPTY rather than null, so the over chain never
     * receives null. The specific retention is outermost, layered over the group one, which is
     * layered over the default.
     */
    BasePoseRetention basePoseRetention(ItemStack stack, String type) {
        type = normalize(type);
        BasePoseRetention retention = retentionAt(defaultRetentions, type);
        if (stack == null || stack.isEmpty()) return retentionAt(emptyHandRetentions, type).over(retention);
        String itemId = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        return retentionAt(specificRetentions.get(itemId), type).over(retentionAt(groupRetentions.get(groupFor(stack)), type).over(retention));
    }

    private static BasePoseRetention retentionAt(Map<String, BasePoseRetention> source, String type) {
        return source == null ? BasePoseRetention.EMPTY : source.getOrDefault(type, BasePoseRetention.EMPTY);
    }

    private static void addRetentions(JsonElement elements, Map<String, BasePoseRetention> target) {
        if (elements == null || !elements.isJsonArray()) return;
        for (JsonElement element : elements.getAsJsonArray()) {
            JsonObject object = object(element);
            if (object == null || !object.has("type") || !object.has("base_pose_retain")) continue;
            String type = object.get("type").getAsString();
            // The label passed to parse uses the raw, unnormalized type, for example
            // Attack_1.base_pose_retain.
            target.put(normalize(type), BasePoseRetention.parse(object.get("base_pose_retain"), type + ".base_pose_retain"));
        }
    }

    /**
     * Uses the same tier order as blending: specific, group, default for items, and emptyHand then
     * default for an empty hand.
     */
    TimerBinding timer(ItemStack stack, String type) {
        type = normalize(type);
        if (stack == null || stack.isEmpty()) return firstTimer(emptyHandTimers, null, defaultTimers, type);
        String itemId = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        return firstTimer(specificTimers.get(itemId), groupTimers.get(groupFor(stack)), defaultTimers, type);
    }

    List<VariableBinding> variables() {
        // Read-only view over the live list, so variables appended by later add calls show through
        // it.
        return Collections.unmodifiableList(variables);
    }

    private static List<OverlayBinding> overlays(Map<String, List<OverlayBinding>> source, String type) {
        return source == null ? null : source.get(type);
    }

    /**
     * Returns the first non-null value from a, b, then c; any of the maps may be null.
     */
    private static BlendBinding firstBlend(Map<String, BlendBinding> a, Map<String, BlendBinding> b, Map<String, BlendBinding> c, String type) {
        BlendBinding value = a == null ? null : a.get(type);
        if (value != null) return value;
        value = b == null ? null : b.get(type);
        if (value != null) return value;
        return c == null ? null : c.get(type);
    }

    private static TimerBinding firstTimer(Map<String, TimerBinding> a, Map<String, TimerBinding> b, Map<String, TimerBinding> c, String type) {
        TimerBinding value = a == null ? null : a.get(type);
        if (value != null) return value;
        value = b == null ? null : b.get(type);
        if (value != null) return value;
        return c == null ? null : c.get(type);
    }

    /**
     * Only the defaults pass stores idle poses, keyed by the normalized type.
     */
    String resolvePoseIdle(String action) {
        return poseIdles.get(normalize(action));
    }

    String timerEffect(String action) {
        return timerEffects.get(normalize(action));
    }

    float timerScale(String action) {
        // An unset scale returns 1.
        return timerScales.getOrDefault(normalize(action), 1F);
    }

    float numericSetting(String action, String setting, float fallback) {
        // Reads only the default settings. For example numericSetting("Water_Dive",
        // "trigger_distance", 3) reads the key waterdivetriggerdistance and returns 3 when it is
        // absent.
        return numericSettings.getOrDefault(normalize(action) + normalize(setting), fallback);
    }

    /**
     * Empty hands read only the defaults, since no empty-hand numeric table exists; items search
     * specific, then group, then default.
     */
    float numericSetting(ItemStack stack, String action, String setting, float fallback) {
        String key = normalize(action) + normalize(setting);
        if (stack == null || stack.isEmpty())
            return numericSettings.getOrDefault(key, fallback);
        String itemId = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        Float value = firstFloat(specificNumericSettings.get(itemId), groupNumericSettings.get(groupFor(stack)), numericSettings, key);
        return value == null ? fallback : value;
    }

    String stringSetting(String action, String setting, String fallback) {
        return stringSettings.getOrDefault(normalize(action) + normalize(setting), fallback);
    }

    String stringSetting(ItemStack stack, String action, String setting, String fallback) {
        String key = normalize(action) + normalize(setting);
        if (stack == null || stack.isEmpty()) {
            String value = first(emptyHandStringSettings, stringSettings, key);
            return value == null ? fallback : value;
        }
        String itemId = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        String value = firstString(specificStringSettings.get(itemId), groupStringSettings.get(groupFor(stack)), stringSettings, key);
        return value == null ? fallback : value;
    }

    List<String> variants(String type) {
        // Variants are only stored by the greeting and idleevents entries.
        return variants.getOrDefault(normalize(type), Collections.emptyList());
    }

    List<LocomotionBinding> locomotion(String type) {
        return locomotion.getOrDefault(normalize(type), Collections.emptyList());
    }

    BiomeBinding resolveBiome(Holder<Biome> biome) {
        // Walks backwards, so the most recently added matching binding wins, including across
        // separate add calls.
        for (int i = biomes.size() - 1; i >= 0; i--) if (biomes.get(i).matches(biome)) return biomes.get(i);
        return null;
    }

    PassengerBinding resolvePassenger(Entity vehicle) {
        if (vehicle == null) return null;
        // The vehicle id is lowercased to compare with entity lists that stringList also
        // lowercased.
        String vehicleId = BuiltInRegistries.ENTITY_TYPE.getKey(vehicle.getType()).toString().toLowerCase(Locale.ROOT);
        for (int i = passengers.size() - 1; i >= 0; i--) if (passengers.get(i).matches(vehicleId)) return passengers.get(i);
        return null;
    }

    List<EmoteBinding> emotes() {
        return Collections.unmodifiableList(emotes);
    }

    String emoteMenuKey() {
        return emoteMenuKey;
    }

    String locomotionSummary() {
        // Counts the layered bindings loaded for each direction, using the normalized keys that
        // addDirection and addSemanticSprintLoops write.
        return "forward=" + locomotion.getOrDefault("walkforward", Collections.emptyList()).size()
                + ", backward=" + locomotion.getOrDefault("walkbackward", Collections.emptyList()).size()
                + ", left=" + locomotion.getOrDefault("sidestepleft", Collections.emptyList()).size()
                + ", right=" + locomotion.getOrDefault("sidestepright", Collections.emptyList()).size()
                + ", sprint=" + locomotion.getOrDefault("runforward", Collections.emptyList()).size();
    }

    /**
     * A value in m wins over one in fallback; a null map counts as empty.
     */
    private static String first(Map<String, String> m, Map<String, String> fallback, String key) {
        String value = m == null ? null : m.get(key);
        return value != null ? value : (fallback == null ? null : fallback.get(key));
    }

    /**
     * Extends the two-map search with a third, base, map consulted last.
     */
    private static String first(Map<String, String> m, Map<String, String> fallback, Map<String, String> base, String key) {
        String value = first(m, fallback, key);
        return value != null ? value : (base == null ? null : base.get(key));
    }

    private static String firstString(Map<String, String> m, Map<String, String> fallback, Map<String, String> base, String key) {
        return first(m, fallback, base, key);
    }

    /**
     * Does the same first-hit search as first, but over float maps.
     */
    private static Float firstFloat(Map<String, Float> m, Map<String, Float> fallback, String key) {
        Float value = m == null ? null : m.get(key);
        return value != null ? value : (fallback == null ? null : fallback.get(key));
    }

    private static Float firstFloat(Map<String, Float> m, Map<String, Float> fallback, Map<String, Float> base, String key) {
        Float value = firstFloat(m, fallback, key);
        return value != null ? value : (base == null ? null : base.get(key));
    }

    /**
     * Does the same first-hit search as first, but over list maps.
     */
    private static List<String> firstList(Map<String, List<String>> m, Map<String, List<String>> fallback, String key) {
        List<String> value = m == null ? null : m.get(key);
        return value != null ? value : (fallback == null ? null : fallback.get(key));
    }

    private static List<String> firstList(Map<String, List<String>> m, Map<String, List<String>> fallback, Map<String, List<String>> base, String key) {
        List<String> value = firstList(m, fallback, key);
        return value != null ? value : (base == null ? null : base.get(key));
    }

    /**
     * Does the same first-hit search as first, but over influence maps.
     */
    private static LocomotionInfluence firstInfluence(Map<String, LocomotionInfluence> primary, Map<String, LocomotionInfluence> secondary, String key) {
        LocomotionInfluence value = primary == null ? null : primary.get(key);
        return value != null ? value : secondary == null ? null : secondary.get(key);
    }

    private static LocomotionInfluence firstInfluence(Map<String, LocomotionInfluence> primary, Map<String, LocomotionInfluence> secondary, Map<String, LocomotionInfluence> base, String key) {
        LocomotionInfluence value = firstInfluence(primary, secondary, key);
        return value != null ? value : base == null ? null : base.get(key);
    }

    /**
     * An entry whose locomotion_influence is absent or unreadable stores nothing, so any earlier
     * value for that type stays.
     */
    private static void addInfluences(JsonElement elements, Map<String, LocomotionInfluence> target) {
        if (elements == null || !elements.isJsonArray() || target == null) return;
        for (JsonElement element : elements.getAsJsonArray()) {
            JsonObject object = object(element);
            if (object == null || !object.has("type")) continue;
            LocomotionInfluence influence = locomotionInfluence(object.get("locomotion_influence"));
            if (influence != null) target.put(normalize(object.get("type").getAsString()), influence);
        }
    }

    /**
     * One entry can store two lists, the regular one under its normalized type and the one-handed
     * one under that type followed by onehanded. A field that is not an array is ignored rather
     * than clearing an earlier list.
     */
    private static void addOverlays(JsonElement elements, Map<String, List<OverlayBinding>> target) {
        if (elements == null || !elements.isJsonArray() || target == null) return;
        for (JsonElement element : elements.getAsJsonArray()) {
            JsonObject object = object(element);
            if (object == null || !object.has("type")) continue;
            for (String field : new String[] {"overlays", "one_handed_overlays"}) {
                if (object.has(field) && object.get(field).isJsonArray()) {
                    target.put(normalize(object.get("type").getAsString())
                            + (field.equals("one_handed_overlays") ? "onehanded" : ""), parseOverlays(object.get(field)));
                }
            }
        }
    }

    /**
     * Items without a non-blank name or clip are dropped. Bone names are normalized so that
     * appliesTo can compare them with a normalized bone; non-primitive bone entries are skipped.
     * Both the bone lists and the outer list are wrapped read-only.
     */
    private static List<OverlayBinding> parseOverlays(JsonElement element) {
        if (element == null || !element.isJsonArray()) return List.of();
        List<OverlayBinding> bindings = new ArrayList<>();
        for (JsonElement item : element.getAsJsonArray()) {
            JsonObject object = object(item);
            String name = object == null ? null : value(object, "name", "clip");
            if (name == null) continue;
            List<String> bones = new ArrayList<>();
            JsonArray bonesArray = object.has("bones") && object.get("bones").isJsonArray()
                    ? object.getAsJsonArray("bones") : null;
            if (bonesArray != null) for (JsonElement bone : bonesArray)
                if (bone.isJsonPrimitive()) bones.add(normalize(bone.getAsString()));
            bindings.add(new OverlayBinding(name, OverlayMode.from(value(object, "mode")), Collections.unmodifiableList(bones)));
        }
        return Collections.unmodifiableList(bindings);
    }

    /**
     * An entry needs a type and a blending object. from and to default to 0 and 1 and are clamped
     * into 0..1. blending_progression defaults to 0 and never goes negative.
     */
    private static void addBlends(JsonElement elements, Map<String, BlendBinding> target) {
        if (elements == null || !elements.isJsonArray() || target == null) return;
        for (JsonElement element : elements.getAsJsonArray()) {
            JsonObject object = object(element);
            if (object == null || !object.has("type") || !object.has("blending")) continue;
            JsonObject blending = object(object.get("blending"));
            if (blending == null) continue;
            float from = boundedFloat(blending, "from", 0.0F);
            float to = boundedFloat(blending, "to", 1.0F);
            float duration = positiveFloat(object, "blending_progression", 0F);
            // Both forms are kept for each field: the literal flag or number read straight from
            // the JSON, and the same source compiled as an expression.
            boolean literal = literalBlendCondition(object.get("blending_condition"));
            var condition = expression(object, "blending_condition", "true");
            float literalModifier = nonNegativeFloat(object, "blending_modifier", 1F);
            var modifier = expression(object, "blending_modifier", "1");
            target.put(normalize(object.get("type").getAsString()), new BlendBinding(from, to, duration, literal, condition, literalModifier, modifier));
        }
    }

    /**
     * A value outside 0..1 is clamped, so 1.4 gives 1; a string that getAsFloat cannot parse
     * throws and yields the fallback.
     */
    private static float boundedFloat(JsonObject object, String key, float fallback) {
        if (!object.has(key) || !object.get(key).isJsonPrimitive()) return fallback;
        try { return Mth.clamp(object.get(key).getAsFloat(), 0F, 1F); } catch (RuntimeException e) { return fallback; }
    }

    private static float positiveFloat(JsonObject object, String key, float fallback) {
        if (!object.has(key) || !object.get(key).isJsonPrimitive()) return fallback;
        try { return Math.max(0F, object.get(key).getAsFloat()); } catch (RuntimeException e) { return fallback; }
    }

    /**
     * An absent, null or non-primitive condition counts as true. A string is false only when it
     * normalizes to false, never or 0, so False and NEVER also give false. Any other text,
     * including an expression, gives true.
     */
    private static boolean literalBlendCondition(JsonElement element) {
        if (element == null || element.isJsonNull()) return true;
        if (!element.isJsonPrimitive()) return true;
        try {
            if (element.getAsJsonPrimitive().isBoolean()) return element.getAsBoolean();
            String text = normalize(element.getAsString());
            return !"false".equals(text) && !"never".equals(text) && !"0".equals(text);
        } catch (RuntimeException ignored) { return true; }
    }

    /**
     * An entry is kept only if it has a type and at least one of timer_modifier or
     * timer_condition. The missing field takes its neutral default: modifier 1 or condition true.
     */
    private static void addTimers(JsonElement elements, Map<String, TimerBinding> target) {
        if (elements == null || !elements.isJsonArray() || target == null) return;
        for (JsonElement element : elements.getAsJsonArray()) {
            JsonObject object = object(element);
            if (object == null || !object.has("type") || (!object.has("timer_modifier") && !object.has("timer_condition"))) continue;
            float literalModifier = nonNegativeFloat(object, "timer_modifier", 1F);
            boolean literalCondition = literalBlendCondition(object.get("timer_condition"));
            var modifier = expression(object, "timer_modifier", "1");
            var condition = expression(object, "timer_condition", "true");
            target.put(normalize(object.get("type").getAsString()), new TimerBinding(literalModifier, literalCondition, modifier, condition));
        }
    }

    /**
     * An absent source compiles the fallback. If compiling the given source yields null, the
     * fallback is compiled instead, so an unusable expression degrades to the neutral value. The
     * label passed to compile names the entry type and the field.
     */
    private static AnimationExpression.Expression expression(JsonObject object, String key, String fallback) {
        String source = value(object, key);
        String label = "type=" + value(object, "type") + ", field=" + key;
        AnimationExpression.Expression expression = AnimationExpression.compile(source == null ? fallback : source, label);
        return expression == null ? AnimationExpression.compile(fallback, label) : expression;
    }

    /**
     * Each property of each object is one variable. Names are lowercased and must start with var.
     * (numeric) or varb. (boolean); other keys are skipped. Variables append across add calls, so
     * a repeated name is stored twice.
     */
    private void addVariables(JsonElement elements) {
        if (elements == null || !elements.isJsonArray()) return;
        for (JsonElement element : elements.getAsJsonArray()) {
            JsonObject object = object(element);
            if (object == null) continue;
            for (var property : object.entrySet()) {
                String name = property.getKey().toLowerCase(Locale.ROOT);
                boolean bool = name.startsWith("varb.");
                if (!bool && !name.startsWith("var.")) continue;
                // A non-primitive value passes a null source, which then falls back through the
                // null check below.
                String source = property.getValue().isJsonPrimitive() ? property.getValue().getAsString() : null;
                String label = "variables." + name;
                AnimationExpression.Expression compiled = AnimationExpression.compile(source, label);
                // Falls back to false for boolean variables and 0 for numeric ones whenever
                // compile yields null.
                if (compiled == null) compiled = AnimationExpression.compile(bool ? "false" : "0", label);
                variables.add(new VariableBinding(name, bool, compiled, variableReferences(source)));
            }
        }
    }

    /**
     * Scans the lowercased source. For example "VAR.Speed * 2 + varb.moving" yields var.speed then
     * varb.moving; a name used twice is kept once.
     */
    private static Set<String> variableReferences(String source) {
        if (source == null) return Collections.emptySet();
        Set<String> references = new LinkedHashSet<>();
        Matcher matcher = VARIABLE_REFERENCE.matcher(source.toLowerCase(Locale.ROOT));
        while (matcher.find()) references.add(matcher.group());
        return Collections.unmodifiableSet(references);
    }

    private static float nonNegativeFloat(JsonObject object, String key, float fallback) {
        if (!object.has(key) || !object.get(key).isJsonPrimitive()) return fallback;
        try { return Math.max(0F, object.get(key).getAsFloat()); } catch (RuntimeException e) { return fallback; }
    }

    /**
     * A bare number applies to walk, sprint and jump, with transition 1 and handOnly false. An
     * object lets each phase override a base value that itself defaults to 1. For example
     * {"default":0.5,"run":80} gives walk 0.5, sprint 0.8, jump 0.5 and transition 1.
     */
    private static LocomotionInfluence locomotionInfluence(JsonElement element) {
        if (element == null || element.isJsonNull()) return null;
        if (element.isJsonPrimitive()) {
            try {
                float value = normalizeLocomotionInfluence(element.getAsFloat());
                return new LocomotionInfluence(value, value, value);
            } catch (RuntimeException ignored) {
                return null;
            }
        }
        JsonObject object = object(element);
        if (object == null) return null;
        float base = normalizeLocomotionInfluence(number(object, "default", 1));
        float walk = normalizeLocomotionInfluence(number(object, "walk", number(object, "walking", base)));
        float sprint = normalizeLocomotionInfluence(number(object, "sprint", number(object, "run", base)));
        float jump = normalizeLocomotionInfluence(number(object, "jump", base));
        float transition = normalizeLocomotionInfluence(number(object, "transition", 1));
        boolean handOnly = optionalBoolean(object, "hand_only", false);
        return new LocomotionInfluence(walk, sprint, jump, transition, handOnly);
    }

    // Values above 1 are read as percentages.
    private static float normalizeLocomotionInfluence(float value) {
        // Examples: 0.5 stays 0.5, 1 stays 1, 1.5 becomes 0.015, and 250 clamps to 1. NaN and
        // infinities give 1, and negative values clamp to 0.
        if (!Float.isFinite(value)) return 1F;
        return Mth.clamp(value > 1F ? value / 100F : value, 0F, 1F);
    }

    private static void addEntries(JsonElement elements, Map<String, String> defaults) {
        addEntries(elements, defaults, null, null, null, null, null, null, null);
    }

    private static void addRetriggerProgress(JsonElement elements, Map<String, Float> target) {
        // Stores the raw percentage, which retriggerProgress later converts; a value that
        // getAsFloat cannot read is skipped.
        if (target == null || elements == null || !elements.isJsonArray()) return;
        for (JsonElement element : elements.getAsJsonArray()) {
            JsonObject object = object(element);
            if (object == null || !object.has("type") || !object.has("retrigger_progress")) continue;
            try {
                target.put(normalize(object.get("type").getAsString()), object.get("retrigger_progress").getAsFloat());
            } catch (RuntimeException ignored) {
            }
        }
    }

    private static void addEntries(JsonElement elements, Map<String, String> defaults, Map<String, String> idles) {
        addEntries(elements, defaults, idles, null, null, null, null, null, null);
    }

    /**
     * Normalizes each entry's type and dispatches on it. itemsequence, turninplace and the
     * movement and tool types below consume their fields and continue; every other type reaches
     * the generic tail, which records its primary clip, idle and timer settings. Null maps switch
     * their category off because the add helpers return on a null target. put and the generic
     * defaults.put need defaults to be non-null, which every caller provides.
     */
    private static void addEntries(JsonElement elements, Map<String, String> defaults, Map<String, String> idles, Map<String, String> timerEffects, Map<String, Float> timerScales, Map<String, Float> numericSettings, Map<String, String> stringSettings, Map<String, List<String>> variants, Map<String, List<LocomotionBinding>> locomotion) {
        if (elements == null || !elements.isJsonArray()) return;
        for (JsonElement element : elements.getAsJsonArray()) {
            JsonObject object = object(element);
            if (object == null || !object.has("type")) continue;
            String type = normalize(object.get("type").getAsString());
            // waist_blend and one_handed are read for every type before dispatch and stored as raw
            // clip text, for example under attackonehanded.
            if (stringSettings != null) {
                addAnimationSetting(object, type, "waist_blend", stringSettings);
                addAnimationSetting(object, type, "one_handed", stringSettings);
            }
            // itemsequence stores only behavior, numeric settings and arm swing suppression here;
            // its clips come from addSequences.
            if ("itemsequence".equals(type)) {
                if (stringSettings != null) addStringSetting(object, type, "behavior", stringSettings);
                for (String setting : new String[] {"charge_ticks", "minimum_charge_ticks", "charge_height", "smash_distance", "transition_seconds", "locomotion_retain", "moving_legs_influence", "legs_locomotion_retain"})
                    addNumericSetting(object, type, setting, numericSettings);
                addArmSwingSuppression(object(object.get("locomotion_influence")), type, numericSettings);
                continue;
            }
            // The prefix test accepts any type such as sequence2. Such types do not continue, so
            // they also reach the generic tail below.
            if (type.startsWith("sequence")) {
                addNumericSetting(object, type, "transition_seconds", numericSettings);
                addNumericSetting(object, type, "locomotion_retain", numericSettings);
                addNumericSetting(object, type, "start_at_end", numericSettings);
                addNumericSetting(object, type, "moving_legs_influence", numericSettings);
                addNumericSetting(object, type, "legs_locomotion_retain", numericSettings);
                addBooleanSetting(object, type, "over_idle", numericSettings);
            }
            addNumericSetting(object, type, "fence_balance_influence", numericSettings);
            // Arm swing suppression is read only for pose and sequence-like types, and it can
            // throw on a bad value.
            if ("pose".equals(type) || type.startsWith("sequence"))
                addArmSwingSuppression(object(object.get("locomotion_influence")), type, numericSettings);
            // The additive flag is read here before dispatch because the landing and runstop
            // branches below continue before reaching the generic tail.
            if (type.equals("landing") || type.equals("crouch") || type.equals("runstop") || type.equals("shieldhit") || type.equals("shieldbreak") || type.equals("lowhunger") || type.equals("nausea")) {
                addBooleanSetting(object, type, "additive", numericSettings);
            }
            // turninplace stores its mode normalized and its name or clip as turninplaceclip.
            // left_overlay and right_overlay are used only when left_add or right_add is absent,
            // and addAnimationSetting on left_add and right_add runs afterwards.
            if ("turninplace".equals(type)) {
                if (stringSettings != null) {
                    addStringSetting(object, type, "mode", stringSettings);
                    String turnClip = value(object, "name", "clip");
                    if (turnClip != null) stringSettings.put(type + "clip", turnClip);
                    addAnimationSetting(object, type, "left", stringSettings);
                    addAnimationSetting(object, type, "right", stringSettings);
                    if (!object.has("left_add")) {
                        String clip = value(object, "left_overlay");
                        if (clip != null) stringSettings.put(type + "leftadd", clip);
                    }
                    if (!object.has("right_add")) {
                        String clip = value(object, "right_overlay");
                        if (clip != null) stringSettings.put(type + "rightadd", clip);
                    }
                    addAnimationSetting(object, type, "left_add", stringSettings);
                    addAnimationSetting(object, type, "right_add", stringSettings);
                }
                // enabled is accepted only as a real JSON boolean and is stored as 1 or 0.
                if (numericSettings != null && object.has("enabled") && object.get("enabled").isJsonPrimitive() && object.getAsJsonPrimitive("enabled").isBoolean())
                    numericSettings.put(type + "enabled", object.get("enabled").getAsBoolean() ? 1F : 0F);
                for (String setting : new String[] {"reference_degrees", "double_turn_degrees", "minimum_turn_degrees", "turn_delay_seconds", "look_idle_seconds", "fade_out_seconds"})
                    addNumericSetting(object, type, setting, numericSettings);
                continue;
            }
            // walking and crawling are parsed only when a locomotion map is supplied, which
            // happens only in the defaults pass, so group and specific entries of these types
            // store nothing.
            if ("walking".equals(type)) {
                if (locomotion != null) addWalking(object, defaults, numericSettings, locomotion);
                continue;
            }
            if ("crawling".equals(type)) {
                if (locomotion != null) addCrawling(object, defaults, locomotion);
                continue;
            }
            // Each put tries its field names in order, so swimming_surface takes surface, else
            // overwater, and lands under the normalized key swimmingsurface.
            if ("swimming".equals(type)) {
                put(defaults, "swimming_surface", object, "surface", "overwater");
                put(defaults, "swimming_underwater", object, "underwater");
                put(defaults, "swimming_vertical", object, "vertical");
                addNumericSetting(object, type, "surface_visual_depth", numericSettings);
                addNumericSetting(object, type, "surface_body_depth", numericSettings);
                addNumericSetting(object, type, "surface_grace_distance", numericSettings);
                addNumericSetting(object, type, "vertical_tilt_degrees", numericSettings);
                addNumericSetting(object, type, "sprint_playback_multiplier", numericSettings);
                addTimerSettings(object, type, timerEffects, timerScales);
                continue;
            }
            if ("waterdive".equals(type)) {
                put(defaults, "water_dive_air", object, "air", "entry");
                put(defaults, "water_dive_contact", object, "contact", "pose");
                put(defaults, "water_dive_loop", object, "loop");
                put(defaults, "water_dive_alternate_air", object, "alternate_air");
                put(defaults, "water_dive_alternate_loop", object, "alternate_loop");
                put(defaults, "water_dive_sneak_air", object, "sneak_air");
                put(defaults, "water_dive_sneak_loop", object, "sneak_loop");
                put(defaults, "water_dive_late_sneak_air", object, "late_sneak_air");
                put(defaults, "water_dive_late_sneak_loop", object, "late_sneak_loop");
                addNumericSetting(object, type, "alternate_chance", numericSettings);
                addNumericSetting(object, type, "sneak_window_seconds", numericSettings);
                addNumericSetting(object, type, "trigger_distance", numericSettings);
                // The blend-seconds settings use the finite variant, so NaN or infinite values are
                // rejected, while the other numeric settings accept any parsed float.
                addFiniteNumericSetting(object, type, "entry_blend_seconds", numericSettings);
                addFiniteNumericSetting(object, type, "swim_blend_seconds", numericSettings);
                continue;
            }
            if ("lavadive".equals(type)) {
                put(defaults, "lava_dive_pose", object, "pose");
                put(defaults, "lava_dive_air_effect", object, "air_effect");
                put(defaults, "lava_dive_contact_effect", object, "contact_effect");
                addNumericSetting(object, type, "trigger_distance", numericSettings);
                continue;
            }
            if ("elytra".equals(type)) {
                put(defaults, "elytra_normal", object, "normal", "loop");
                put(defaults, "elytra_high_speed", object, "high_speed");
                put(defaults, "elytra_rotate", object, "rotate", "pose");
                put(defaults, "elytra_firework_use", object, "firework_use");
                put(defaults, "elytra_firework_hold", object, "firework_hold");
                addCameraSettings(object, type, numericSettings);
                addNumericSetting(object, type, "high_speed_threshold", numericSettings);
                addNumericSetting(object, type, "bank_degrees", numericSettings);
                addNumericSetting(object, type, "bank_sensitivity", numericSettings);
                addNumericSetting(object, type, "bank_response", numericSettings);
                continue;
            }
            if ("falling".equals(type)) {
                put(defaults, "falling", object, "normal", "name");
                put(defaults, "falling_free_fall", object, "free_fall", "high_speed");
                put(defaults, "falling_effect", object, "effect", "fall_effect");
                addNumericSetting(object, type, "trigger_distance", numericSettings);
                addNumericSetting(object, type, "free_fall_distance", numericSettings);
                addNumericSetting(object, type, "free_fall_velocity", numericSettings);
                addNumericSetting(object, type, "effect_distance", numericSettings);
                addNumericSetting(object, type, "effect_velocity", numericSettings);
                addFiniteNumericSetting(object, type, "blend_in_response", numericSettings);
                continue;
            }
            // The plain landing clip prefers name then light, while landing_light prefers light
            // then name, so a single field fills both keys. custom_landing settings are stored
            // under the heroiclanding prefix.
            if ("landing".equals(type)) {
                put(defaults, "landing", object, "name", "light");
                put(defaults, "landing_light", object, "light", "name");
                put(defaults, "landing_medium", object, "medium");
                put(defaults, "landing_heavy", object, "heavy");
                put(defaults, "flight_landing", object, "flight");
                JsonObject custom = object(object.get("custom_landing"));
                if (custom != null) {
                    addAnimationSetting(custom, "heroic_landing", "animation", stringSettings);
                    addAnimationSetting(custom, "heroic_landing", "impact_overlay", stringSettings);
                    addBooleanSetting(custom, "heroic_landing", "creative_flight", numericSettings);
                    addBooleanSetting(custom, "heroic_landing", "long_fall", numericSettings);
                    addFiniteNumericSetting(custom, "heroic_landing", "minimum_fall_distance", numericSettings);
                }
                addNumericSetting(object, type, "medium_distance", numericSettings);
                addNumericSetting(object, type, "heavy_distance", numericSettings);
                addNumericSetting(object, type, "medium_velocity", numericSettings);
                addNumericSetting(object, type, "heavy_velocity", numericSettings);
                addFiniteNumericSetting(object, type, "full_strength_distance", numericSettings);
                addNumericSetting(object, type, "full_strength_velocity", numericSettings);
                continue;
            }
            // Each nested running, moving or idle object gives keys such as jumprunningleft. The
            // top-level left, right and landing fields give the generic jumpleft, jumpright and
            // jumplanding.
            if ("jump".equals(type)) {
                for (String mode : new String[] {"running", "moving", "idle"}) {
                    JsonObject nested = object(object.get(mode));
                    if (nested != null) {
                        put(defaults, "jump_" + mode + "_left", nested, "left");
                        put(defaults, "jump_" + mode + "_right", nested, "right");
                        put(defaults, "jump_" + mode + "_landing", nested, "landing");
                    }
                }
                put(defaults, "jump_left", object, "left");
                put(defaults, "jump_right", object, "right");
                put(defaults, "jump_landing", object, "landing");
                addFiniteNumericSetting(object, type, "landing_before_seconds", numericSettings);
                continue;
            }
            if ("runstop".equals(type)) {
                // Shares its parser with sprint.stop inside walking directions, so both write
                // runstopidle, runstopwalk and runstoplegacy.
                addRunStop(object, defaults, numericSettings);
                continue;
            }
            if ("crossbow".equals(type)) {
                put(defaults, "crossbow_charge", object, "charge");
                put(defaults, "crossbow_charge_idle", object, "charge_idle");
                put(defaults, "crossbow_idle", object, "idle");
                put(defaults, "crossbow_charged", object, "charged");
                put(defaults, "crossbow_shoot", object, "shoot");
                continue;
            }
            if ("spear".equals(type)) {
                // The charge clip falls back to name, and the attack clip falls back to release.
                put(defaults, "spear_charge", object, "charge", "name");
                put(defaults, "spear_attack", object, "attack", "release");
                addNumericSetting(object, type, "minimum_charge_ticks", numericSettings);
                addNumericSetting(object, type, "attack_ready_threshold", numericSettings);
                continue;
            }
            if ("trident".equals(type)) {
                put(defaults, "trident_charge", object, "charge", "name");
                put(defaults, "trident_release", object, "release", "throw");
                addNumericSetting(object, type, "minimum_charge_ticks", numericSettings);
                continue;
            }
            if ("throwable".equals(type)) {
                // The throw clip is taken from throw, else name, else release.
                put(defaults, "throwable_throw", object, "throw", "name", "release");
                continue;
            }
            if ("pose".equals(type)) {
                // The pose clip is taken from name, pose, clip or idle, in that order.
                put(defaults, "pose", object, "name", "pose", "clip", "idle");
                addNumericSetting(object, type, "pose_duration", numericSettings);
                continue;
            }
            if ("mapview".equals(type)) {
                put(defaults, "map_view_pose", object, "pose", "name", "clip");
                addNumericSetting(object, type, "look_down_enter", numericSettings);
                addNumericSetting(object, type, "look_down_exit", numericSettings);
                addCameraSettings(object, type, numericSettings);
                continue;
            }
            if ("proximitycamera".equals(type)) {
                addCameraSettings(object, type, numericSettings);
                addNumericSetting(object, type, "instant_distance", numericSettings);
                addNumericSetting(object, type, "enter_distance", numericSettings);
                addNumericSetting(object, type, "exit_distance", numericSettings);
                addNumericSetting(object, type, "mining_hold_seconds", numericSettings);
                addNumericSetting(object, type, "blend_in_response", numericSettings);
                addNumericSetting(object, type, "blend_out_response", numericSettings);
                continue;
            }
            if ("bowandcrossbowcamerafix".equals(type)) {
                addCameraSettings(object, type, numericSettings);
                continue;
            }
            if ("fence".equals(type) || "climbing".equals(type)) {
                // fence and climbing store their clip under their own type and share the timer and
                // camera parsing.
                put(defaults, type, object, "pose", "name", "clip", "idle");
                addTimerSettings(object, type, timerEffects, timerScales);
                addCameraSettings(object, type, numericSettings);
                continue;
            }
            if ("itemchange".equals(type)) {
                put(defaults, "item_change", object, "name", "clip", "pose");
                continue;
            }
            if ("lowhunger".equals(type)) {
                put(defaults, "status_low_hunger", object, "name", "looping");
                addNumericSetting(object, type, "food_level_at_most", numericSettings);
                continue;
            }
            if ("cold".equals(type)) {
                put(defaults, "cold", object, "name", "clip");
                addNumericSetting(object, type, "trigger_progress", numericSettings);
                addNumericSetting(object, type, "reset_progress", numericSettings);
                continue;
            }
            if ("musiclistening".equals(type)) {
                put(defaults, "music_listening", object, "loop", "name", "clip");
                addNumericSetting(object, type, "radius", numericSettings);
                addNumericSetting(object, type, "scan_interval_ticks", numericSettings);
                addNumericSetting(object, type, "start_delay_seconds", numericSettings);
                addNumericSetting(object, type, "movement_stop_delay_seconds", numericSettings);
                if (stringSettings != null) {
                    addStringSetting(object, type, "source", stringSettings);
                    addStringSetting(object, type, "item_hand", stringSettings);
                }
                continue;
            }
            if ("greeting".equals(type)) {
                // Variant clips come from a variants array, else an animations array.
                if (variants != null) addVariants(object, type, variants, "variants", "animations");
                continue;
            }
            if ("idleevents".equals(type)) {
                if (variants != null) addVariants(object, type, variants, "variants", "animations");
                addNumericSetting(object, type, "min_interval_seconds", numericSettings);
                addNumericSetting(object, type, "max_interval_seconds", numericSettings);
                addNumericSetting(object, type, "chance", numericSettings);
                continue;
            }
            // These types are read by addPassengerEntries, addEmoteEntries and addBiomeEntries;
            // skipping them here keeps them out of the defaults map.
            if ("passengerstate".equals(type) || "mountstate".equals(type) || "sittingstate".equals(type)
                    || "emotes".equals(type) || "biome".equals(type) || "biomeanimation".equals(type)) continue;
            // The generic clip is the first non-blank of these fields. For example
            // {"type":"attack","stage_1":"a","var_1":"b"} stores b, because var_1 comes before
            // stage_1.
            String primary = value(object, "pose", "looping", "name", "var_1", "start", "stage_1", "attack_1");
            if (primary != null) defaults.put(type, primary);
            // crouch also stores separate enter and exit clips under crouchenter and crouchexit.
            if ("crouch".equals(type)) {
                String enter = value(object, "enter");
                String exit = value(object, "exit");
                if (enter != null) defaults.put("crouchenter", enter);
                if (exit != null) defaults.put("crouchexit", exit);
            }
            if (idles != null) {
                String idle = value(object, "idle");
                if (idle != null) idles.put(type, idle);
            }
            // Timer settings are keyed by the normalized type.
            addTimerSettings(object, type, timerEffects, timerScales);
        }
    }

    /**
     * Keys are clip names exactly as written, not normalized; clips that were never under a
     * one_handed marker give null.
     */
    String defaultOneHandedClip(String type) { return type == null ? null : defaultOneHandedClips.get(type); }

    boolean hasDefaultType(String type) { return defaultAnimationTypes.contains(normalize(type)); }

    private void indexOneHandedClips(JsonElement element, String inherited) {
        indexOneHandedClips(element, inherited, false);
    }

    /**
     * Recursively walks the defaults JSON. A one_handed value on an object applies to it and
     * everything beneath it unless a deeper object sets its own. A string leaf is recorded only
     * when its key is clip-like or it sits in an array under such a key. For example
     * {"type":"attack","one_handed":"oh","var_1":"swing","variants":["a","b"]} maps swing, a and b
     * to oh.
     */
    private void indexOneHandedClips(JsonElement element, String inherited, boolean inheritedClip) {
        if (element == null) return;
        if (element.isJsonArray()) {
            for (JsonElement child : element.getAsJsonArray()) indexOneHandedClips(child, inherited, inheritedClip);
        } else if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            String type = value(object, "type");
            // Any object carrying a type, at any depth, adds that type to defaultAnimationTypes.
            if (type != null) defaultAnimationTypes.add(normalize(type));
            String local = value(object, "one_handed");
            if (local == null) local = inherited;
            for (var entry : object.entrySet()) {
                String key = entry.getKey();
                // The one_handed value itself and overlay subtrees are skipped, so neither the
                // marker nor overlay clip names are indexed.
                if (key.equals("one_handed") || key.equals("overlays") || key.equals("one_handed_overlays")) continue;
                // Clip-like keys are the fixed set below plus any var_N, stage_N or attack_N key.
                boolean clip = Set.of("name", "animation", "clip", "pose", "base", "idle", "moving", "loop", "looping",
                        "normal", "start", "end", "enter", "entry", "exit", "charge", "release", "hold", "shoot",
                        "throw", "attack", "event", "surface", "overwater", "underwater", "vertical", "air", "contact", "alternate_air", "alternate_loop", "sneak_air", "sneak_loop", "late_sneak_air", "late_sneak_loop", "air_effect", "contact_effect", "high_speed", "rotate", "firework_use", "firework_hold", "free_fall", "effect", "fall_effect", "light", "medium", "heavy", "left", "right", "charge_idle",
                        "charged", "to_idle", "to_walk", "walk", "legacy", "fast", "variants", "clips", "animations").contains(key)
                        || key.matches("(?:var|stage|attack)_\\d+");
                indexOneHandedClips(entry.getValue(), local, clip);
            }
        } else if (inheritedClip && inherited != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            // A later object using the same clip name with another one_handed value replaces this
            // mapping.
            defaultOneHandedClips.put(element.getAsString(), inherited);
        }
    }

    private static void put(Map<String, String> target, String type, JsonObject object, String... names) {
        // Writes only when one of the listed fields is non-blank, so an absent field leaves an
        // earlier value in place; the key is normalized.
        String value = value(object, names);
        if (value != null) target.put(normalize(type), value);
    }

    /**
     * Collects var_1, var_2 and so on until the first missing or blank index, so var_1, var_2,
     * var_4 yields only the first two. An entry without var_1 stores nothing here, and sequenceAt
     * then falls back to the single clip.
     */
    private static void addSequences(JsonElement elements, Map<String, List<String>> target) {
        if (elements == null || !elements.isJsonArray() || target == null) return;
        for (JsonElement element : elements.getAsJsonArray()) {
            JsonObject object = object(element);
            if (object == null || !object.has("type")) continue;
            List<String> clips = new ArrayList<>();
            for (int i = 1; ; i++) {
                String clip = value(object, "var_" + i);
                if (clip == null) break;
                clips.add(clip);
            }
            if (!clips.isEmpty()) target.put(normalize(object.get("type").getAsString()), Collections.unmodifiableList(clips));
        }
    }

    /**
     * The key joins the normalized action and setting, so run_stop plus minimum_speed becomes
     * runstopminimumspeed. A primitive that getAsFloat cannot read throws and is skipped.
     */
    private static void addNumericSetting(JsonObject object, String action, String setting, Map<String, Float> target) {
        if (target == null || !object.has(setting) || !object.get(setting).isJsonPrimitive()) return;
        try {
            target.put(normalize(action) + normalize(setting), object.get(setting).getAsFloat());
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Works like addNumericSetting but also drops NaN and infinite values.
     */
    private static void addFiniteNumericSetting(JsonObject object, String action, String setting, Map<String, Float> target) {
        if (target == null || !object.has(setting) || !object.get(setting).isJsonPrimitive()) return;
        try {
            float value = object.get(setting).getAsFloat();
            if (Float.isFinite(value)) target.put(normalize(action) + normalize(setting), value);
        } catch (RuntimeException ignored) {
        }
    }

    // Stored as a bit mask: 1 = left arm, 2 = right arm, 3 = both.
    private static void addArmSwingSuppression(JsonObject influence, String action, Map<String, Float> target) {
        // disable_arm_sway is read only when disable_arm_swing is absent. true gives 3 and false
        // gives 0. The strings left, right and both, in any case, give 1, 2 and 3, so "right" is
        // stored as 2. Any other value throws IllegalArgumentException out of add, leaving
        // whatever that root had already written.
        String field = influence != null && !influence.has("disable_arm_swing") && influence.has("disable_arm_sway")
                ? "disable_arm_sway" : "disable_arm_swing";
        if (target == null || influence == null || !influence.has(field)) return;
        JsonElement value = influence.get(field);
        int mode;
        if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean()) {
            mode = value.getAsBoolean() ? 3 : 0;
        } else if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
            mode = switch (value.getAsString().toLowerCase(Locale.ROOT)) {
                case "left" -> 1;
                case "right" -> 2;
                case "both" -> 3;
                default -> throw new IllegalArgumentException("Compat " + field + ": expected left, right, both or a boolean");
            };
        } else {
            throw new IllegalArgumentException("Compat " + field + ": expected left, right, both or a boolean");
        }
        target.put(normalize(action) + normalize("disable_locomotion_arm_swing"), (float) mode);
    }

    private static void addBooleanSetting(JsonObject object, String action, String setting, Map<String, Float> target) {
        // Only real JSON booleans count; numbers such as 1 and strings such as "true" are ignored.
        if (target == null || !object.has(setting) || !object.get(setting).isJsonPrimitive() || !object.getAsJsonPrimitive(setting).isBoolean()) return;
        target.put(normalize(action) + normalize(setting), object.get(setting).getAsBoolean() ? 1F : 0F);
    }

    private static void addStringSetting(JsonObject object, String action, String setting, Map<String, String> target) {
        // The value is normalized because these settings are keywords, while addAnimationSetting
        // below keeps clip names as written.
        String value = value(object, setting);
        if (target != null && value != null) target.put(normalize(action) + normalize(setting), normalize(value));
    }

    private static void addAnimationSetting(JsonObject object, String action, String setting, Map<String, String> target) {
        String value = value(object, setting);
        if (target != null && value != null) target.put(normalize(action) + normalize(setting), value);
    }

    /**
     * The first listed field that is present wins, even if its contents yield nothing. Array items
     * may be strings or objects with name or clip, and blank items are dropped. An empty result
     * leaves any earlier list in place.
     */
    private static void addVariants(JsonObject object, String action, Map<String, List<String>> target, String... names) {
        JsonElement source = null;
        for (String name : names) if (object.has(name)) { source = object.get(name); break; }
        if (source == null) return;
        List<String> values = new ArrayList<>();
        if (source.isJsonArray()) {
            for (JsonElement element : source.getAsJsonArray()) {
                JsonObject entry = object(element);
                String value = element.isJsonPrimitive() ? element.getAsString()
                        : entry == null ? null : value(entry, "name", "clip");
                if (value != null && !value.isBlank()) values.add(value);
            }
        } else if (source.isJsonPrimitive()) {
            String value = source.getAsString();
            if (!value.isBlank()) values.add(value);
        }
        if (!values.isEmpty()) target.put(normalize(action), Collections.unmodifiableList(values));
    }

    private static void addTimerSettings(JsonObject object, String action, Map<String, String> effects, Map<String, Float> scales) {
        // Keyed by the action as passed; every caller passes an already-normalized type.
        if (effects != null) {
            String effect = value(object, "timer_effect");
            if (effect != null) effects.put(action, normalize(effect));
        }
        if (scales != null && object.has("timer_scale") && object.get("timer_scale").isJsonPrimitive()) {
            try { scales.put(action, Math.max(0F, object.get("timer_scale").getAsFloat())); } catch (RuntimeException ignored) {}
        }
    }

    /**
     * Reached only from the defaults pass, where numericSettings is non-null; the direct put below
     * relies on that. Three layouts are tried in order: a directions object, a data array of
     * direction sets, and a data object.
     */
    private static void addWalking(JsonObject object, Map<String, String> defaults, Map<String, Float> numericSettings, Map<String, List<LocomotionBinding>> locomotion) {
        addNumericSetting(object, "walking", "stride_blocks_per_cycle", numericSettings);
        addNumericSetting(object, "walking", "sprint_stride_blocks_per_cycle", numericSettings);
        addNumericSetting(object, "walking", "crouch_stride_blocks_per_cycle", numericSettings);
        addNumericSetting(object, "walking", "max_cycles_per_second", numericSettings);
        addNumericSetting(object, "walking", "sprint_max_cycles_per_second", numericSettings);
        addNumericSetting(object, "walking", "crouch_max_cycles_per_second", numericSettings);
        addNumericSetting(object, "walking", "minimum_displacement", numericSettings);
        addNumericSetting(object, "walking", "maximum_displacement", numericSettings);
        if (object.has("reverse_backward") && object.get("reverse_backward").isJsonPrimitive()
                && object.getAsJsonPrimitive("reverse_backward").isBoolean()) {
            // A boolean reverse_backward is stored as 1 or 0 under walkingreversebackward, and any
            // other primitive goes through the numeric path.
            numericSettings.put(normalize("walking") + normalize("reverse_backward"), object.get("reverse_backward").getAsBoolean() ? 1F : 0F);
        } else {
            addNumericSetting(object, "walking", "reverse_backward", numericSettings);
        }
        addFiniteNumericSetting(object, "walking", "amplitude_reference_speed", numericSettings);
        addFiniteNumericSetting(object, "walking", "max_amplitude", numericSettings);
        put(defaults, "walking_sprint_overlay", object, "sprint_overlay");
        JsonObject directions = object(object.get("directions"));
        if (directions != null) {
            addWalkingDirections(directions, object(object.get("sprint")), defaults, numericSettings, locomotion);
            return;
        }
        JsonElement data = object.get("data");
        // The sets apply in order and each direction key is overwritten, so a later set that
        // defines forward replaces the earlier one. Array sets get no sibling sprint fallback.
        if (data != null && data.isJsonArray()) {
            for (JsonElement element : data.getAsJsonArray()) {
                JsonObject set = object(element);
                if (set != null) addWalkingDirections(set, null, defaults, numericSettings, locomotion);
            }
            return;
        }
        JsonObject legacy = object(data);
        if (legacy == null) return;
        addWalkingDirections(legacy, object(object.get("sprint")), defaults, numericSettings, locomotion);
    }

    /**
     * forward, backward, left and right become walkforward, walkbackward, sidestepleft and
     * sidestepright. A sprint object inside the directions beats the sibling fallback. Semantic
     * sprint loops are tried first, and only if they produce nothing does sprint.forward become
     * runforward.
     */
    private static void addWalkingDirections(JsonObject directions, JsonObject sprintFallback, Map<String, String> defaults, Map<String, Float> numericSettings, Map<String, List<LocomotionBinding>> locomotion) {

        addDirection(directions, "forward", "walk_forward", defaults, locomotion);
        addDirection(directions, "backward", "walk_backward", defaults, locomotion);
        addDirection(directions, "left", "sidestep_left", defaults, locomotion);
        addDirection(directions, "right", "sidestep_right", defaults, locomotion);

        JsonObject sprint = object(directions.get("sprint"));
        if (sprint == null) sprint = sprintFallback;
        if (sprint != null) {
            if (!addSemanticSprintLoops(sprint, defaults, numericSettings, locomotion))
                addDirection(sprint, "forward", "run_forward", defaults, locomotion);
            // A start object supplies run_start through name or animation; otherwise a start
            // string on the sprint object is used.
            JsonObject start = object(sprint.get("start"));
            if (start != null) put(defaults, "run_start", start, "name", "animation");
            else put(defaults, "run_start", sprint, "start");
            JsonObject stop = object(sprint.get("stop"));
            if (stop != null) addRunStop(stop, defaults, numericSettings);
        }
    }

    /**
     * Builds the layered runforward bindings from entry_loop, second_stage and an optional
     * rare_loop as expression strings that crossfade on sprint_elapsed. With duration 2, blend 0.5
     * and no rare clip, the entry binding uses "sprint_elapsed <= 2.5" with weight "(1 -
     * smoothstep(2.0, 2.5, sprint_elapsed))". The second uses "sprint_elapsed >= 2.0" with weight
     * "smoothstep(2.0, 2.5, sprint_elapsed)". A blend of 0 gives both a weight of 1.
     */
    private static boolean addSemanticSprintLoops(JsonObject sprint, Map<String, String> defaults, Map<String, Float> numericSettings, Map<String, List<LocomotionBinding>> locomotion) {
        JsonObject entry = object(sprint.get("entry_loop"));
        JsonObject second = object(sprint.get("second_stage"));
        if (entry == null && second == null) return false;
        String entryClip = entry == null ? null : value(entry, "name", "clip");
        String secondClip = second == null ? null : value(second, "name", "clip");
        if (entryClip == null && secondClip == null) return false;
        float entryDuration = Math.max(0F, entry == null ? 0F : number(entry, "duration", 0F));
        float blend = Math.max(0F, entry == null ? 0F : number(entry, "blend_to_second_stage", 0F));
        float startSecond = entryDuration;
        float endSecond = entryDuration + blend;
        JsonObject rare = object(sprint.get("rare_loop"));
        String rareClip = rare == null ? null : value(rare, "name", "clip");
        // The rare chance is stored as runchance and the entry duration as runentryduration.
        if (rare != null) addNumericSetting(rare, "run", "chance", numericSettings);
        if (entry != null) numericSettings.put(normalize("run") + normalize("entry_duration"), entryDuration);
        JsonObject transition = object(sprint.get("transition"));
        if (transition != null) put(defaults, "run_stage_transition", transition, "name", "animation");

        List<LocomotionBinding> bindings = new ArrayList<>();
        if (entryClip != null) {
            // With a rare clip, both stages are gated on rare_run < 0.5 and scaled by (1 -
            // rare_run), while the rare binding applies from 0.5 upward with weight rare_run.
            String when = rareClip == null ? "sprint_elapsed <= " + endSecond : "rare_run < 0.5 && sprint_elapsed <= " + endSecond;
            // The conditional operator binds looser than +, so the optional prefix and the
            // smoothstep text are joined only in the blended branch.
            String effect = blend <= 0F ? "1" : (rareClip == null ? "" : "(1 - rare_run) * ")
                    + "(1 - smoothstep(" + startSecond + ", " + endSecond + ", sprint_elapsed))";
            bindings.add(new LocomotionBinding(entryClip, when, effect));
        }
        if (secondClip != null) {
            String when = rareClip == null ? "sprint_elapsed >= " + startSecond : "rare_run < 0.5 && sprint_elapsed >= " + startSecond;
            String effect = blend <= 0F ? "1" : (rareClip == null ? "" : "(1 - rare_run) * ")
                    + "smoothstep(" + startSecond + ", " + endSecond + ", sprint_elapsed)";
            bindings.add(new LocomotionBinding(secondClip, when, effect));
            defaults.put("runsecondstage", secondClip);
        }
        if (rareClip != null) bindings.add(new LocomotionBinding(rareClip, "rare_run >= 0.5", "rare_run"));
        if (bindings.isEmpty()) return false;
        // Replaces any runforward bindings set earlier. The plain default becomes the first
        // binding's clip: the entry loop if present, else the second stage.
        locomotion.put("runforward", Collections.unmodifiableList(bindings));
        defaults.put("runforward", bindings.getFirst().clip());
        return true;
    }

    private static void addRunStop(JsonObject stop, Map<String, String> defaults, Map<String, Float> numericSettings) {
        put(defaults, "run_stop_idle", stop, "to_idle", "idle", "name");
        put(defaults, "run_stop_walk", stop, "to_walk", "walk");
        put(defaults, "run_stop_legacy", stop, "legacy");
        addNumericSetting(stop, "run_stop", "minimum_speed", numericSettings);
        addNumericSetting(stop, "run_stop", "walk_speed", numericSettings);
        addNumericSetting(stop, "run_stop", "minimum_drop", numericSettings);
        addBooleanSetting(stop, "run_stop", "additive", numericSettings);
    }

    /**
     * Reads a nested camera object and stores keys such as elytrahorizontal or mapviewfov.
     */
    private static void addCameraSettings(JsonObject object, String type, Map<String, Float> numericSettings) {
        if (numericSettings == null) return;
        JsonObject camera = object(object.get("camera"));
        if (camera == null) return;
        addNumericSetting(camera, type, "horizontal", numericSettings);
        addNumericSetting(camera, type, "vertical", numericSettings);
        addNumericSetting(camera, type, "depth", numericSettings);
        addNumericSetting(camera, type, "fov", numericSettings);
        addNumericSetting(camera, type, "response", numericSettings);
    }

    /**
     * Accepts a directions object, else a data object; no array form exists here.
     */
    private static void addCrawling(JsonObject object, Map<String, String> defaults, Map<String, List<LocomotionBinding>> locomotion) {
        JsonObject directions = object(object.get("directions"));
        if (directions == null) directions = object(object.get("data"));
        if (directions == null) return;
        addDirection(directions, "forward", "crawl_forward", defaults, locomotion);
        addDirection(directions, "backward", "crawl_backward", defaults, locomotion);
        addDirection(directions, "left", "crawl_left", defaults, locomotion);
        addDirection(directions, "right", "crawl_right", defaults, locomotion);
    }

    /**
     * A direction may be a single clip or a list of layered bindings. The first binding's clip
     * also becomes the plain default under the same key, so resolve still finds a single clip. If
     * no item is usable, earlier values stay.
     */
    private static void addDirection(JsonObject object, String direction, String type, Map<String, String> defaults, Map<String, List<LocomotionBinding>> locomotion) {
        JsonElement element = object.get(direction);
        if (element == null) return;
        List<LocomotionBinding> bindings = new ArrayList<>();
        if (element.isJsonArray()) for (JsonElement item : element.getAsJsonArray()) addLocomotionBinding(item, bindings);
        else addLocomotionBinding(element, bindings);
        if (bindings.isEmpty()) return;
        String key = normalize(type);
        locomotion.put(key, Collections.unmodifiableList(bindings));
        defaults.put(key, bindings.getFirst().clip());
    }

    /**
     * A bare string becomes an unconditional clip with no overlays. An object supplies the
     * condition from when, blending_condition or condition, and the weight from weight,
     * blending_effect or effect, plus overlays, reverse and add. A null condition or weight means
     * none was set.
     */
    private static void addLocomotionBinding(JsonElement element, List<LocomotionBinding> bindings) {
        JsonObject object = object(element);
        String clip = element != null && element.isJsonPrimitive() ? element.getAsString()
                : object == null ? null : value(object, "pose", "looping", "name", "var_1");
        if (clip == null || clip.isBlank()) return;
        String condition = object == null ? null : value(object, "when", "blending_condition", "condition");
        String effect = object == null ? null : value(object, "weight", "blending_effect", "effect");
        bindings.add(new LocomotionBinding(clip, condition, effect, object == null ? List.of() : parseOverlays(object.get("overlays")),
                object != null && bool(object, "reverse", false), object == null ? null : value(object, "add")));
    }

    /**
     * Entries with neither pose nor event are dropped, and an empty selector list matches any
     * biome. Ids come from the list size, so they keep increasing across add calls.
     */
    private void addBiomeEntries(JsonElement elements) {
        if (elements == null || !elements.isJsonArray()) return;
        for (JsonElement element : elements.getAsJsonArray()) {
            JsonObject object = object(element);
            if (object == null || !object.has("type")) continue;
            String type = normalize(object.get("type").getAsString());
            if (!"biome".equals(type) && !"biomeanimation".equals(type)) continue;
            List<BiomeSelector> selectors = biomeSelectors(object.get("biomes"));
            String pose = value(object, "pose");
            String event = value(object, "event", "name");
            // Temperature bounds default to unbounded. The minimum interval is at least 0 and
            // defaults to 15, and the maximum is at least the minimum and defaults to 30, so min
            // 40 with max 20 becomes 40 and 40. chance is clamped into 0..1.
            float minimumTemperature = number(object, "temperature_min", Float.NEGATIVE_INFINITY);
            float maximumTemperature = number(object, "temperature_max", Float.POSITIVE_INFINITY);
            float minimumSeconds = Math.max(0F, number(object, "min_interval_seconds", 15F));
            float maximumSeconds = Math.max(minimumSeconds, number(object, "max_interval_seconds", 30F));
            float chance = Math.max(0F, Math.min(1F, number(object, "chance", 1F)));
            boolean moving = bool(object, "event_while_moving", false);
            // Layers are limited to upperbody and fullbody after normalization, so Upper_Body is
            // accepted and anything else takes the default.
            String poseLayer = normalizedLayer(value(object, "pose_layer"), "fullbody");
            String eventLayer = normalizedLayer(value(object, "event_layer"), "upperbody");
            if (pose == null && event == null) continue;
            biomes.add(new BiomeBinding(biomes.size(), Collections.unmodifiableList(selectors), minimumTemperature, maximumTemperature, pose,
                    poseLayer, event, eventLayer, minimumSeconds, maximumSeconds, chance, moving));
        }
    }

    /**
     * An entry needs an entities or mounts list and at least one clip. The speed threshold is at
     * least 0.001 and defaults to 0.12, and idle_strength defaults to 1 and is clamped into 0..1.
     * Absent camera offsets stay NaN so they read as unset. Camera and tilt responses have a floor
     * of 0.1 and default to 4 and 5.
     */
    private void addPassengerEntries(JsonElement elements) {
        if (elements == null || !elements.isJsonArray()) return;
        for (JsonElement element : elements.getAsJsonArray()) {
            JsonObject object = object(element);
            if (object == null || !object.has("type")) continue;
            String type = normalize(object.get("type").getAsString());
            if (!"passengerstate".equals(type) && !"mountstate".equals(type) && !"sittingstate".equals(type)) continue;
            List<String> entities = stringList(object.get("entities"));
            if (entities.isEmpty()) entities = stringList(object.get("mounts"));
            if (entities.isEmpty()) continue;
            String pose = value(object, "pose", "base");
            String idle = value(object, "idle");
            String moving = value(object, "moving", "sprint", "fast");
            if (pose == null && idle == null && moving == null) continue;
            float threshold = Math.max(0.001F, number(object, "speed_threshold", 0.12F));
            float idleStrength = number(object, "idle_strength", 1F);
            if (!Float.isFinite(idleStrength)) idleStrength = 1F;
            idleStrength = Math.max(0F, Math.min(1F, idleStrength));
            JsonObject camera = object(object.get("camera"));
            float cameraHorizontal = number(camera, "horizontal", Float.NaN);
            float cameraVertical = number(camera, "vertical", Float.NaN);
            float cameraDepth = number(camera, "depth", Float.NaN);
            float cameraFov = number(camera, "fov", Float.NaN);
            float cameraResponse = Math.max(0.1F, number(camera, "response", 4F));
            JsonObject dynamics = object(object.get("dynamics"));
            float riderVerticalOffset = number(dynamics, "rider_vertical_offset", 0F);
            float bankDegrees = Math.max(0F, number(dynamics, "bank_degrees", 0F));
            float bankSensitivity = Math.max(0F, number(dynamics, "bank_sensitivity", 1F));
            float verticalTiltDegrees = Math.max(0F, number(dynamics, "vertical_tilt_degrees", 0F));
            float verticalSensitivity = Math.max(0F, number(dynamics, "vertical_sensitivity", 4F));
            float tiltResponse = Math.max(0.1F, number(dynamics, "response", 5F));
            passengers.add(new PassengerBinding(passengers.size(), Collections.unmodifiableList(entities), pose, idle, moving,
                    threshold, cameraHorizontal, cameraVertical, cameraDepth, cameraFov, cameraResponse, riderVerticalOffset,
                    bankDegrees, bankSensitivity, verticalTiltDegrees, verticalSensitivity, tiltResponse, idleStrength));
        }
    }

    /**
     * The last menu key found wins. Entries come from entries, else emotes, and need an animation.
     * The id defaults to the animation, the display name defaults to the id, and the key defaults
     * to UNKNOWN.
     */
    private void addEmoteEntries(JsonElement elements) {
        if (elements == null || !elements.isJsonArray()) return;
        for (JsonElement element : elements.getAsJsonArray()) {
            JsonObject object = object(element);
            if (object == null || !object.has("type")) continue;
            if (!"emotes".equals(normalize(object.get("type").getAsString()))) continue;
            String menuKey = value(object, "menu_key", "keybind", "key");
            if (menuKey != null) emoteMenuKey = menuKey;
            JsonElement entries = object.get("entries");
            if (entries == null) entries = object.get("emotes");
            if (entries == null || !entries.isJsonArray()) continue;
            for (JsonElement entryElement : entries.getAsJsonArray()) {
                JsonObject entryObject = object(entryElement);
                if (entryObject == null) continue;
                String animation = value(entryObject, "animation", "name", "clip");
                if (animation == null) continue;
                String id = value(entryObject, "id");
                if (id == null) id = animation;
                String displayName = value(entryObject, "display_name", "label", "title");
                if (displayName == null) displayName = id;
                String key = value(entryObject, "keybind", "key");
                if (key == null) key = "UNKNOWN";
                String face = value(entryObject, "face", "expression");
                emotes.add(new EmoteBinding(id, displayName, animation, key, face));
            }
        }
    }

    /**
     * Entries are trimmed and lowercased, and blank or non-primitive ones are dropped; the result
     * is a new mutable list, never null.
     */
    private static List<String> stringList(JsonElement element) {
        List<String> result = new ArrayList<>();
        if (element == null || element.isJsonNull()) return result;
        if (element.isJsonArray()) {
            for (JsonElement child : element.getAsJsonArray()) if (child.isJsonPrimitive() && !child.getAsString().isBlank())
                result.add(child.getAsString().trim().toLowerCase(Locale.ROOT));
        } else if (element.isJsonPrimitive() && !element.getAsString().isBlank()) {
            result.add(element.getAsString().trim().toLowerCase(Locale.ROOT));
        }
        return result;
    }

    private static List<BiomeSelector> biomeSelectors(JsonElement element) {
        List<BiomeSelector> result = new ArrayList<>();
        if (element == null || element.isJsonNull()) return result;
        if (element.isJsonArray()) for (JsonElement child : element.getAsJsonArray()) addBiomeSelector(child, result);
        else addBiomeSelector(element, result);
        return result;
    }

    /**
     * A leading # marks a tag; text that Identifier.tryParse rejects is dropped without error.
     */
    private static void addBiomeSelector(JsonElement element, List<BiomeSelector> selectors) {
        if (element == null || !element.isJsonPrimitive()) return;
        String text = element.getAsString().trim();
        boolean tag = text.startsWith("#");
        Identifier id = Identifier.tryParse(tag ? text.substring(1) : text);
        if (id != null) selectors.add(new BiomeSelector(id, tag));
    }

    /**
     * Allows a null object, as the passenger camera and dynamics reads need, and falls back on
     * non-numeric strings.
     */
    private static float number(JsonObject object, String key, float fallback) {
        if (object == null || !object.has(key) || !object.get(key).isJsonPrimitive()) return fallback;
        try { return object.get(key).getAsFloat(); } catch (RuntimeException ignored) { return fallback; }
    }

    private static void putOptionalBoolean(Map<String, Boolean> target, String key, JsonObject object, String field) {
        Boolean value = optionalBoolean(object, field, null);
        if (value != null) target.put(key, value);
    }

    /**
     * Returns the fallback when the field is absent or non-primitive, or when getAsBoolean throws.
     */
    private static Boolean optionalBoolean(JsonObject object, String field, Boolean fallback) {
        if (object == null || !object.has(field) || !object.get(field).isJsonPrimitive()) return fallback;
        try { return object.get(field).getAsBoolean(); } catch (RuntimeException ignored) { return fallback; }
    }

    /**
     * Unlike number, this needs a non-null object.
     */
    private static boolean bool(JsonObject object, String key, boolean fallback) {
        if (!object.has(key) || !object.get(key).isJsonPrimitive()) return fallback;
        try { return object.get(key).getAsBoolean(); } catch (RuntimeException ignored) { return fallback; }
    }

    /**
     * Any value that does not normalize to upperbody or fullbody, including null, yields the
     * fallback.
     */
    private static String normalizedLayer(String value, String fallback) {
        String layer = normalize(value);
        return "upperbody".equals(layer) || "fullbody".equals(layer) ? layer : fallback;
    }

    record LocomotionBinding(
            String clip,
            String condition,
            String effect,
            List<OverlayBinding> overlays,
            boolean reverse,
            String add
    ) {
        /**
         * The shorter constructors default to no overlays, no reverse and no add clip.
         */
        LocomotionBinding(String clip, String condition, String effect, List<OverlayBinding> overlays) {
            this(clip, condition, effect, overlays, false, null);
        }

        LocomotionBinding(String clip, String condition, String effect) {
            this(clip, condition, effect, List.of());
        }
    }

    record OverlayBinding(String name, OverlayMode mode, List<String> bones) {
        boolean appliesTo(String bone) {
            // A null or empty bone list applies to every bone; the bone is normalized to match the
            // stored names.
            return bones == null || bones.isEmpty() || bones.contains(normalize(bone));
        }
    }

    enum OverlayMode {
        ADDITIVE,
        OVERRIDE,
        EXCLUSIVE;

        /**
         * An absent or unrecognized mode reads as ADDITIVE.
         */
        static OverlayMode from(String value) {
            if (value == null) return ADDITIVE;
            return switch (normalize(value)) {
                case "override" -> OVERRIDE;
                case "exclusive" -> EXCLUSIVE;
                default -> ADDITIVE;
            };
        }
    }

    record BlendBinding(
            float from,
            float to,
            float durationSeconds,
            boolean condition,
            AnimationExpression.Expression conditionExpression,
            float modifier,
            AnimationExpression.Expression modifierExpression
    ) {
    }

    record TimerBinding(float modifier, boolean condition, AnimationExpression.Expression modifierExpression,
                        AnimationExpression.Expression conditionExpression) {
    }

    record VariableBinding(String name, boolean bool, AnimationExpression.Expression expression,
                           Set<String> references) {
    }

    record LocomotionInfluence(float walk, float sprint, float jump, float transition,
                               boolean handOnly) {
        /**
         * The shorter constructors default transition to 1, and handOnly to false where it is not
         * given.
         */
        LocomotionInfluence(float walk, float sprint, float jump) {
            this(walk, sprint, jump, 1F, false);
        }

        LocomotionInfluence(float walk, float sprint, float jump, boolean handOnly) {
            this(walk, sprint, jump, 1F, handOnly);
        }
    }

    record BiomeBinding(
            int id,
            List<BiomeSelector> selectors,
            float minimumTemperature,
            float maximumTemperature,
            String pose,
            String poseLayer,
            String event,
            String eventLayer,
            float minimumSeconds,
            float maximumSeconds,
            float chance,
            boolean eventWhileMoving
    ) {
        /**
         * Passes when any selector matches, or when there are none, and the biome's base
         * temperature lies within the inclusive bounds.
         */
        boolean matches(Holder<Biome> biome) {
            if (biome == null) return false;
            if (!selectors.isEmpty()) {
                boolean matched = false;
                for (BiomeSelector selector : selectors) {
                    if (selector.matches(biome)) { matched = true; break; }
                }
                if (!matched) return false;
            }
            float temperature = biome.value().getBaseTemperature();
            return temperature >= minimumTemperature && temperature <= maximumTemperature;
        }
    }

    record BiomeSelector(Identifier id, boolean tag) {
        boolean matches(Holder<Biome> biome) {
            // A tag selector tests membership in the biome tag with that id; otherwise the biome
            // must have exactly that id.
            return tag ? biome.is(TagKey.create(Registries.BIOME, id)) : biome.is(id);
        }
    }

    record PassengerBinding(
            int id,
            List<String> entities,
            String pose,
            String idle,
            String moving,
            float speedThreshold,
            float cameraHorizontal,
            float cameraVertical,
            float cameraDepth,
            float cameraFov,
            float cameraResponse,
            float riderVerticalOffset,
            float bankDegrees,
            float bankSensitivity,
            float verticalTiltDegrees,
            float verticalSensitivity,
            float tiltResponse,
            float idleStrength
    ) {
        boolean matches(String vehicleId) {
            // Matches when any listed pattern matches the vehicle id.
            for (String expected : entities) if (wildcardMatches(expected, vehicleId)) return true;
            return false;
        }
    }

    record EmoteBinding(
            String id,
            String displayName,
            String animation,
            String key,
            String face
    ) {
    }

    /**
     * Supports a single *; text after a second star is compared literally. "minecraft:*_boat"
     * matches minecraft:oak_boat. The length check rejects overlapping matches: "ab*ba" against
     * aba starts with ab and ends with ba, but 3 < 4 gives false. Without a star the match is
     * exact.
     */
    private static boolean wildcardMatches(String pattern, String value) {
        if (pattern == null || value == null) return false;
        int star = pattern.indexOf('*');
        if (star < 0) return pattern.equals(value);
        String prefix = pattern.substring(0, star);
        String suffix = pattern.substring(star + 1);
        return value.startsWith(prefix) && value.endsWith(suffix)
                && value.length() >= prefix.length() + suffix.length();
    }

    /**
     * The first matching test wins, so order matters. Shields come first, the empty bucket is
     * tested before the BucketItem test, tags come before the torch path test, and throwables come
     * before the use-animation test. Items matching nothing get the empty string.
     */
    static String groupFor(ItemStack stack) {
        if (ShieldItems.isShield(stack)) return "shield";
        if (stack.is(Items.MACE)) return "mace";
        if (stack.is(Items.FLINT_AND_STEEL)) return "flint";
        if (stack.is(Items.SHEARS)) return "shears";
        if (stack.is(Items.FISHING_ROD)) return "fishingrod";
        if (stack.is(Items.BUCKET)) return "emptybucket";
        if (stack.getItem() instanceof BucketItem || stack.is(Items.POWDER_SNOW_BUCKET)) return "filledbucket";
        if (stack.is(ItemTags.SWORDS)) return "sword";
        if (stack.is(ItemTags.PICKAXES)) return "pickaxe";
        if (stack.is(ItemTags.AXES)) return "axe";
        if (stack.is(ItemTags.SHOVELS)) return "shovel";
        if (stack.is(ItemTags.HOES)) return "hoe";
        if (stack.is(Items.TRIDENT)) return "trident";
        if (stack.is(ItemTags.SPEARS)) return "spear";
        if (stack.is(TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace("lanterns")))) return "lantern";
        // The path test catches torch itself and any id ending in _torch, such as soul_torch.
        String path = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
        if ("torch".equals(path) || path.endsWith("_torch")) return "torch";
        if (stack.is(Items.GOAT_HORN)) return "horns";
        if (stack.getItem() instanceof BowItem) return "bow";
        if (stack.getItem() instanceof CrossbowItem) return "crossbow";
        if (stack.is(Items.FILLED_MAP)) return "map";
        if (stack.is(Items.SPYGLASS)) return "spyglass";
        if (stack.is(Items.BRUSH)) return "brush";
        if (isVanillaThrowable(stack)) return "throwable";
        // As a last resort, items whose use animation is eating or drinking count as consumables.
        var useAnimation = stack.getUseAnimation();
        if (useAnimation == ItemUseAnimation.EAT
                || useAnimation == ItemUseAnimation.DRINK) return "consumable";
        if (useAnimation == ItemUseAnimation.BUNDLE) return "bundle";
        return "";
    }

    /**
     * Besides the eggs tag, only the registry path is compared, so an item with a listed path
     * counts whatever its namespace.
     */
    private static boolean isVanillaThrowable(ItemStack stack) {
        if (stack.is(ItemTags.EGGS)) return true;
        return isVanillaThrowablePath(BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath());
    }

    static boolean isVanillaThrowablePath(String path) {
        return Set.of("snowball", "egg", "blue_egg", "brown_egg", "ender_pearl",
                "experience_bottle", "splash_potion", "lingering_potion", "wind_charge").contains(path);
    }

    private static JsonObject object(JsonElement element) {
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    /**
     * Returns the first key whose value is a non-blank primitive, and a blank value moves on to
     * the next key. Numbers and booleans come back as their string form. The object must be
     * non-null.
     */
    private static String value(JsonObject object, String... keys) {
        for (String key : keys) if (object.has(key) && object.get(key).isJsonPrimitive()) {
            String value = object.get(key).getAsString();
            if (!value.isBlank()) return value;
        }
        return null;
    }

    /**
     * Walk_Forward, walk-forward and "walk forward" all become walkforward, and null becomes the
     * empty string.
     */
    static String normalize(String value) {
        return value == null ? "" : value.toLowerCase(Locale.ROOT).replace("_", "").replace("-", "").replace(" ", "");
    }
}
