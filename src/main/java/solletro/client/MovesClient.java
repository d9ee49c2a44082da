/*
 * Starts the shared client with the mod's version and the loader it runs on.
 */
package solletro.client;

import solletro.client.update.UpdateChecker;
import solletro.client.emote.SavedEmoteKeys;

public final class MovesClient {
    private static String version;
    private static String loader;

    private MovesClient() {
    }

    public static void initialize(String version, String loader) {
        MovesClient.version = version;
        MovesClient.loader = loader;
        UpdateChecker.start(version, loader);
        SavedEmoteKeys.register();
    }
}
