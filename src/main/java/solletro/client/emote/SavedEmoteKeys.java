/*
 * The emote key bindings saved in the options file, read from its lines as they were at startup.
 * The pack's emotes are only known after the resources load, later than the options, so their
 * keys are taken from the startup lines that OptionsStartupKeysMixin keeps, then joined to the
 * options' key mappings; pressing one plays its emote.
 */
package solletro.client.emote;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.resources.Identifier;

import org.slf4j.LoggerFactory;

import solletro.client.PlayerAnimationEngine;
import solletro.client.animation.AnimationLibrary;
import solletro.mixin.client.OptionsAccessor;

public final class SavedEmoteKeys {
    private static final String PREFIX = "key.punchy_moves.emote.";
    private static final KeyMapping.Category CATEGORY =
            KeyMapping.Category.register(Identifier.fromNamespaceAndPath("punchy_moves", "emotes"));
    /** Every mapping made for these options by name, kept across reloads with its in-session key. */
    private static final Map<String, KeyMapping> MAPPINGS = new HashMap<>();
    /** The current library's emotes by their mappings, in binding order. */
    private static final Map<KeyMapping, AnimationLibrary.Emote> EMOTES = new LinkedHashMap<>();
    private static Options options;
    private static AnimationLibrary library;

    private SavedEmoteKeys() {
    }

    /** Implemented by the options: the options file's lines as first loaded. */
    public interface StartupOptions {
        List<String> solletro$startupKeyLines();
    }

    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(SavedEmoteKeys::tick);
    }

    /** The emote key mappings now in the options, with their emotes. */
    public static Map<KeyMapping, AnimationLibrary.Emote> emotes() {
        return Collections.unmodifiableMap(EMOTES);
    }

    private static void tick(Minecraft client) {
        if (client.options != options || PlayerAnimationEngine.library() != library)
            join(client.options, PlayerAnimationEngine.library());
        for (Map.Entry<KeyMapping, AnimationLibrary.Emote> entry : EMOTES.entrySet())
            while (entry.getKey().consumeClick())
                if (client.player != null) PlayerAnimationEngine.playEmote(client.player, entry.getValue().id());
    }

    /** Gives each emote its mapping and puts the mappings in the options in place of the last ones. */
    private static void join(Options newOptions, AnimationLibrary newLibrary) {
        if (newOptions != options) MAPPINGS.clear();
        options = newOptions;
        library = newLibrary;
        List<String> lines = ((StartupOptions) newOptions).solletro$startupKeyLines();
        EMOTES.clear();
        for (AnimationLibrary.Emote emote : newLibrary.emotes())
            EMOTES.put(MAPPINGS.computeIfAbsent(PREFIX + emote.id(), name -> mapping(name, emote.key(), lines)), emote);
        List<KeyMapping> all = new ArrayList<>();
        for (KeyMapping mapping : newOptions.keyMappings) if (!mapping.getName().startsWith(PREFIX)) all.add(mapping);
        all.addAll(EMOTES.keySet());
        ((OptionsAccessor) newOptions).solletro$setKeyMappings(all.toArray(KeyMapping[]::new));
        KeyMapping.resetMapping();
    }

    /** The pack's key ("G", "left_alt" or a full key name) by default; the last saved line wins. */
    private static KeyMapping mapping(String name, String packKey, List<String> lines) {
        InputConstants.Key key = key(packKey.contains(".") ? packKey
                : "key.keyboard." + packKey.toLowerCase(Locale.ROOT).replace('_', '.'));
        KeyMapping mapping = new KeyMapping(name, key.getType(), key.getValue(), CATEGORY);
        String saved = "key_" + name + ":";
        for (String line : lines) if (line.startsWith(saved)) mapping.setKey(key(line.substring(saved.length())));
        return mapping;
    }

    private static InputConstants.Key key(String name) {
        try {
            return InputConstants.getKey(name);
        } catch (IllegalArgumentException e) {
            LoggerFactory.getLogger("punchy_moves").warn("Unknown emote key {}", name);
            return InputConstants.UNKNOWN;
        }
    }
}
