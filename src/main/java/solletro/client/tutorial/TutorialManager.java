/*
 * Drives the mod's tutorial hints from the HUD tick: once a player is in the world and emotes are
 * bound to keys, the overlay line names those keys, one time only; a file in the config folder
 * remembers that it was shown.
 */
package solletro.client.tutorial;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import org.slf4j.LoggerFactory;

import solletro.client.emote.SavedEmoteKeys;

public final class TutorialManager {
    /** The game whose tutorial file was read into shown. */
    private static Minecraft game;
    private static boolean shown;

    private TutorialManager() {
    }

    public static void tick() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) return;
        Path file = minecraft.gameDirectory.toPath().resolve("config/punchy_moves/tutorial_shown");
        if (minecraft != game) {
            game = minecraft;
            shown = Files.exists(file);
        }
        if (shown) return;
        List<String> keys = new ArrayList<>();
        SavedEmoteKeys.emotes().forEach((mapping, emote) -> {
            if (!mapping.isUnbound()) keys.add(mapping.getTranslatedKeyMessage().getString() + " " + emote.displayName());
        });
        if (keys.isEmpty()) return;
        minecraft.gui.setOverlayMessage(Component.literal("Emote keys: " + String.join(", ", keys)), false);
        shown = true;
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, "shown\n");
        } catch (IOException e) {
            LoggerFactory.getLogger("punchy_moves").warn("Could not remember the tutorial", e);
        }
    }
}
