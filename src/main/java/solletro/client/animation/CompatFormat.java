/*
 * Converts a compat animation pack written in format version 2 into the flat JSON layout the rest
 * of the loader reads. Packs without format_version pass through untouched. normalize checks each
 * section against a key whitelist. It turns each item, item group and the empty hand into a
 * customAnimation array through item, animations and emit. emit can call itself to produce derived
 * entries such as numbered attack variants, one-handed phases and climb directions. A final pass
 * renames every clip key to name. Every validation failure is an IllegalArgumentException whose
 * message carries the dotted path of the bad field.
 */
package solletro.client.animation;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

final class CompatFormat {
    /**
     * Action keys that become sequence phases, typed as sequence_<key>, but only when declared
     * under an item that has a sequence block.
     */
    private static final Set<String> PHASES = Set.of("equip", "idle", "charge", "hold", "release", "slam", "attack", "use", "cast", "fishing", "reel");
    private static final Set<String> BEHAVIORS = Set.of("mace", "bow", "trident", "flint", "shears", "fishing", "bucket", "throwable");
    /**
     * The only keys allowed in sequence.defaults; phase descriptors may also set them directly,
     * and they are merged underneath each phase.
     */
    private static final Set<String> PHASE_SETTINGS = Set.of("transition_seconds", "locomotion_retain", "locomotion_influence", "retrigger_progress", "moving_legs_influence", "legs_locomotion_retain", "base_pose_retain", "over_idle");
    private CompatFormat() {}

    /**
     * Returns a new tree for version 2 input; the input object itself is only read, and most
     * copied values are deep copies.
     */
    static JsonObject normalize(JsonObject source) {
        // Legacy packs are returned as-is, but mixing version 2 sections into them is rejected, so
        // a missing format_version cannot silently skip conversion.
        if (!source.has("format_version")) {
            for (String section : new String[]{"defaults", "item_groups", "items", "empty_hand", "cameras", "emotes"}) {
                if (source.has(section)) throw error(section, "o formato novo precisa de format_version: 2");
            }
            return source;
        }
        // getAsString accepts both the string "2" and the number 2; a value such as 2.0 reads as
        // "2.0" and is rejected.
        if (!source.get("format_version").isJsonPrimitive() || !source.get("format_version").getAsString().equals("2")) {
            throw error("format_version", "versão suportada: 2 (ou omita para packs antigos)");
        }
        keys(source, Set.of("$schema", "format_version", "defaults", "item_groups", "items", "empty_hand", "variables", "cameras", "emotes"), "compat");
        JsonObject root = new JsonObject();
        if (source.has("variables")) root.add("variables", source.get("variables").deepCopy());
        JsonObject defaults = objectOrEmpty(source, "defaults", "defaults");
        keys(defaults, Set.of("animations", "static_when_using", "better_combat"), "defaults");
        copyBetterCombat(defaults, root, "defaults.better_combat");
        if (defaults.has("static_when_using")) root.add("static_when_using", defaults.get("static_when_using"));
        // Top-level default animations never run in sequence mode, so phase keys like attack keep
        // their plain type here.
        JsonArray defaultAnimations = animations(defaults.get("animations"), new JsonObject(), false, "defaults.animations");
        JsonObject cameras = objectOrEmpty(source, "cameras", "cameras");
        keys(cameras, Set.of("proximity", "aiming"), "cameras");
        // Each camera entry becomes one more default animation whose type is picked by its key;
        // only "aiming" or "proximity" can reach this loop after the keys check.
        for (var entry : cameras.entrySet()) {
            JsonObject camera = object(entry.getValue(), "cameras." + entry.getKey()).deepCopy();
            camera.addProperty("type", entry.getKey().equals("aiming") ? "bow_and_crossbow_camera_fix" : "proximity_camera");
            defaultAnimations.add(camera);
        }
        if (source.has("emotes")) {
            JsonObject emotes = object(source.get("emotes"), "emotes").deepCopy();
            emotes.addProperty("type", "emotes");
            defaultAnimations.add(emotes);
        }
        root.add("default_animations", defaultAnimations);
        // The empty hand goes through the same item conversion but may not declare a sequence.
        if (source.has("empty_hand")) root.add("emptyHand", item(source.get("empty_hand"), "empty_hand", false));

        // item_groups is emitted under "item" and items under "itemSpecific", each keyed exactly
        // as declared.
        for (String section : new String[]{"item_groups", "items"}) {
            JsonObject generated = new JsonObject();
            JsonObject declared = objectOrEmpty(source, section, section);
            for (var entry : declared.entrySet()) generated.add(entry.getKey(), item(entry.getValue(), section + "." + entry.getKey(), true));
            root.add(section.equals("items") ? "itemSpecific" : "item", generated);
        }
        // Runs last so that clip keys inside passthrough copies (cameras, emotes, variables,
        // greeting variants, overlays) also become name; better_combat subtrees are skipped and
        // keep their own field names.
        legacyClipNames(root);
        return root;
    }

    /**
     * Walks arrays and objects recursively, renaming clip to name in place; primitives end the
     * recursion.
     */
    private static void legacyClipNames(JsonElement element) {
        if (element.isJsonArray()) {
            for (JsonElement child : element.getAsJsonArray()) legacyClipNames(child);
            return;
        }
        if (!element.isJsonObject()) return;
        JsonObject object = element.getAsJsonObject();
        if (object.has("clip")) object.add("name", object.remove("clip"));
        for (var entry : object.entrySet()) {
            if (!entry.getKey().equals("better_combat")) legacyClipNames(entry.getValue());
        }
    }

    /**
     * Builds one item entry: copied settings, plus a customAnimation array with the optional
     * item_sequence entry first, then every action entry.
     */
    private static JsonObject item(JsonElement value, String path, boolean allowSequence) {
        JsonObject source = object(value, path);
        keys(source, Set.of("static_when_using", "camera", "sequence", "animations", "better_combat"), path);
        JsonObject result = new JsonObject();
        copyBetterCombat(source, result, path + ".better_combat");
        for (String field : new String[]{"static_when_using", "camera"}) {
            if (source.has(field)) result.add(field, source.get(field).deepCopy());
        }
        JsonObject sequence = objectOrEmpty(source, "sequence", path + ".sequence");
        boolean hasSequence = source.has("sequence");
        // A non-object sequence has already failed in objectOrEmpty, so this only rejects a
        // well-formed sequence where allowSequence is false.
        if (hasSequence && !allowSequence) throw error(path, "sequence só pode ser usado em itens");
        keys(sequence, Set.of("behavior", "defaults", "charge_ticks", "minimum_charge_ticks", "charge_height", "smash_distance", "legs_locomotion_retain"), path + ".sequence");
        JsonObject sequenceDefaults = objectOrEmpty(sequence, "defaults", path + ".sequence.defaults");
        keys(sequenceDefaults, PHASE_SETTINGS, path + ".sequence.defaults");
        JsonArray generated = new JsonArray();
        if (hasSequence) {
            String behavior = string(sequence.get("behavior"), path + ".sequence.behavior");
            if (!BEHAVIORS.contains(behavior)) throw error(path + ".sequence.behavior", "comportamento desconhecido: " + behavior);
            // Sequence fields override the shared defaults; e.g. defaults {transition_seconds:
            // 0.1} and sequence {behavior: "mace", charge_ticks: 20} give {transition_seconds:
            // 0.1, behavior: "mace", charge_ticks: 20}.
            JsonObject sequenceEntry = merge(sequenceDefaults, sequence);
            sequenceEntry.remove("defaults");
            // Called only to validate the value; the parse result is discarded and the raw JSON
            // stays on the entry.
            if (sequenceDefaults.has("base_pose_retain")) BasePoseRetention.parse(sequenceDefaults.get("base_pose_retain"), path + ".sequence.defaults.base_pose_retain");
            sequenceEntry.addProperty("type", "item_sequence");
            generated.add(sequenceEntry);
        }
        // Phase actions receive sequenceDefaults only when a sequence exists; without one the
        // defaults object is empty and sequenceMode is false.
        generated.addAll(animations(source.get("animations"), sequenceDefaults, hasSequence, path + ".animations"));
        result.add("customAnimation", generated);
        return result;
    }

    /**
     * Turns an object of action-name keys into typed entries; a missing value yields an empty
     * array rather than an error.
     */
    private static JsonArray animations(JsonElement value, JsonObject sequenceDefaults, boolean sequenceMode, String path) {
        JsonArray result = new JsonArray();
        if (value == null) return result;
        JsonObject source = object(value, path);
        for (var entry : source.entrySet()) {
            String key = entry.getKey();
            if (key.equals("useItem") || key.equals("useitem")) key = "use_item";
            String actionPath = path + "." + key;
            // Keys must be lowercase identifiers; e.g. "Attack" or "sequence_idle" fail here,
            // because the sequence_ prefix is added by the code.
            if (!key.matches("[a-z][a-z0-9_]*") || key.startsWith("sequence_") || key.equals("item_sequence")) throw error(actionPath, "use o nome da ação, sem sequence_ ou type");
            // In sequence mode numbered attacks and one-handed copies are generated by emit, so
            // declaring them by hand is rejected.
            if (sequenceMode && (key.matches("attack_\\d+.*") || key.endsWith("_one_handed"))) {
                throw error(actionPath, "mantenha variants e one_handed dentro da ação");
            }
            // Outside sequence mode even "attack" stays a plain attack type.
            boolean phase = sequenceMode && PHASES.contains(key);
            String type = phase ? "sequence_" + key : key;
            if (entry.getValue().isJsonArray()) {
                // Array values are allowed only for these three keys; each alternative becomes its
                // own entry with no defaults and no phase handling.
                if (!Set.of("biome", "passenger_state", "sitting_state").contains(key)) throw error(actionPath, "use um objeto com variants para variações");
                for (JsonElement alternative : entry.getValue().getAsJsonArray()) emit(result, type, alternative, new JsonObject(), false, actionPath);
            } else {
                emit(result, type, entry.getValue(), phase ? sequenceDefaults : new JsonObject(), phase, actionPath);
            }
        }
        return result;
    }

    /**
     * Appends one action entry to result; derived entries (variants, one-handed, climb directions)
     * are appended by recursive calls before the entry itself, since result.add runs last.
     */
    private static void emit(JsonArray result, String type, JsonElement value, JsonObject defaults, boolean phase, String path) {
        JsonObject source = descriptor(value, path);
        if (type.equals("turn_in_place")) {
            // left_overlay/right_overlay are accepted as aliases of left_add/right_add.
            if (source.has("left_overlay") && !source.has("left_add")) source.add("left_add", source.get("left_overlay"));
            if (source.has("right_overlay") && !source.has("right_add")) source.add("right_add", source.get("right_overlay"));
            source.remove("left_overlay");
            source.remove("right_overlay");
            keys(source, Set.of("enabled", "mode", "clip", "reference_degrees", "double_turn_degrees", "minimum_turn_degrees", "turn_delay_seconds", "look_idle_seconds", "fade_out_seconds", "left", "right", "left_add", "right_add"), path);
            if (source.has("mode") && (!source.get("mode").isJsonPrimitive() || !source.getAsJsonPrimitive("mode").isString() || !Set.of("scaled", "steps", "camera", "dynamic", "procedural").contains(source.get("mode").getAsString()))) throw error(path + ".mode", "use dynamic, camera, scaled ou steps");
            // getAsString is reached here only after the check above proved mode is a string from
            // the allowed set.
            boolean scaled = source.has("mode") && source.get("mode").getAsString().equals("scaled");
            // Modes are exclusive: scaled takes a single clip, while every other mode takes
            // left/right clips and rejects clip.
            if (scaled && (source.has("left") || source.has("right") || source.has("left_add") || source.has("right_add"))) throw error(path, "scaled usa um clip; left e right pertencem ao modo steps");
            if (!scaled && source.has("clip")) throw error(path + ".clip", "declare mode: scaled para usar um único clip");
            if (source.has("enabled") && (!source.get("enabled").isJsonPrimitive() || !source.getAsJsonPrimitive("enabled").isBoolean())) throw error(path + ".enabled", "use true/false");
            if (source.has("left") != source.has("right")) throw error(path, "declare left e right juntos");
            for (String field : new String[]{"left", "right", "left_add", "right_add", "clip"}) {
                if (source.has(field) && (!source.get(field).isJsonPrimitive() || !source.getAsJsonPrimitive(field).isString() || source.get(field).getAsString().isBlank())) throw error(path + "." + field, "use o nome de um clip");
            }
            if (source.has("reference_degrees") && (!source.get("reference_degrees").isJsonPrimitive() || !source.getAsJsonPrimitive("reference_degrees").isNumber() || !Float.isFinite(source.get("reference_degrees").getAsFloat()) || source.get("reference_degrees").getAsFloat() <= 0)) throw error(path + ".reference_degrees", "use um número positivo");
            if (source.has("double_turn_degrees") && (!source.get("double_turn_degrees").isJsonPrimitive() || !source.getAsJsonPrimitive("double_turn_degrees").isNumber() || !Float.isFinite(source.get("double_turn_degrees").getAsFloat()) || source.get("double_turn_degrees").getAsFloat() < 30 || source.get("double_turn_degrees").getAsFloat() > 180)) throw error(path + ".double_turn_degrees", "use graus entre 30 e 180");
            if (source.has("turn_delay_seconds") && (!source.get("turn_delay_seconds").isJsonPrimitive() || !source.getAsJsonPrimitive("turn_delay_seconds").isNumber() || !Float.isFinite(source.get("turn_delay_seconds").getAsFloat()) || source.get("turn_delay_seconds").getAsFloat() < 0 || source.get("turn_delay_seconds").getAsFloat() > 0.3f)) throw error(path + ".turn_delay_seconds", "use segundos entre 0 e 0.3");
        }
        // Phase descriptors get a strict whitelist; non-phase actions are only checked for the
        // banned keys below.
        if (phase) {
            Set<String> allowed = new HashSet<>(PHASE_SETTINGS);
            allowed.addAll(Set.of("clip", "variants", "one_handed", "hold_last_frame", "overlays", "one_handed_overlays"));
            keys(source, allowed, path);
        }
        // type, name and start_at_end are generated fields, so input must use the action key, clip
        // and hold_last_frame instead.
        if (source.has("type") || source.has("name") || source.has("start_at_end")) throw error(path, "use a chave da ação, clip e hold_last_frame no formato 2");
        for (String key : source.keySet()) if (key.matches("var_\\d+")) throw error(path, "use variants em vez de var_N");
        // defaults is sequenceDefaults for phases and empty otherwise, so only phases inherit
        // sequence-wide settings.
        JsonObject item = merge(defaults, source);
        if (item.has("base_pose_retain")) {
            // For phases base_pose_retain may come from sequence.defaults through the merge; other
            // actions accept it only for these four types.
            if (!phase && !Set.of("attack", "mining", "pose", "use_item").contains(type)) {
                throw error(path + ".base_pose_retain", "disponível em attack, mining, pose, use_item e fases de sequence");
            }
            BasePoseRetention.parse(item.get("base_pose_retain"), path + ".base_pose_retain");
        }
        item.addProperty("type", type);
        if (item.has("clip")) item.add("name", item.remove("clip"));
        // Validates the renamed clip but reports the error under .clip, the key the pack author
        // wrote.
        if (item.has("name")) string(item.get("name"), path + ".clip");
        if (item.has("hold_last_frame")) {
            JsonElement hold = item.remove("hold_last_frame");
            // hold_last_frame is phase-only and boolean; true is stored as start_at_end 1, false
            // as 0.
            if (!phase || !hold.isJsonPrimitive() || !hold.getAsJsonPrimitive().isBoolean()) throw error(path + ".hold_last_frame", "use true/false em uma fase de sequence");
            item.addProperty("start_at_end", hold.getAsBoolean() ? 1 : 0);
        }
        // variants is removed before use, so the final entry never carries the raw list except for
        // the two passthrough types below.
        JsonElement variantsValue = item.remove("variants");
        if (variantsValue != null) {
            if (item.has("name")) throw error(path, "escolha clip ou variants");
            if (!variantsValue.isJsonArray() || variantsValue.getAsJsonArray().isEmpty()) throw error(path + ".variants", "informe uma lista não vazia");
            // greeting and idle_events keep their variants list verbatim; clip keys inside are
            // renamed later by legacyClipNames.
            if (type.equals("greeting") || type.equals("idle_events")) {
                item.add("variants", variantsValue.deepCopy());
            } else {
                // Other types store variant clips as var_1, var_2, … numbered from 1, while error
                // paths use the 0-based index.
                int number = 0;
                for (JsonElement variantValue : variantsValue.getAsJsonArray()) {
                    number++;
                    String variantPath = path + ".variants[" + (number - 1) + "]";
                    JsonObject variant = descriptor(variantValue, variantPath);
                    String clip = string(variant.get("clip"), variantPath + ".clip");
                    item.addProperty("var_" + number, clip);
                    if (phase) {
                        // Per-variant phases exist only for attack; each variant becomes a
                        // sequence_attack_N entry built from the action's own fields overridden by
                        // the variant's.
                        if (!type.equals("sequence_attack")) throw error(path, "variants de sequência pertence à ação attack");
                        JsonObject variantItem = source.deepCopy();
                        variantItem.remove("variants");
                        emit(result, type + "_" + number, merge(variantItem, variant), defaults, true, variantPath);
                    } else if (variant.size() != 1) {
                        // Outside sequences a variant may hold only its clip, so a descriptor with
                        // extra keys is refused.
                        throw error(variantPath, "ajustes por variação exigem sequence; use os ajustes na ação");
                    }
                }
            }
        } else if (type.equals("sequence_attack") && item.has("name")) {
            // A single-clip sequence attack is treated as one variant: it emits sequence_attack_1
            // and sets var_1. The recursion stops because "sequence_attack_1" no longer equals
            // "sequence_attack".
            emit(result, type + "_1", source, defaults, true, path);
            item.add("var_1", item.get("name"));
        }
        // climbing's up clip also becomes the main clip when none is given; up and down each emit
        // a separate plain entry.
        if (type.equals("climbing")) {
            if (item.has("up")) {
                if (!item.has("name")) item.addProperty("name", string(descriptor(item.get("up"), path + ".up").get("clip"), path + ".up.clip"));
                emit(result, "climb_up", item.remove("up"), new JsonObject(), false, path + ".up");
            }
            if (item.has("down")) emit(result, "climb_down", item.remove("down"), new JsonObject(), false, path + ".down");
        }
        JsonElement oneHandedValue = item.get("one_handed");
        // Object form: one_handed is replaced by its clip name, and a <type>_one_handed phase is
        // emitted from the action fields overridden by the object's fields.
        if (oneHandedValue != null && oneHandedValue.isJsonObject()) {
            if (!phase) throw error(path + ".one_handed", "fora de sequence, informe apenas o nome do clip");
            JsonObject oneHanded = descriptor(oneHandedValue, path + ".one_handed");
            item.addProperty("one_handed", string(oneHanded.get("clip"), path + ".one_handed.clip"));
            JsonObject oneHandedItem = source.deepCopy();
            oneHandedItem.remove("one_handed");
            oneHandedItem.remove("variants");
            emit(result, type + "_one_handed", merge(oneHandedItem, oneHanded), defaults, true, path + ".one_handed");
        } else if (phase && oneHandedValue != null) {
            String oneHandedClip = string(oneHandedValue, path + ".one_handed");
            JsonObject oneHandedItem = source.deepCopy();
            oneHandedItem.remove("one_handed");
            oneHandedItem.remove("variants");
            oneHandedItem.addProperty("clip", oneHandedClip);
            emit(result, type + "_one_handed", oneHandedItem, defaults, true, path + ".one_handed");
        }
        // Overlay lists must be arrays of objects; their clip keys are renamed in place on the
        // merged entry.
        for (String field : new String[]{"overlays", "one_handed_overlays"}) {
            if (!item.has(field)) continue;
            if (!item.get(field).isJsonArray()) throw error(path + "." + field, "esperada uma lista");
            for (JsonElement overlayValue : item.getAsJsonArray(field)) {
                JsonObject overlay = object(overlayValue, path + "." + field + "[]");
                if (overlay.has("clip")) overlay.add("name", overlay.remove("clip"));
            }
        }
        result.add(item);
    }

    /**
     * Accepts either a bare clip name, giving {clip: name}, or an object; objects are deep-copied
     * so edits in emit never change the input tree.
     */
    private static JsonObject descriptor(JsonElement value, String path) {
        if (value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
            JsonObject result = new JsonObject();
            result.addProperty("clip", string(value, path));
            return result;
        }
        return object(value, path).deepCopy();
    }

    /**
     * Validates better_combat before copying it, so an invalid block fails conversion instead of
     * being passed through.
     */
    private static void copyBetterCombat(JsonObject source, JsonObject target, String path) {
        if (!source.has("better_combat")) return;
        BetterCombatAnimations.validate(source.get("better_combat"), path);
        target.add("better_combat", source.get("better_combat").deepCopy());
    }

    /**
     * Shallow override of defaults by item; the only exception is base_pose_retain, which merges
     * key by key when both sides are objects.
     */
    private static JsonObject merge(JsonObject defaults, JsonObject item) {
        JsonObject result = defaults.deepCopy();
        // Example: defaults {base_pose_retain: {a: 1, b: 2}} and item {base_pose_retain: {a: 3}}
        // give {base_pose_retain: {a: 3, b: 2}}; any other key, or a non-object on either side, is
        // replaced whole.
        for (var entry : item.entrySet()) if (!entry.getKey().equals("base_pose_retain") || !entry.getValue().isJsonObject() || !result.has(entry.getKey()) || !result.get(entry.getKey()).isJsonObject()) result.add(entry.getKey(), entry.getValue().deepCopy()); else result.add(entry.getKey(), merge(result.getAsJsonObject(entry.getKey()), entry.getValue().getAsJsonObject()));
        return result;
    }

    private static JsonObject objectOrEmpty(JsonObject parent, String field, String path) {
        return parent.has(field) ? object(parent.get(field), path) : new JsonObject();
    }

    /**
     * Null (a missing field) and non-object values both fail with the same message.
     */
    private static JsonObject object(JsonElement value, String path) {
        if (value == null || !value.isJsonObject()) throw error(path, "esperado um objeto");
        return value.getAsJsonObject();
    }

    /**
     * Requires a non-blank JSON string; numbers and booleans are rejected even though Gson could
     * read them as strings.
     */
    private static String string(JsonElement value, String path) {
        if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isString() || value.getAsString().isBlank()) {
            throw error(path, "esperado um nome não vazio");
        }
        return value.getAsString();
    }

    /**
     * Fails on the first key not in allowed, naming it in the path.
     */
    private static void keys(JsonObject object, Set<String> allowed, String path) {
        for (String key : object.keySet()) {
            if (!allowed.contains(key)) throw error(path + "." + key, "campo desconhecido");
        }
    }

    /**
     * Returns rather than throws, so callers write throw error(...) and the compiler sees the
     * branch ends.
     */
    private static IllegalArgumentException error(String path, String message) {
        return new IllegalArgumentException("Compat " + path + ": " + message);
    }
}
