/*
 * Holds whether JEI is loaded, recorded at startup for the spatial GUI layout.
 */
package solletro.client.compat;

public final class SpatialGuiSettings {
    private static boolean jeiLoaded;

    private SpatialGuiSettings() {
    }

    public static void setJeiLoaded(boolean loaded) {
        jeiLoaded = loaded;
    }

    public static boolean isJeiLoaded() {
        return jeiLoaded;
    }
}
