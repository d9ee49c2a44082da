/*
 * The update check against the stand-in version server, seen through the inventory screen's frames
 * and clicks: newer, older or equal and failing servers, the update link, close, and ignore across
 * a restart.
 */
package solletro.client.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.MouseButtonEvent;

import standin.VersionServer;

class UpdateCheckerTest {
    /**
     * The value the property held before any test set it; each test ends by restarting the check
     * with it, so no test's server address carries into the next.
     */
    private static final String DOWN = System.getProperty(UpdateChecker.ADDRESS_PROPERTY);
    /** On a 427-wide screen the panel spans x 223-419 and y 8-116. */
    private static final String PANEL = "fill 223 8 419 116";

    @TempDir
    private Path game;

    /** A game start on the same game folder, with the mod's check asking address. */
    private AbstractContainerScreen<?> start(URI address, String installed) {
        // Set before UpdateChecker.start so that the check asks this address.
        System.setProperty(UpdateChecker.ADDRESS_PROPERTY, address.toString());
        // A new Minecraft on the same per-test folder acts as a game restart: what the mod saved
        // under config/ is still there.
        new Minecraft(game.toFile());
        UpdateChecker.start(installed, "fabric");
        AbstractContainerScreen<?> screen = new InventoryScreen(null);
        // A width of 427 places the panel at x 223-419, as PANEL records.
        screen.init(427, 240);
        return screen;
    }

    private static List<String> frame(AbstractContainerScreen<?> screen) {
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, 0, 0, 0F);
        return graphics.drawn;
    }

    private static boolean click(AbstractContainerScreen<?> screen, double x, double y) {
        return screen.mouseClicked(new MouseButtonEvent(x, y, 0), false);
    }

    @AfterEach
    void startAgainWithTheServerDown() {
        System.setProperty(UpdateChecker.ADDRESS_PROPERTY, DOWN);
        UpdateChecker.start("1.0.0", "fabric");
    }

    @Test
    void newerVersionShowsTheToastAndUpdateOpensTheFilteredLink() throws IOException {
        // The toast names 1.2.0, the newest of these, so neither their order nor the entry MC26.3
        // decides it.
        try (VersionServer server = new VersionServer("1.0.0", "1.2.0", "MC26.3", "1.1.5")) {
            AbstractContainerScreen<?> screen = start(server.address(), "1.0.0");
            List<String> drawn = frame(screen);
            assertEquals(PANEL, drawn.getFirst());
            assertTrue(drawn.contains("text 231 32 1.2.0 is out"), drawn::toString);
            assertTrue(drawn.contains("text 231 46 You have 1.0.0"), drawn::toString);
            // The creative inventory draws the same panel in the same place.
            CreativeModeInventoryScreen creative = new CreativeModeInventoryScreen(0, 0);
            creative.init(427, 240);
            assertEquals(PANEL, frame(creative).getFirst());

            assertFalse(click(screen, 100, 100), "a click beside the panel goes to the screen");
            // (300, 70) lies inside the panel; the opened link carries the loader passed to start
            // as l=fabric.
            assertTrue(click(screen, 300, 70));
            assertEquals(URI.create("https://modrinth.com/mod/punchy-moves/versions?g=1.21.11&l=fabric"),
                    Util.OPENED.getLast());
            // After the update click the toast no longer draws.
            assertEquals(List.of(), frame(screen));
        }
    }

    @Test
    void olderOrEqualVersionsShowNothing() throws IOException {
        // Against 1.0.0 none of these counts as newer, including 1.0, a build suffix after + and
        // an -rc.1 pre-release.
        try (VersionServer server = new VersionServer("0.9.0", "1.0", "1.0.0+build.5", "1.0.0-rc.1")) {
            assertEquals(List.of(), frame(start(server.address(), "1.0.0")));
        }
    }

    @Test
    void closeHoldsForTheSessionAndIgnoreForThisVersionAfterARestart() throws IOException {
        try (VersionServer server = new VersionServer("1.2.0")) {
            AbstractContainerScreen<?> screen = start(server.address(), "1.0.0");
            // (405, 15) is near the panel's top right corner at 419, 8; closing hides the toast
            // for this start only, as the next start shows it again.
            assertTrue(click(screen, 405, 15));
            assertEquals(List.of(), frame(screen));

            screen = start(server.address(), "1.0.0");
            assertEquals(PANEL, frame(screen).getFirst());
            // (300, 95) is the ignore click; it hides the toast and records 1.2.0 in the config
            // file.
            assertTrue(click(screen, 300, 95));
            assertEquals(List.of(), frame(screen));
            assertEquals("{\"ignored_version\":\"1.2.0\"}\n",
                    Files.readString(game.resolve("config/punchy_moves/update.json")));

            // A third start stays silent because the served version is the ignored one.
            assertEquals(List.of(), frame(start(server.address(), "1.0.0")));
        }
        // A newer 1.3.0 brings the toast back: the ignore holds only for the version it names.
        try (VersionServer server = new VersionServer("1.3.0")) {
            assertEquals(PANEL, frame(start(server.address(), "1.0.0")).getFirst());
        }
    }

    @Test
    void serverThatIsDownLeavesNoToast() throws IOException {
        VersionServer server = new VersionServer("1.2.0");
        // Closing the server before the check leaves its address with nothing answering.
        server.close();
        assertEquals(List.of(), frame(start(server.address(), "1.0.0")));
    }
}
