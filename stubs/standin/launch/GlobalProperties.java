/*
 * Stand-in for Fabric Loader's global property service for Mixin: the properties in a plain map.
 */
package standin.launch;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IPropertyKey;

/**
 * Mixin's global property service, registered in META-INF/services.
 */
public final class GlobalProperties implements IGlobalPropertyService {

	private record Key(String name) implements IPropertyKey {
	}

	private final Map<IPropertyKey, Object> values = new ConcurrentHashMap<>();

	@Override
	public IPropertyKey resolveKey(final String name) {
		return new Key(name);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getProperty(final IPropertyKey key) {
		return (T) values.get(key);
	}

	@Override
	public void setProperty(final IPropertyKey key, final Object value) {
		values.put(key, value);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getProperty(final IPropertyKey key, final T defaultValue) {
		return (T) values.getOrDefault(key, defaultValue);
	}

	@Override
	public String getPropertyString(final IPropertyKey key, final String defaultValue) {
		final Object value = values.get(key);
		return value != null ? value.toString() : defaultValue;
	}
}
