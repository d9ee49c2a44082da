/*
 * Stand-in for Fabric Loader's Knot class loader: defines the game, the mods and the stand-ins itself,
 * each class passed through Mixin's transformer.
 */
package standin.launch;

import java.io.IOException;
import java.util.Map;

/**
 * Child-first: every class is defined here from the class path's bytes after Mixin's transformer has
 * run on it, except the libraries' classes and this launcher's own, which come from the parent.
 */
final class TransformingClassLoader extends ClassLoader {

	private static final String[] SHARED = {"java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.",
			"com.llamalad7.", "org.objectweb.", "org.junit.", "org.opentest4j.", "org.apiguardian.", "org.slf4j.",
			"com.google.", "org.joml.", "standin.launch."};
	/** Packages of other mods' stand-ins that are there only while the mod's id is listed in standin.mods. */
	private static final Map<String, String> OPTIONAL_MODS = Map.of("strm.", "touch_n_motion");

	static {
		registerAsParallelCapable();
	}

	TransformingClassLoader(final ClassLoader parent) {
		super("standin", parent);
	}

	@Override
	protected Class<?> loadClass(final String name, final boolean resolve) throws ClassNotFoundException {
		for (final String prefix : SHARED)
			if (name.startsWith(prefix))
				return super.loadClass(name, resolve);
		synchronized (getClassLoadingLock(name)) {
			Class<?> type = findLoadedClass(name);
			if (type == null)
				type = findClass(name);
			if (resolve)
				resolveClass(type);
			return type;
		}
	}

	@Override
	protected Class<?> findClass(final String name) throws ClassNotFoundException {
		for (final Map.Entry<String, String> mod : OPTIONAL_MODS.entrySet())
			if (name.startsWith(mod.getKey()) && !Launcher.mods().containsKey(mod.getValue()))
				throw new ClassNotFoundException(name + " (mod " + mod.getValue() + " is not loaded)");
		final byte[] bytes;
		try {
			bytes = StandInService.get().transform(name);
		} catch (final IOException e) {
			throw new ClassNotFoundException(name, e);
		}
		if (bytes == null)
			throw new ClassNotFoundException(name);
		return defineClass(name, bytes, 0, bytes.length);
	}
}
