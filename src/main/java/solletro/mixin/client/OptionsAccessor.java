/*
 * Gives write access to the options' key-mapping array; @Mutable lifts the final modifier so the
 * whole array can be replaced.
 */
package solletro.mixin.client;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

import solletro.AllRightsReserved;

@AllRightsReserved
@Mixin(Options.class)
public interface OptionsAccessor {

    @Accessor("keyMappings")
    @Mutable
    void solletro$setKeyMappings(KeyMapping[] keyMappings);
}
