/*
 * Stand-in for EMF Compat's EMFCompatConfig (the core library that Touch & Motion ships with):
 * the flat store of boolean options, called members only. The stand-in reads each option from the
 * system property of the same name (-Dbuttonpress.enabled=false), and an addon's master option
 * (<addon>.enabled) reads as off while the global switch core.enabled is off.
 */
package strm.emfcompat.core;

public final class EMFCompatConfig {
    private EMFCompatConfig() {
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        if (key.endsWith(".enabled") && !key.equals(EMFCompatCore.KEY_COMPAT_ENABLED) && !EMFCompatCore.isCompatEnabled()) return false;
        String value = System.getProperty(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }
}
