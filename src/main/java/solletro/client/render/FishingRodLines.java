/*
 * Draws fishing lines from rod rigs; its caches are keyed by baked quads.
 */
package solletro.client.render;

public final class FishingRodLines {
    private FishingRodLines() {
    }

    /** Drops the caches keyed by baked quads; runs on every resource reload. */
    public static void clear() {
    }
}
