/*
 * Starts the shared client with the mod's version and the loader it runs on.
 */
package solletro.client;

import net.fabricmc.loader.api.FabricLoader;

import solletro.client.compat.BetterCombatBridge;
import solletro.client.emote.SavedEmoteKeys;
import solletro.client.update.UpdateChecker;

public final class MovesClient {
    private MovesClient() {
    }

    public static void initialize(String version, String loader) {
        UpdateChecker.start(version, loader);
        SavedEmoteKeys.register();
        if (FabricLoader.getInstance().isModLoaded("bettercombat")) BetterCombatBridge.start();
    }
}
