/*
 * Stand-in for Minecraft's Holder: a registered value with its id and tags.
 */
package net.minecraft.core;

import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    boolean is(Identifier id);

    boolean is(TagKey<T> tag);

    static <T> Holder<T> of(Identifier id, T value, Set<TagKey<T>> tags) {
        return new Holder<>() {
            @Override
            public T value() {
                return value;
            }

            @Override
            public boolean is(Identifier other) {
                return id.equals(other);
            }

            @Override
            public boolean is(TagKey<T> tag) {
                // Tags are fixed when the holder is made; the game binds a holder's tags as tag
                // data loads.
                return tags.contains(tag);
            }
        };
    }
}
