/*
 * Stand-in for Fabric API's ResourceManagerHelper: the reload listeners of one pack type.
 */
package net.fabricmc.fabric.api.resource;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Keeps the registered listeners; the host runs them with {@link #reload(ResourceManager)}.
 */
public final class ResourceManagerHelper {

	private static final Map<PackType, ResourceManagerHelper> HELPERS = new EnumMap<>(PackType.class);

	private final List<SimpleSynchronousResourceReloadListener> listeners = new ArrayList<>();

	private ResourceManagerHelper() {
	}

	public static synchronized ResourceManagerHelper get(final PackType type) {
		return HELPERS.computeIfAbsent(type, t -> new ResourceManagerHelper());
	}

	public synchronized void registerReloadListener(final SimpleSynchronousResourceReloadListener listener) {
		listeners.add(listener);
	}

	/** Host side: the registered listeners, in registration order. */
	public synchronized List<SimpleSynchronousResourceReloadListener> listeners() {
		return List.copyOf(listeners);
	}

	/** Host side: a resource reload, running every listener in registration order. */
	public synchronized void reload(final ResourceManager manager) {
		for (final SimpleSynchronousResourceReloadListener listener : listeners)
			listener.onResourceManagerReload(manager);
	}
}
