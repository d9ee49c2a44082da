/*
 * Stand-in for Minecraft's Util: the background pool for IO work and the platform that opens links.
 */
package net.minecraft;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public final class Util {
    /** The links opened, in order: the stand-in has no browser to hand them to. */
    public static final List<URI> OPENED = new ArrayList<>();

    private Util() {
    }

    /** Runs the IO work at once, so the host sees its outcome by its next event. */
    public static Executor ioPool() {
        return Runnable::run;
    }

    public static OS getPlatform() {
        return OS.LINUX;
    }

    public enum OS {
        LINUX;

        public void openUri(URI uri) {
            OPENED.add(uri);
        }
    }
}
