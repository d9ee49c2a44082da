/*
 * Starts the stand-in game for a JUnit run, as Fabric Loader starts it for the game.
 */
package standin.launch;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

/**
 * Boots the launcher and makes the transforming class loader the thread's context class loader, so
 * that JUnit loads the test classes, and all they touch, with the mixins applied.
 */
public final class StandInSession implements LauncherSessionListener {

	private ClassLoader previous;

	@Override
	public void launcherSessionOpened(final LauncherSession session) {
		final Thread thread = Thread.currentThread();
		previous = thread.getContextClassLoader();
		thread.setContextClassLoader(Launcher.boot());
	}

	@Override
	public void launcherSessionClosed(final LauncherSession session) {
		Thread.currentThread().setContextClassLoader(previous);
	}
}
