/*
 * Stand-in for Mojang's InputConstants (Blaze3D): keyboard keys by code and by name
 * ("key.keyboard.g"); the letters, the digits and the unknown key.
 */
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final Key UNKNOWN = new Key(Type.KEYSYM, -1);
    private static final String KEYBOARD = "key.keyboard.";

    private InputConstants() {
    }

    public static Key getKey(String name) {
        String rest = name.startsWith(KEYBOARD) ? name.substring(KEYBOARD.length()) : "";
        if (rest.equals("unknown")) return UNKNOWN;
        if (rest.matches("[a-z0-9]")) return Type.KEYSYM.getOrCreate(Character.toUpperCase(rest.charAt(0)));
        throw new IllegalArgumentException("Unknown key name: " + name);
    }

    public enum Type {
        KEYSYM;

        public Key getOrCreate(int value) {
            return new Key(this, value);
        }
    }

    /** Keyboard codes of letters and digits are their upper-case characters. */
    public record Key(Type type, int value) {
        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return value < 0 ? KEYBOARD + "unknown" : KEYBOARD + Character.toLowerCase((char) value);
        }
    }
}
