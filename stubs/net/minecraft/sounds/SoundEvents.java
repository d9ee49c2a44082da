/*
 * Stand-in for Minecraft's SoundEvents: the shield sounds.
 */
package net.minecraft.sounds;

import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final Holder<SoundEvent> SHIELD_BLOCK = register("item.shield.block");
    public static final Holder<SoundEvent> SHIELD_BREAK = register("item.shield.break");

    private SoundEvents() {
    }

    /**
     * Only builds a holder; the game also registers the sound.
     */
    public static Holder<SoundEvent> register(String name) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return Holder.of(id, new SoundEvent(id), Set.of());
    }
}
