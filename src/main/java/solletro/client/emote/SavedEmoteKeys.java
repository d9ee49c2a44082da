/*
 * The emote key bindings saved in the options file, read from its lines as they were at startup.
 */
package solletro.client.emote;

import java.util.List;

public final class SavedEmoteKeys {
    private SavedEmoteKeys() {
    }

    /** Implemented by the options: the options file's lines as first loaded. */
    public interface StartupOptions {
        List<String> solletro$startupKeyLines();
    }
}
