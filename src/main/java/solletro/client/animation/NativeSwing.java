/*
 * Reads a living entity's swingTime counter.
 */
package solletro.client.animation;

import net.minecraft.world.entity.LivingEntity;

public final class NativeSwing {
	private NativeSwing() {
	}

	public static int ticks(LivingEntity entity) {
		return entity.swingTime;
	}
}
