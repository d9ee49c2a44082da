/*
 * Builds the fishing rod rigs and uses them to split a rod's baked quads into still and moving
 * sets. reload clears every cache and then reads each definition JSON under DEFINITIONS for
 * swinging and hidden bone names. For each listed fishing rod item it walks the item JSON for
 * model references, follows each model's parent chain to its elements, and hands them to
 * RodRig.of. match and tip are then called with baked quads and cache their answers by the
 * identity of the model's first quad, which stays valid until the next reload clears it.
 */
package solletro.client.render;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.resources.model.cuboid.ItemTransform;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.Item;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Precomputes the {@link RodRig}s of each fishing rod item so the
 * third-person rod model can swing with the cast. Built on resource reload.
 */
public final class RodRigs {
    private static final Logger LOGGER = LoggerFactory.getLogger(RodRigs.class);

    /** Where the bone definitions are read from. */
    private static final String DEFINITIONS = "punchy/model_parts_items/definitions";
    /** The tip used for flat sprite rods and when no far end is found. */
    private static final Vector3fc SPRITE_TIP = new Vector3f(0.875F, 0.90625F, 0.5F);
    /** How far short of the farthest reach a corner still counts as the far end. */
    private static final float END_DEPTH = 2.0F / 64.0F;
    /**
     * Assigned once, at the end of reload, so until then match keeps using the previous map.
     */
    private static Map<Item, List<RodRig>> rigs = Map.of();
    /** Cached matches, keyed by the model's first quad. */
    private static final Map<BakedQuad, Match> MATCHES = new IdentityHashMap<>();
    /**
     * Far ends are cached separately per hand because the hand transform is mirrored for the left
     * hand, which changes which corners lie farthest.
     */
    private static final Map<BakedQuad, Vector3fc> RIGHT_TIPS = new IdentityHashMap<>();
    private static final Map<BakedQuad, Vector3fc> LEFT_TIPS = new IdentityHashMap<>();

    private RodRigs() {
    }

    /**
     * The rig found for an item model, its quads split into those that stay
     * still and those of the rig's parts, and the model's quad count.
     */
    public record Match(RodRig rig, List<BakedQuad> still, List<BakedQuad> hanging, int size) {
    }

    /** Clears the caches and rebuilds the rigs from the definitions. */
    public static void reload(ResourceManager manager) {
        FishingRodLines.clear();
        MATCHES.clear();
        RIGHT_TIPS.clear();
        LEFT_TIPS.clear();

        Map<Item, List<RodRig>> collected = new HashMap<>();
        // Only paths ending in .json are read; definitions that fail to read or are not objects
        // are skipped.
        for (Map.Entry<Identifier, Resource> entry : manager.listResources(DEFINITIONS, identifier -> identifier.getPath().endsWith(".json")).entrySet()) {
            JsonObject definition = read(entry.getValue());
            if (definition == null) {
                continue;
            }

            Set<String> swinging = swingingBones(definition);
            Set<String> hidden = strings(definition.get("hide_bones_while_cast"));
            // A definition that names neither kind of bone can produce no rig, so it is skipped
            // before its items are resolved.
            if (swinging.isEmpty() && hidden.isEmpty()) {
                continue;
            }

            // items may be a single string or an array. Targets that fail to parse or do not name
            // a FishingRodItem are skipped.
            for (String target : strings(definition.get("items"))) {
                Identifier itemId = Identifier.tryParse(target);
                Item item = itemId == null ? null : BuiltInRegistries.ITEM.getValue(itemId);
                if (!(item instanceof FishingRodItem)) {
                    continue;
                }

                // One item can gain several rigs, one for each model that has named elements, kept
                // in the order found; match tries them in that order.
                for (Identifier modelId : itemModels(manager, itemId)) {
                    RodRig rig = readRig(modelId, elements(manager, modelId), swinging, hidden);
                    if (rig != null) {
                        collected.computeIfAbsent(item, rod -> new ArrayList<>()).add(rig);
                    }
                }
            }
        }

        rigs = collected;
        if (!collected.isEmpty()) {
            LOGGER.info("Fishing rods with a hanging line to swing in third person: {}", collected.keySet());
        }
    }

    /**
     * null elements means no model in the parent chain had any. A RuntimeException from malformed
     * geometry is logged, and only that model is skipped, so the reload carries on.
     */
    private static RodRig readRig(Identifier modelId, JsonArray elements, Set<String> swinging, Set<String> hidden) {
        if (elements == null) {
            return null;
        }

        try {
            return RodRig.of(elements, swinging, hidden);
        } catch (RuntimeException e) {
            LOGGER.warn("Ignoring invalid fishing rod geometry in {}", modelId, e);
            return null;
        }
    }

    /**
     * Splits an item's quads by the first of its rigs that fits them, or
     * null when the item has no rig or none fits. Results are cached.
     */
    public static Match match(Item item, List<BakedQuad> quads) {
        List<RodRig> itemRigs = rigs.get(item);
        // Items without rigs, and empty quad lists, get null without touching the cache.
        if (itemRigs == null || quads.isEmpty()) {
            return null;
        }

        BakedQuad first = quads.get(0);
        Match match = MATCHES.get(first);
        // A cached entry is reused only when the quad count also agrees; otherwise every rig is
        // tried again and the entry is replaced.
        if (match == null || match.size() != quads.size()) {
            // A miss is cached too, as a match without a rig.
            match = new Match(null, List.of(), List.of(), quads.size());
            for (RodRig rig : itemRigs) {
                Match attempt = split(rig, quads);
                if (attempt != null) {
                    match = attempt;
                    break;
                }
            }

            MATCHES.put(first, match);
        }

        // A cached miss has a null rig and is reported as null.
        return match.rig() == null ? null : match;
    }

    /**
     * Where the line leaves the rod, in the quads' item space: the matched
     * rig's pivot, or else the model's far end from the hand.
     */
    public static Vector3fc tip(Item item, List<BakedQuad> quads, ItemTransform rightHand, boolean leftHanded) {
        Match match = match(item, quads);
        if (match != null) {
            return match.rig().pivot();
        }

        if (quads.isEmpty()) {
            return SPRITE_TIP;
        }

        // The far end is computed once per first quad and hand, then served from the cache.
        return leftHanded ? LEFT_TIPS.computeIfAbsent(quads.get(0), baked -> farEnd(quads, rightHand, true)) : RIGHT_TIPS.computeIfAbsent(quads.get(0), baked -> farEnd(quads, rightHand, false));
    }

    /**
     * Splits an item model between the quads outside the rig's parts and
     * those on them, or null if a drawn part of the rig has no quad.
     */
    private static Match split(RodRig rig, List<BakedQuad> quads) {
        List<BakedQuad> still = new ArrayList<>();
        List<BakedQuad> hanging = new ArrayList<>();
        // hit records which parts received at least one quad, which the check below relies on.
        boolean[] hit = new boolean[rig.parts()];
        for (BakedQuad quad : quads) {
            int part = rig.partOf(quad.position0(), quad.position1(), quad.position2(), quad.position3());
            if (part < 0) {
                still.add(quad);
            } else {
                hanging.add(quad);
                hit[part] = true;
            }
        }

        for (int i = 0; i < hit.length; i++) {
            // A drawn part with no matching quad means the quads do not fit this rig, so it is
            // rejected; faceless parts are exempt because they yield no quads.
            if (!hit[i] && rig.drawn(i)) {
                return null;
            }
        }

        return new Match(rig, List.copyOf(still), List.copyOf(hanging), quads.size());
    }

    private static Vector3fc farEnd(List<BakedQuad> quads, ItemTransform rightHand, boolean mirrored) {
        // The model counts as a flat sprite only when every corner's z lies inside the narrow
        // band, and then the fixed SPRITE_TIP is used.
        boolean flatSprite = true;
        for (BakedQuad quad : quads) {
            for (int corner = 0; corner < 4; corner++) {
                float z = quad.position(corner).z();
                if (z < 0.46865F || z > 0.53135F) {
                    flatSprite = false;
                }
            }
        }

        if (flatSprite) {
            return SPRITE_TIP;
        }

        // The right-hand display transform, mirrored for the left hand, is applied to a fresh pose
        // so corner distances are measured from the origin of hand space.
        PoseStack.Pose pose = new PoseStack().last();
        rightHand.apply(mirrored, pose);
        Matrix4f toHand = new Matrix4f(pose.pose());

        // The far end is the average of the distinct corners within
        // END_DEPTH of the corner farthest from the hand.
        Vector3f position = new Vector3f();
        float reach = 0.0F;
        for (BakedQuad quad : quads) {
            for (int corner = 0; corner < 4; corner++) {
                reach = Math.max(reach, toHand.transformPosition(quad.position(corner), position).length());
            }
        }

        Vector3f sum = new Vector3f();
        int count = 0;
        Set<Vector3f> visited = new LinkedHashSet<>();
        for (BakedQuad quad : quads) {
            for (int corner = 0; corner < 4; corner++) {
                Vector3fc vertex = quad.position(corner);
                // Corners at least reach - END_DEPTH from the hand count; for example, a reach of
                // 1.0 admits distances of 0.96875 and up. visited holds exact positions, so a
                // corner shared by several quads is averaged once. The sum uses the untransformed
                // positions, so the result stays in item space.
                if (toHand.transformPosition(vertex, position).length() >= reach - END_DEPTH && visited.add(new Vector3f(vertex))) {
                    sum.add(vertex);
                    count++;
                }
            }
        }

        return count == 0 ? SPRITE_TIP : sum.div(count);
    }

    private static Set<String> swingingBones(JsonObject definition) {
        Set<String> bones = new LinkedHashSet<>();
        // bone_physics may be an array of objects or a single object; in both cases the bone names
        // are the objects' keys.
        JsonElement physics = definition.get("bone_physics");
        if (physics != null && physics.isJsonArray()) {
            for (JsonElement entry : physics.getAsJsonArray()) {
                if (entry.isJsonObject()) {
                    bones.addAll(entry.getAsJsonObject().keySet());
                }
            }
        } else if (physics != null && physics.isJsonObject()) {
            bones.addAll(physics.getAsJsonObject().keySet());
        }

        return bones;
    }

    private static Set<String> strings(JsonElement element) {
        Set<String> values = new LinkedHashSet<>();
        // Accepts an array of primitives or a single primitive, ignores anything else, and gives
        // an empty set for null.
        if (element != null && element.isJsonArray()) {
            for (JsonElement value : element.getAsJsonArray()) {
                if (value.isJsonPrimitive()) {
                    values.add(value.getAsString());
                }
            }
        } else if (element != null && element.isJsonPrimitive()) {
            values.add(element.getAsString());
        }

        return values;
    }

    private static Set<Identifier> itemModels(ResourceManager manager, Identifier rod) {
        Set<Identifier> models = new LinkedHashSet<>();
        // The item definition is read from items/<path>.json in the rod's own namespace; if it is
        // missing or unreadable, the set is empty.
        JsonObject item = read(manager.getResource(Identifier.fromNamespaceAndPath(rod.getNamespace(), "items/" + rod.getPath() + ".json")));
        if (item != null) {
            collectModels(item, models);
        }

        return models;
    }

    private static void collectModels(JsonElement element, Set<Identifier> models) {
        if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            JsonElement type = object.get("type");
            JsonElement model = object.get("model");
            // Both type spellings are accepted. Every child is searched whatever the type, so
            // models nested inside other entries are found, and the LinkedHashSet keeps first-seen
            // order without duplicates.
            if (type != null && type.isJsonPrimitive() && model != null && model.isJsonPrimitive() && (type.getAsString().equals("minecraft:model") || type.getAsString().equals("model"))) {
                Identifier id = Identifier.tryParse(model.getAsString());
                if (id != null) {
                    models.add(id);
                }
            }

            for (Map.Entry<String, JsonElement> child : object.entrySet()) {
                collectModels(child.getValue(), models);
            }
        } else if (element.isJsonArray()) {
            for (JsonElement child : element.getAsJsonArray()) {
                collectModels(child, models);
            }
        }
    }

    private static JsonArray elements(ResourceManager manager, Identifier model) {
        Identifier current = model;
        // The parent chain is followed at most 16 models deep and stops at builtin/ parents. The
        // nearest model that has an elements array is used, and a missing model file ends the
        // search with null.
        for (int depth = 0; depth < 16 && current != null && !current.getPath().startsWith("builtin/"); depth++) {
            JsonObject json = read(manager.getResource(Identifier.fromNamespaceAndPath(current.getNamespace(), "models/" + current.getPath() + ".json")));
            if (json == null) {
                return null;
            }

            if (json.has("elements") && json.get("elements").isJsonArray()) {
                return json.getAsJsonArray("elements");
            }

            current = json.has("parent") && json.get("parent").isJsonPrimitive() ? Identifier.tryParse(json.get("parent").getAsString()) : null;
        }

        return null;
    }

    private static JsonObject read(Optional<Resource> resource) {
        return resource.map(RodRigs::read).orElse(null);
    }

    /**
     * Any failure to open or parse gives null, as does JSON that is not an object; callers treat
     * null as an absent resource. The reader is closed either way.
     */
    private static JsonObject read(Resource resource) {
        try (Reader reader = resource.openAsReader()) {
            JsonElement parsed = JsonParser.parseReader(reader);
            return parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
        } catch (Exception e) {
            return null;
        }
    }
}
