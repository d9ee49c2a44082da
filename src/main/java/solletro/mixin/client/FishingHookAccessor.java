/*
 * Mod code casts a FishingHook to this interface to read the flag without any way to change it.
 */
package solletro.mixin.client;

import net.minecraft.world.entity.projectile.FishingHook;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads the hook's private {@code biting} flag.
 */
@Mixin(FishingHook.class)
public interface FishingHookAccessor {

	@Accessor("biting")
	boolean solletro$isBiting();
}
