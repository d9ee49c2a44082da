/*
 * Drives the mod's tutorial hints from the HUD tick.
 */
package solletro.client.tutorial;

public final class TutorialManager {
    private TutorialManager() {
    }

    public static void tick() {
    }
}
