/*
 * Snapshots the raw lines of the options file the first time options are loaded, before that load
 * parses them. The lines are then served to SavedEmoteKeys through the StartupOptions interface.
 */
package solletro.mixin.client;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.Options;

import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import solletro.AllRightsReserved;
import solletro.client.emote.SavedEmoteKeys;

@AllRightsReserved
@Mixin(Options.class)
public abstract class OptionsStartupKeysMixin implements SavedEmoteKeys.StartupOptions {

    @Shadow @Final private File optionsFile;
    @Unique private List<String> solletro$startupLines;

    @Inject(method = "load", at = @At("HEAD"))
    private void solletro$captureStartupKeys(CallbackInfo callback) {
        // Later reloads keep the first snapshot, so files written during the session never replace
        // the startup lines.
        if (solletro$startupLines != null) {
            return;
        }
        try {
            // A missing file and a read error both leave an empty list, and a successful read is
            // stored as an unmodifiable copy.
            solletro$startupLines = optionsFile.isFile()
                    ? List.copyOf(Files.readAllLines(optionsFile.toPath(), StandardCharsets.UTF_8))
                    : List.of();
        } catch (IOException exception) {
            solletro$startupLines = List.of();
            LoggerFactory.getLogger("punchy_moves")
                    .warn("Could not snapshot startup key bindings", exception);
        }
    }

    @Override
    public List<String> solletro$startupKeyLines() {
        // Before the first load this returns an empty list rather than null.
        return solletro$startupLines == null ? List.of() : solletro$startupLines;
    }
}
