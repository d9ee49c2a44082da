/*
 * Stand-in for Fabric API's ClientTickEvents: the end of each client tick (Minecraft.tick fires it).
 */
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

public final class ClientTickEvents {

	public static final Event<EndTick> END_CLIENT_TICK = new Event<>(listeners -> client -> {
		for (final EndTick listener : listeners)
			listener.onEndTick(client);
	});

	private ClientTickEvents() {
	}

	@FunctionalInterface
	public interface EndTick {
		void onEndTick(Minecraft client);
	}
}
