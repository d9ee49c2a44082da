/*
 * Stand-in for Fabric Loader's FabricLoader: the loaded mods, as the stand-in launcher found them.
 */
package net.fabricmc.loader.api;

import java.util.Optional;

import net.fabricmc.loader.api.metadata.ModMetadata;

import standin.launch.Launcher;

/**
 * Answers from {@link Launcher#mods()}: the mods' {@code fabric.mod.json} files and the ids given in
 * {@code standin.mods}.
 */
public final class FabricLoader {

	private static final FabricLoader INSTANCE = new FabricLoader();

	private FabricLoader() {
	}

	public static FabricLoader getInstance() {
		return INSTANCE;
	}

	public Optional<ModContainer> getModContainer(final String id) {
		final String version = Launcher.mods().get(id);
		if (version == null)
			return Optional.empty();
		final Version friendly = () -> version;
		final ModMetadata metadata = () -> friendly;
		return Optional.of(() -> metadata);
	}

	public boolean isModLoaded(final String id) {
		return Launcher.mods().containsKey(id);
	}
}
