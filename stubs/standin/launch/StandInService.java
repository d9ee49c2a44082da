/*
 * Stand-in for Fabric Loader's Mixin service (Knot's): gives Mixin the class bytes from the class path,
 * loads classes through the transforming loader and hands the transformer to that loader.
 */
package standin.launch;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;
import org.spongepowered.asm.mixin.MixinEnvironment.CompatibilityLevel;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinService;
import org.spongepowered.asm.service.MixinServiceAbstract;

/**
 * The Mixin service, registered in META-INF/services. Class bytes are read unchanged from the
 * class loader that loaded the launcher; classes are found through {@link Launcher#classLoader()}.
 */
public final class StandInService extends MixinServiceAbstract
		implements IClassProvider, IClassBytecodeProvider {

	private IMixinTransformerFactory transformerFactory;
	private IMixinTransformer transformer;

	static StandInService get() {
		return (StandInService) MixinService.getService();
	}

	/** The bytes of a class file on the launcher's class path, or null when there is none. */
	private static byte[] classBytes(final String name) throws IOException {
		try (InputStream in = StandInService.class.getClassLoader()
				.getResourceAsStream(name.replace('.', '/') + ".class")) {
			return in != null ? in.readAllBytes() : null;
		}
	}

	/** Mixin's transformer, created on first use once Mixin has offered its factory. */
	synchronized IMixinTransformer transformer() {
		if (transformer == null)
			transformer = transformerFactory.createTransformer();
		return transformer;
	}

	/** The class's bytes with the mixins applied, or the class Mixin generates when the class path has none. */
	byte[] transform(final String name) throws IOException {
		return transformer().transformClassBytes(name, name, classBytes(name));
	}

	@Override
	public void offer(final IMixinInternal internal) {
		if (internal instanceof IMixinTransformerFactory factory)
			transformerFactory = factory;
		super.offer(internal);
	}

	@Override
	public String getName() {
		return "Stand-in";
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public CompatibilityLevel getMaxCompatibilityLevel() {
		return CompatibilityLevel.JAVA_21;
	}

	@Override
	public IClassProvider getClassProvider() {
		return this;
	}

	@Override
	public IClassBytecodeProvider getBytecodeProvider() {
		return this;
	}

	@Override
	public ITransformerProvider getTransformerProvider() {
		return null;
	}

	@Override
	public IClassTracker getClassTracker() {
		return null;
	}

	@Override
	public IMixinAuditTrail getAuditTrail() {
		return null;
	}

	@Override
	public Collection<String> getPlatformAgents() {
		return List.of("org.spongepowered.asm.launch.platform.MixinPlatformAgentDefault");
	}

	@Override
	public IContainerHandle getPrimaryContainer() {
		return new ContainerHandleVirtual(getName());
	}

	@Override
	public InputStream getResourceAsStream(final String name) {
		return StandInService.class.getClassLoader().getResourceAsStream(name);
	}

	@Override
	protected ILogger createLogger(final String name) {
		return new Slf4jLogger(name);
	}

	@Override
	@Deprecated
	public URL[] getClassPath() {
		return new URL[0];
	}

	@Override
	public Class<?> findClass(final String name) throws ClassNotFoundException {
		return findClass(name, true);
	}

	@Override
	public Class<?> findClass(final String name, final boolean initialize) throws ClassNotFoundException {
		return Class.forName(name, initialize, Launcher.classLoader());
	}

	@Override
	public Class<?> findAgentClass(final String name, final boolean initialize) throws ClassNotFoundException {
		return Class.forName(name, initialize, StandInService.class.getClassLoader());
	}

	@Override
	public ClassNode getClassNode(final String name) throws ClassNotFoundException, IOException {
		return getClassNode(name, true);
	}

	@Override
	public ClassNode getClassNode(final String name, final boolean runTransformers)
			throws ClassNotFoundException, IOException {
		return getClassNode(name, runTransformers, 0);
	}

	@Override
	public ClassNode getClassNode(final String name, final boolean runTransformers, final int readerFlags)
			throws ClassNotFoundException, IOException {
		// runTransformers is ignored in this stub: the node is always read from the plain class
		// file on the launcher's class path, whereas Fabric Loader's Knot service passes that flag
		// on when it fetches the bytes, so that a true value gives the class with its transformers
		// applied.
		final byte[] bytes = classBytes(name);
		if (bytes == null)
			throw new ClassNotFoundException(name);
		final ClassNode node = new ClassNode();
		new ClassReader(bytes).accept(node, readerFlags);
		return node;
	}

	/** Mixin's log lines, passed on to slf4j under the same logger names. */
	private static final class Slf4jLogger extends LoggerAdapterAbstract {

		private final Logger logger;

		Slf4jLogger(final String name) {
			super(name);
			logger = LoggerFactory.getLogger(name);
		}

		private static org.slf4j.event.Level level(final Level level) {
			return level == Level.FATAL ? org.slf4j.event.Level.ERROR : org.slf4j.event.Level.valueOf(level.name());
		}

		@Override
		public String getType() {
			return "slf4j";
		}

		@Override
		public void catching(final Level level, final Throwable t) {
			log(level, "Catching", t);
		}

		@Override
		public void log(final Level level, final String message, final Object... params) {
			logger.atLevel(level(level)).log(message, params);
		}

		@Override
		public void log(final Level level, final String message, final Throwable t) {
			logger.atLevel(level(level)).setCause(t).log(message);
		}

		@Override
		public <T extends Throwable> T throwing(final T t) {
			log(Level.WARN, "Throwing", t);
			return t;
		}
	}
}
