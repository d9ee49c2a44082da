/*
 * Stand-in for Fabric Loader's launcher (Knot): boots Mixin with the mods' mixin configs, loads the game
 * and the mods through the transforming class loader and calls the mods' main entrypoints.
 */
package standin.launch;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.util.Annotations;

/**
 * Boots the stand-in game once. Mods are the {@code fabric.mod.json} files on the class path plus the
 * ids listed in the system property {@code standin.mods} (comma separated), which count as loaded mods
 * without metadata so that compat paths start.
 */
public final class Launcher {

	private static final Logger LOGGER = LoggerFactory.getLogger("standin");
	private static final Map<String, String> MODS = new LinkedHashMap<>();
	private static final ClassLoader LOADER = new TransformingClassLoader(Launcher.class.getClassLoader());
	private static boolean booted;
	private static RuntimeException failure;

	private Launcher() {
	}

	/**
	 * Boots on the first call: Mixin with every mod's mixin configs (a mixin that fails to apply fails
	 * the boot), then every mod's {@code main} entrypoints. Returns the transforming class loader.
	 */
	public static synchronized ClassLoader boot() {
		if (failure != null)
			throw failure;
		if (!booted) {
			booted = true;
			try {
				start();
			} catch (final Exception | Error e) {
				failure = new IllegalStateException("Stand-in start failed", e);
				throw failure;
			}
		}
		return LOADER;
	}

	/** A class of the game or a mod as the mod sees it, with the mixins applied; boots first. */
	public static Class<?> loadClass(final String name) throws ClassNotFoundException {
		return Class.forName(name, false, boot());
	}

	/** The transforming class loader, booted or not. */
	public static ClassLoader classLoader() {
		return LOADER;
	}

	/** The loaded mods' ids and versions, for the stand-in Fabric Loader. */
	public static Map<String, String> mods() {
		return Collections.unmodifiableMap(MODS);
	}

	private static void start() throws Exception {
		final List<JsonObject> metadata = new ArrayList<>();
		for (final URL url : Collections.list(Launcher.class.getClassLoader().getResources("fabric.mod.json"))) {
			final JsonObject mod = read(url);
			metadata.add(mod);
			MODS.put(mod.get("id").getAsString(), mod.get("version").getAsString());
		}
		for (final String id : System.getProperty("standin.mods", "").split(","))
			if (!id.isBlank())
				MODS.putIfAbsent(id.strip(), "0");

		MixinBootstrap.init();
		MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
		// MixinExtras registers its extensions on the transformer, so it must exist first.
		StandInService.get().transformer();
		final List<String> configs = new ArrayList<>();
		for (final JsonObject mod : metadata)
			for (final JsonElement config : array(mod, "mixins"))
				configs.add(config.getAsString());
		configs.forEach(Mixins::addConfiguration);
		MixinExtrasBootstrap.init();
		final Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
		gotoPhase.setAccessible(true);
		gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
		gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
		for (final String config : configs)
			loadTargets(config);

		for (final JsonObject mod : metadata) {
			final JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
			if (entrypoints != null)
				for (final JsonElement entrypoint : array(entrypoints, "main")) {
					final Class<?> type = Class.forName(entrypoint.getAsString(), true, LOADER);
					type.getMethod("onInitialize").invoke(type.getDeclaredConstructor().newInstance());
				}
		}
	}

	/** Loads every target of the config's mixins, so that a mixin that fails to apply fails the start. */
	private static void loadTargets(final String config) throws IOException, ClassNotFoundException {
		final JsonObject json = read(Launcher.class.getClassLoader().getResource(config));
		final String mixinPackage = json.get("package").getAsString() + ".";
		for (final String list : List.of("mixins", "client"))
			for (final JsonElement mixin : array(json, list)) {
				final String name = mixinPackage + mixin.getAsString();
				final ClassNode node = StandInService.get().getClassNode(name, false, ClassReader.SKIP_CODE);
				final AnnotationNode annotation = Annotations.getInvisible(node, Mixin.class);
				final List<String> targets = new ArrayList<>(Annotations.getValue(annotation, "targets", true));
				for (final Type type : Annotations.<Type>getValue(annotation, "value", true))
					targets.add(type.getClassName());
				for (final String target : targets)
					try {
						Class.forName(target.replace('/', '.'), false, LOADER);
					} catch (final ClassNotFoundException e) {
						if (Annotations.getInvisible(node, Pseudo.class) == null)
							throw e;
						LOGGER.warn("Pseudo mixin {} skipped: its target {} is missing", name, target);
					}
			}
	}

	private static JsonObject read(final URL url) throws IOException {
		try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(reader).getAsJsonObject();
		}
	}

	private static Iterable<JsonElement> array(final JsonObject object, final String name) {
		return object.has(name) ? object.getAsJsonArray(name) : List.of();
	}
}
