/*
 * Host side of the stand-in game: the client resource manager over the mods' own assets (every
 * "assets" folder or jar entry on the class path) and the resource-pack folders given to it, later
 * packs overriding earlier ones for the same id.
 */
package standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public final class PackResourceManager implements ResourceManager {
	/** Each pack's "assets" folder, in load order. */
	private final List<Path> assets = new ArrayList<>();

	public PackResourceManager(final List<Path> packFolders) throws IOException {
		for (final URL url : Collections.list(PackResourceManager.class.getClassLoader().getResources("assets")))
			assets.add(toPath(url));
		// A pack here is a plain folder whose assets subfolder is read, needing no pack.mcmeta; a
		// zip pack yields nothing, whereas Minecraft reads both folder and zip packs and skips
		// those lacking pack.mcmeta.
		for (final Path pack : packFolders)
			assets.add(pack.resolve("assets"));
	}

	private static Path toPath(final URL url) throws IOException {
		try {
			final URI uri = url.toURI();
			if (!"jar".equals(uri.getScheme()))
				return Path.of(uri);
			try {
				return FileSystems.getFileSystem(uri).provider().getPath(uri);
			} catch (final FileSystemNotFoundException notOpen) {
				return FileSystems.newFileSystem(uri, Map.of()).provider().getPath(uri);
			}
		} catch (final URISyntaxException e) {
			throw new IOException(e);
		}
	}

	@Override
	public Optional<Resource> getResource(final Identifier id) {
		for (int i = assets.size() - 1; i >= 0; i--) {
			final Path file = assets.get(i).resolve(id.getNamespace()).resolve(id.getPath());
			if (Files.isRegularFile(file))
				return Optional.of(resource(assets.get(i), file));
		}
		return Optional.empty();
	}

	@Override
	public Map<Identifier, Resource> listResources(final String path, final Predicate<Identifier> filter) {
		final Map<Identifier, Resource> found = new TreeMap<>();
		for (final Path root : assets) {
			if (!Files.isDirectory(root))
				continue;
			try (Stream<Path> namespaces = Files.list(root)) {
				for (final Path namespace : namespaces.toList()) {
					final Path folder = namespace.resolve(path);
					if (!Files.isDirectory(folder))
						continue;
					try (Stream<Path> files = Files.walk(folder)) {
						for (final Path file : files.filter(Files::isRegularFile).toList()) {
							final Identifier id = Identifier.tryParse(fileName(namespace) + ":"
									+ namespace.relativize(file).toString().replace('\\', '/'));
							if (id != null && filter.test(id))
								found.put(id, resource(root, file));
						}
					}
				}
			} catch (final IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return found;
	}

	private static String fileName(final Path path) {
		return path.getFileName().toString().replace("/", "");
	}

	private static Resource resource(final Path root, final Path file) {
		return new Resource(root.toString(), () -> Files.newInputStream(file));
	}
}
