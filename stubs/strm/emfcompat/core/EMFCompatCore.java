/*
 * Stand-in for EMF Compat's EMFCompatCore (the core library that Touch & Motion ships with): the
 * global switch of the compatibility framework, called members only.
 */
package strm.emfcompat.core;

public final class EMFCompatCore {
    /** The option of the global switch. */
    public static final String KEY_COMPAT_ENABLED = "core.enabled";

    private EMFCompatCore() {
    }

    /** Whether the framework is on at all; off, Touch & Motion leaves every pose alone. */
    public static boolean isCompatEnabled() {
        return EMFCompatConfig.getBoolean(KEY_COMPAT_ENABLED, true);
    }
}
