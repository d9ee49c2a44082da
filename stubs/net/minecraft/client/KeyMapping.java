/*
 * Stand-in for Minecraft's KeyMapping: a named key binding in a category, its key, whether it is
 * held and the clicks not yet consumed; the keyboard handler clicks keys through click.
 */
package net.minecraft.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new HashMap<>();
    private static final Map<InputConstants.Key, List<KeyMapping>> MAP = new HashMap<>();
    private final String name;
    private InputConstants.Key key = InputConstants.UNKNOWN;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name) {
        this.name = name;
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this(name);
        key = type.getOrCreate(keyCode);
        ALL.put(name, this);
        resetMapping();
    }

    /** Rebuilds which mappings each key clicks, after keys change. */
    public static void resetMapping() {
        MAP.clear();
        for (KeyMapping mapping : ALL.values())
            MAP.computeIfAbsent(mapping.key, k -> new ArrayList<>()).add(mapping);
    }

    public static void click(InputConstants.Key key) {
        for (KeyMapping mapping : MAP.getOrDefault(key, List.of()))
            mapping.clickCount++;
    }

    public String getName() {
        return name;
    }

    public boolean isDown() {
        return down;
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public void setKey(InputConstants.Key key) {
        this.key = key;
    }

    public boolean isUnbound() {
        return key.equals(InputConstants.UNKNOWN);
    }

    public String saveString() {
        return key.getName();
    }

    /** The key's name as the controls screen shows it: "G". */
    public Component getTranslatedKeyMessage() {
        String keyName = key.getName();
        return Component.literal(keyName.substring(keyName.lastIndexOf('.') + 1).toUpperCase(Locale.ROOT));
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
