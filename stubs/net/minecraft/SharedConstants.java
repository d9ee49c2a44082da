/*
 * Stand-in for Minecraft's SharedConstants: the running game's version.
 */
package net.minecraft;

public final class SharedConstants {
    private static final WorldVersion VERSION = () -> "1.21.11";

    private SharedConstants() {
    }

    public static WorldVersion getCurrentVersion() {
        return VERSION;
    }
}
