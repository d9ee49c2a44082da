/*
 * Loads per-weapon attack animation rules from compat JSON objects and works out which clip plays
 * for a given item, animation id and combo step. add merges three layers: one default rule, group
 * rules keyed by normalized group name, and item rules keyed by exact item id. resolve checks
 * these layers in order (item, then group, then default) and takes its answer from the first layer
 * that exists. That answer is then checked against the loaded clips and built into a Resolved
 * clip, with overlays either merged into its tracks or kept as separate additive layers. Parsing
 * rejects unknown keys, wrong types and out-of-range numbers by throwing IllegalArgumentException.
 */
package solletro.client.animation;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/** Weapon-local animation ownership rules used by Punchy Moves. */
public final class BetterCombatAnimations {
    /**
     * Stays null until a compat object supplies a top-level better_combat rule, and a later add
     * replaces it only when that object has its own.
     */
    private Rule defaults;
    /**
     * Keys are normalized through ItemAnimationBindings.normalize, and resolve normalizes the
     * group before lookup so both sides match; item keys below are kept exactly as written.
     */
    private final Map<String, Rule> groups = new HashMap<>();
    private final Map<String, Rule> items = new HashMap<>();

    /** Merges the default, group and item rules of one compat JSON object. */
    void add(JsonObject compat) {
        // All three scopes are parsed before any field changes, so an invalid object throws and
        // leaves the rules from earlier objects untouched.
        Rule defaults = compat.has("better_combat") ? parse(compat.get("better_combat"), "better_combat") : null;
        Map<String, Rule> groups = readScopes(compat, "item", true);
        Map<String, Rule> items = readScopes(compat, "itemSpecific", false);
        if (defaults != null) this.defaults = defaults;
        // A key repeated in a later object replaces the whole earlier rule; fields inside a rule
        // are never merged.
        this.groups.putAll(groups);
        this.items.putAll(items);
    }

    private static Map<String, Rule> readScopes(JsonObject compat, String scope, boolean normalize) {
        Map<String, Rule> rules = new HashMap<>();
        if (!compat.has(scope)) return rules;
        for (var entry : compat.getAsJsonObject(scope).entrySet()) {
            // Entries that are not objects, or that have no better_combat member, are skipped
            // silently rather than rejected.
            if (!entry.getValue().isJsonObject() || !entry.getValue().getAsJsonObject().has("better_combat")) continue;
            // Item ids are not normalized, so they must equal the registry key string that resolve
            // builds from the stack.
            rules.put(normalize ? ItemAnimationBindings.normalize(entry.getKey()) : entry.getKey(),
                    parse(entry.getValue().getAsJsonObject().get("better_combat"), scope + "." + entry.getKey() + ".better_combat"));
        }
        return rules;
    }

    /** Parses a rule only to validate it; throws on invalid input. */
    static void validate(JsonElement json, String path) { parse(json, path); }

    /**
     * Returns true as soon as any enabled rule in any layer has an attack whose clip resolves on
     * either side; disabled rules and null combo slots are ignored.
     */
    public boolean hasPlayableAnimations(Map<String, AnimationLibrary.Clip> clips) {
        List<Rule> rules = new ArrayList<>(groups.values());
        rules.addAll(items.values());
        if (defaults != null) rules.add(defaults);
        for (Rule rule : rules) {
            if (!rule.enabled()) continue;
            List<Attack> candidates = new ArrayList<>(rule.attacks());
            candidates.addAll(rule.animations().values());
            for (Attack attack : candidates) {
                // Both sides are tried because sided prefers a "_left" or "_right" clip and only
                // falls back to the plain name.
                if (attack != null && (resolve(attack, clips, false) != null || resolve(attack, clips, true) != null)) return true;
            }
        }
        return false;
    }

    /** Resolves attacks first by exact item id, then by broad group, then default. */
    public Resolved resolve(ItemStack stack, String animation, int combo, boolean left, Map<String, AnimationLibrary.Clip> clips) {
        return resolve(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString(), ItemAnimationBindings.groupFor(stack), animation, combo, left, clips);
    }

    Resolved resolve(String itemId, String group, String animation, int combo, boolean left, Map<String, AnimationLibrary.Clip> clips) {
        // Item rule first, then group, then default; a layer with no rule is null and skipped.
        Rule[] layers = { items.get(itemId), groups.get(ItemAnimationBindings.normalize(group)), defaults };
        for (Rule rule : layers) {
            if (rule == null) continue;
            // A disabled rule ends the search with null instead of falling through, so disabling
            // one item also hides its group and default rules.
            if (!rule.enabled()) return null;
            Attack attack = rule.animations().get(animation);
            // An explicit animation id takes priority; otherwise combo is 1-based, so combo 2
            // picks attacks[1], while 0, negative values or a combo past the list end leave attack
            // null and the next layer is tried.
            if (attack == null && combo > 0 && combo <= rule.attacks().size()) attack = rule.attacks().get(combo - 1);
            // Once a layer supplies an attack its result is final, even when that result is null
            // because the clip is missing.
            if (attack != null) return resolve(attack, clips, left);
        }
        return null;
    }

    private static Resolved resolve(Attack attack, Map<String, AnimationLibrary.Clip> clips, boolean left) {
        AnimationLibrary.Clip primary = sided(clips, attack.clip(), left);
        // A missing or zero-length primary clip makes the whole attack unplayable.
        if (primary == null || primary.length() <= 0f) return null;
        // NaN marks an impact_time that was not set, and it defaults to half the clip, so a clip
        // of length 1.2 gets an impact of 0.6.
        float impact = Float.isNaN(attack.impactTime()) ? primary.length() * 0.5f : attack.impactTime();
        // Impact must lie strictly inside the clip; parsing only bounds it from below, so
        // impact_time 1.5 on a 1.2-long clip is rejected here.
        if (impact <= 0f || impact >= primary.length()) return null;
        // The primary tracks are copied so that override overlays replace bones in this copy and
        // not in the library clip.
        Map<String, AnimationLibrary.BoneTrack> tracks = new HashMap<>(primary.bones());
        List<AnimationLibrary.ResolvedOverlay> overlays = new ArrayList<>();
        for (Overlay overlay : attack.overlays()) {
            AnimationLibrary.Clip clip = sided(clips, overlay.clip(), left);
            // One missing overlay clip invalidates the whole attack.
            if (clip == null) return null;
            Map<String, AnimationLibrary.BoneTrack> selected = new HashMap<>();
            for (var track : clip.bones().entrySet()) {
                // A non-empty bones list limits the overlay to those bones; an empty list takes
                // every bone.
                if (!overlay.bones().isEmpty() && !overlay.bones().contains(track.getKey())) continue;
                // Bones ending in "_item" are taken only when named in bones, so an empty list
                // never touches item bones.
                if (!track.getKey().endsWith("_item") || overlay.bones().contains(track.getKey())) selected.put(track.getKey(), track.getValue());
            }
            // Additive overlays stay separate and carry the bones they affect; every other mode
            // copies its tracks into the primary clip, replacing tracks with the same name.
            if (overlay.mode() == ItemAnimationBindings.OverlayMode.ADDITIVE) {
                List<String> bones = new ArrayList<>(selected.keySet());
                // A waist track also counts as affecting body, head and both arms, the same rule
                // BetterCombatAttackPlayer.owns uses.
                if (selected.containsKey("waist")) bones.addAll(List.of("body", "head", "left_arm", "right_arm"));
                overlays.add(new AnimationLibrary.ResolvedOverlay(new AnimationLibrary.Clip(clip.name(), clip.length(), false, Map.copyOf(selected)), overlay.mode(), List.copyOf(bones)));
            } else tracks.putAll(selected);
        }
        // Transition and retain come from the attack, which already took the rule's values as
        // defaults during parsing.
        return new Resolved(new AnimationLibrary.Clip(primary.name(), primary.length(), false, Map.copyOf(tracks)), impact, attack.transition(), attack.retain(), List.copyOf(overlays));
    }

    private static AnimationLibrary.Clip sided(Map<String, AnimationLibrary.Clip> clips, String name, boolean left) {
        // A side-specific clip such as name + "_left" wins, otherwise the plain name; null when
        // neither is loaded.
        return clips.getOrDefault(name + (left ? "_left" : "_right"), clips.get(name));
    }

    private static Rule parse(JsonElement value, String path) {
        JsonObject object = object(value, path);
        // Any key outside this set throws, naming the offending path.
        keys(object, Set.of("enabled", "attacks", "animations", "transition_seconds", "locomotion_retain"), path);
        boolean enabled = true;
        if (object.has("enabled")) {
            JsonElement e = object.get("enabled");
            if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isBoolean()) throw error(path + ".enabled", "esperado true/false");
            enabled = e.getAsBoolean();
        }
        // The rule-level transition (default 0.08) and retain (default 0) become the defaults for
        // every attack in the rule.
        float transition = number(object, "transition_seconds", 0.08f, 0f, 1f, path);
        float retain = number(object, "locomotion_retain", 0f, 0f, 1f, path);
        List<Attack> attacks = new ArrayList<>();
        if (object.has("attacks")) {
            if (!object.get("attacks").isJsonArray()) throw error(path + ".attacks", "esperada uma lista na ordem do combo do Better Combat");
            // JSON null elements are kept as null slots so list positions still match combo order;
            // the path index is the list size before adding, which is that element's position.
            for (JsonElement e : object.getAsJsonArray("attacks")) attacks.add(e.isJsonNull() ? null : attack(e, transition, retain, path + ".attacks[" + attacks.size() + "]"));
        }
        Map<String, Attack> animations = new HashMap<>();
        if (object.has("animations")) {
            for (var e : object(object.get("animations"), path + ".animations").entrySet()) {
                // Animation keys must contain a colon and parse as an Identifier, so only
                // namespaced ids are accepted.
                if (!e.getKey().contains(":") || Identifier.tryParse(e.getKey()) == null) throw error(path + ".animations", "ID de animação inválido: " + e.getKey());
                animations.put(e.getKey(), attack(e.getValue(), transition, retain, path + ".animations." + e.getKey()));
            }
        }
        // unmodifiableList is used here because the list may hold nulls, which List.copyOf
        // rejects.
        return new Rule(enabled, Collections.unmodifiableList(attacks), Map.copyOf(animations));
    }

    private static Attack attack(JsonElement value, float defaultTransition, float defaultRetain, String path) {
        // A bare string is shorthand for a clip name with no set impact time, the rule's defaults
        // and no overlays.
        if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) return new Attack(string(value, path), Float.NaN, defaultTransition, defaultRetain, List.of());
        JsonObject object = object(value, path);
        keys(object, Set.of("clip", "impact_time", "transition_seconds", "locomotion_retain", "overlays"), path);
        List<Overlay> overlays = new ArrayList<>();
        if (object.has("overlays")) {
            if (!object.get("overlays").isJsonArray()) throw error(path + ".overlays", "esperada uma lista");
            for (JsonElement raw : object.getAsJsonArray("overlays")) {
                JsonObject overlay = object(raw, path + ".overlays[]");
                keys(overlay, Set.of("clip", "mode", "bones"), path + ".overlays[]");
                ItemAnimationBindings.OverlayMode mode;
                // mode is case-insensitive and defaults to ADDITIVE when absent.
                try { mode = ItemAnimationBindings.OverlayMode.valueOf(overlay.has("mode") ? string(overlay.get("mode"), path + ".overlays[].mode").toUpperCase(Locale.ROOT) : "ADDITIVE"); }
                catch (IllegalArgumentException exception) { throw error(path, "mode: additive, override ou exclusive"); }
                List<String> bones = new ArrayList<>();
                if (overlay.has("bones")) {
                    if (!overlay.get("bones").isJsonArray()) throw error(path, "bones deve ser uma lista");
                    for (JsonElement b : overlay.getAsJsonArray("bones")) bones.add(string(b, path + ".bones[]"));
                }
                // A missing clip reaches string as null and throws there.
                overlays.add(new Overlay(string(overlay.get("clip"), path + ".overlays[].clip"), mode, List.copyOf(bones)));
            }
        }
        // impact_time has a tiny positive minimum, so zero cannot come from JSON; when absent it
        // stays NaN until resolve supplies half the clip length.
        return new Attack(string(object.get("clip"), path + ".clip"), number(object, "impact_time", Float.NaN, 0.000001f, Float.MAX_VALUE, path),
                number(object, "transition_seconds", defaultTransition, 0f, 1f, path), number(object, "locomotion_retain", defaultRetain, 0f, 1f, path), List.copyOf(overlays));
    }

    /**
     * An absent key returns the default unchecked; a present key must be a finite number within
     * min..max inclusive.
     */
    private static float number(JsonObject object, String key, float defaultValue, float min, float max, String path) {
        if (!object.has(key)) return defaultValue;
        JsonElement value = object.get(key);
        if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber()) throw error(path + "." + key, "esperado número");
        float number = value.getAsFloat();
        if (!Float.isFinite(number) || number < min || number > max) throw error(path + "." + key, "número fora do intervalo " + min + ".." + max);
        return number;
    }

    private static JsonObject object(JsonElement value, String path) {
        if (value == null || !value.isJsonObject()) throw error(path, "esperado objeto");
        return value.getAsJsonObject();
    }

    private static String string(JsonElement value, String path) {
        // Rejects null, non-string and blank values with one message.
        if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isString() || value.getAsString().isBlank()) throw error(path, "esperado nome não vazio");
        return value.getAsString();
    }

    private static void keys(JsonObject object, Set<String> allowed, String path) {
        for (String key : object.keySet()) if (!allowed.contains(key)) throw error(path + "." + key, "campo desconhecido; timing/retrigger pertence ao Better Combat");
    }

    /**
     * Only builds the exception; callers throw it themselves.
     */
    private static IllegalArgumentException error(String path, String message) { return new IllegalArgumentException("Compat " + path + ": " + message); }
    private record Rule(boolean enabled, List<Attack> attacks, Map<String, Attack> animations) {}
    private record Attack(String clip, float impactTime, float transition, float retain, List<Overlay> overlays) {}
    private record Overlay(String clip, ItemAnimationBindings.OverlayMode mode, List<String> bones) {}
    /**
     * clip holds the primary tracks with override and exclusive overlays merged in, impactTime is
     * in clip time, and overlays lists only the additive layers.
     */
    public record Resolved(AnimationLibrary.Clip clip, float impactTime, float transitionSeconds, float locomotionRetain, List<AnimationLibrary.ResolvedOverlay> overlays) {}
}
