/*
 * Stand-in for Minecraft's ModelManager: the item models of the loaded resources. An item's model
 * is the first plain model ("type": "minecraft:model") of its definition items/<path>.json; the
 * model's parent chain gives the nearest elements and the nearest third-person right-hand display
 * transform. Each face of an element bakes into one quad, its corners in 0..1, turned by the
 * element's single-axis rotation about its origin. Models bake on first use after a reload.
 */
package net.minecraft.client.resources.model;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import net.minecraft.client.resources.model.cuboid.ItemTransform;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.Item;

public class ModelManager {
    /** Corners of each face as bits (1 max x, 2 max y, 4 max z). */
    private static final Map<String, int[]> FACES = Map.of("down", new int[]{0, 1, 5, 4}, "up", new int[]{2, 3, 7, 6},
            "north", new int[]{0, 1, 3, 2}, "south", new int[]{4, 5, 7, 6}, "west", new int[]{0, 4, 6, 2}, "east", new int[]{1, 5, 7, 3});
    private ResourceManager resources;
    private final Map<Item, Optional<ItemModel>> models = new HashMap<>();

    public record ItemModel(List<BakedQuad> quads, ItemTransform thirdPerson) {
    }

    public void reload(ResourceManager resources) {
        this.resources = resources;
        models.clear();
    }

    /**
     * Gives null when no resources are loaded or the definition has no plain model, where the game
     * hands back its missing item model.
     */
    public ItemModel getItemModel(Item item) {
        if (resources == null) return null;
        return models.computeIfAbsent(item, this::bake).orElse(null);
    }

    private Optional<ItemModel> bake(Item item) {
        Identifier id = BuiltInRegistries.ITEM.getKey(item);
        JsonObject definition = id == null ? null : read(Identifier.fromNamespaceAndPath(id.getNamespace(), "items/" + id.getPath() + ".json"));
        JsonElement model = definition == null ? null : definition.get("model");
        while (model != null && model.isJsonObject() && !"minecraft:model".equals(string(model.getAsJsonObject(), "type")))
            model = model.getAsJsonObject().get("model");
        if (model == null || !model.isJsonObject()) return Optional.empty();
        List<BakedQuad> quads = null;
        ItemTransform thirdPerson = null;
        Identifier current = id(model.getAsJsonObject(), "model");
        for (int depth = 0; depth < 16 && current != null; depth++) {
            JsonObject json = read(Identifier.fromNamespaceAndPath(current.getNamespace(), "models/" + current.getPath() + ".json"));
            if (json == null) break;
            if (quads == null && json.get("elements") instanceof JsonArray elements) quads = quads(elements);
            // Translation and scale are taken unclamped; the game limits translation to 80 pixels
            // and scale to 4 either way.
            if (thirdPerson == null && json.get("display") instanceof JsonObject display
                    && display.get("thirdperson_righthand") instanceof JsonObject transform)
                thirdPerson = new ItemTransform(vector(transform, "rotation", 0.0f), vector(transform, "translation", 0.0f).div(16.0f),
                        vector(transform, "scale", 1.0f));
            current = id(json, "parent");
        }
        // A chain with no elements, such as one built on item/generated, bakes to no quads here,
        // while the game builds quads from such an item's layer textures.
        return Optional.of(new ItemModel(quads == null ? List.of() : quads, thirdPerson == null ? ItemTransform.NO_TRANSFORM : thirdPerson));
    }

    private static List<BakedQuad> quads(JsonArray elements) {
        List<BakedQuad> quads = new ArrayList<>();
        for (JsonElement entry : elements) {
            JsonObject element = entry.getAsJsonObject();
            Vector3f from = vector(element, "from", 0.0f), to = vector(element, "to", 0.0f);
            Matrix4f turn = new Matrix4f();
            if (element.get("rotation") instanceof JsonObject rotation) {
                Vector3f origin = vector(rotation, "origin", 8.0f);
                Vector3f axis = new Vector3f();
                int named = "xyz".indexOf(String.valueOf(string(rotation, "axis")));
                // An unknown axis falls back to y here; the game rejects the model.
                axis.setComponent(named < 0 ? 1 : named, 1.0f);
                float angle = rotation.has("angle") ? rotation.get("angle").getAsFloat() : 0.0f;
                turn.translate(origin).rotate((float) Math.toRadians(angle), axis).translate(origin.negate());
            }
            Vector3f[] corners = new Vector3f[8];
            for (int i = 0; i < 8; i++)
                corners[i] = turn.transformPosition(new Vector3f((i & 1) == 0 ? from.x : to.x, (i & 2) == 0 ? from.y : to.y,
                        (i & 4) == 0 ? from.z : to.z)).div(16.0f);
            if (element.get("faces") instanceof JsonObject faces)
                for (String face : faces.keySet()) {
                    int[] c = FACES.get(face);
                    // Quads carry no texture, UV, tint or cull face here, unlike the game's baked
                    // quads.
                    if (c != null) quads.add(new BakedQuad(corners[c[0]], corners[c[1]], corners[c[2]], corners[c[3]]));
                }
        }
        return quads;
    }

    private static Vector3f vector(JsonObject object, String key, float fallback) {
        if (!(object.get(key) instanceof JsonArray values)) return new Vector3f(fallback);
        return new Vector3f(values.get(0).getAsFloat(), values.get(1).getAsFloat(), values.get(2).getAsFloat());
    }

    private static String string(JsonObject object, String key) {
        return object.get(key) != null && object.get(key).isJsonPrimitive() ? object.get(key).getAsString() : null;
    }

    private static Identifier id(JsonObject object, String key) {
        String text = string(object, key);
        return text == null ? null : Identifier.tryParse(text);
    }

    private JsonObject read(Identifier id) {
        Optional<Resource> resource = resources.getResource(id);
        if (resource.isEmpty()) return null;
        try (Reader reader = resource.get().openAsReader()) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }
}
