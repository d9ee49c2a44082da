/*
 * Stand-in for Minecraft's Registry: a two-way map between identifiers and values.
 */
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class Registry<T> {
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new LinkedHashMap<>();

    public <V extends T> V register(Identifier id, V value) {
        // A repeated id overwrites here, where the game's registry throws.
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    public Identifier getKey(T value) {
        return byValue.get(value);
    }

    public T getValue(Identifier id) {
        return byId.get(id);
    }
}
