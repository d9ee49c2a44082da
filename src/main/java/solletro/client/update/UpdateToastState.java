/*
 * Holds the update toast's state for one session and decides when it shows. The caller runs load
 * with the game directory to read any skipped version, and may run target to build a filtered
 * download link. offer then keeps the first update verdict, and drops it silently when it matches
 * the skipped version. visible draws the toast only for a pending, unfinished verdict on an
 * inventory screen. dismiss and ignore both end the toast, and ignore also saves the version,
 * while layout and Layout supply the top-right panel geometry and its hit-tests.
 */
package solletro.client.update;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.LoggerFactory;

/**
 * The state of the update toast: the download link and the remembered Ignore
 * choice.
 *
 * <p>Dismissing hides the toast for this session only and writes nothing;
 * Ignore stores the skipped version in the config folder.</p>
 */
final class UpdateToastState {

	/** The settings file's name in the config folder; a plain-JSON object. */
	static final String FILE = "update.json";

	/**
	 * The first verdict offered this session; once set it is never replaced.
	 */
	private UpdateInfo info;
	/**
	 * Set by dismiss, by ignore, or by an offer that matches the skipped version; once true,
	 * nothing more is shown or accepted.
	 */
	private boolean finished;
	/**
	 * Null until load runs; load reports whether it is set, and ignore needs it to know where to
	 * write.
	 */
	private Path folder;
	private String ignored;
	/** The versions link with query hints for the game version and loader. */
	private URI downloads = UpdateChecker.PROJECT_PAGE;

	/** Points the download link at the versions page filtered for the running environment. */
	void target(final String gameVersion, final String loader) {
		// Missing or blank parts leave the link on the plain project page.
		if (gameVersion == null || gameVersion.isBlank() || loader == null || loader.isBlank()) {
			return;
		}
		// Both values are form-encoded before being joined into the query, so a space becomes +
		// and reserved characters are escaped.
		downloads = URI.create(UpdateChecker.PROJECT_PAGE + "/versions"
				+ "?g=" + URLEncoder.encode(gameVersion, StandardCharsets.UTF_8)
				+ "&l=" + URLEncoder.encode(loader, StandardCharsets.UTF_8));
	}

	URI downloads() {
		return downloads;
	}

	/** Reads the ignored version on the first call; an unreadable file is logged and skipped. */
	void load(final Path gameDirectory) {
		// Only the first call reads the file; later calls keep the first folder, even when given
		// another directory.
		if (folder != null) {
			return;
		}
		folder = gameDirectory.resolve("config").resolve("punchy_moves");
		try {
			final Path file = folder.resolve(FILE);
			if (Files.isRegularFile(file)) {
				// A file holding anything other than a JSON object throws here and lands in the
				// catch, so no version is ignored.
				final JsonObject settings = JsonParser.parseString(
						new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
				if (settings.has("ignored_version")) {
					ignored = settings.get("ignored_version").getAsString();
				}
			}
		} catch (IOException | RuntimeException error) {
			LoggerFactory.getLogger("punchy_moves").debug("Update settings unreadable: {}", error.toString());
		}
	}

	/** True once {@link #load} has been called. */
	boolean loaded() {
		return folder != null;
	}

	/** The first verdict of the session wins; later ones, or any after the toast closed, are ignored. */
	void offer(final UpdateInfo info) {
		if (this.info != null || finished) {
			return;
		}
		this.info = info;
		// With no skipped version, ignored is null and equals returns false, so the verdict is
		// kept.
		if (info.latestVersion().equals(ignored)) {
			finished = true; // the player skipped this one: out of sight, no log spam
			return;
		}
		// The logged link is whatever target last set, so target must run before offer for the
		// filtered link to appear.
		LoggerFactory.getLogger("punchy_moves").info("Punchy Moves {} is out (this is {}): {}",
				info.latestVersion(), info.installedVersion(), downloads);
	}

	UpdateInfo info() {
		return info;
	}

	/** True when there is a pending update the player has neither dismissed nor ignored. */
	boolean visible(final boolean screenIsInventory) {
		return info != null && !finished && screenIsInventory;
	}

	/** Hides the toast for this session only. */
	void dismiss() {
		finished = true;
	}

	/** "Ignore": hides the toast now and on every future launch for this version. */
	void ignore() {
		// The toast closes even when nothing can be saved below.
		finished = true;
		// Without a verdict there is nothing to remember, and without load there is no folder to
		// write to.
		if (info == null || folder == null) {
			return;
		}
		ignored = info.latestVersion();
		try {
			Files.createDirectories(folder);
			final JsonObject settings = new JsonObject();
			settings.addProperty("ignored_version", ignored);
			// The whole file is replaced by a one-key object holding ignored_version, followed by
			// a newline.
			Files.write(folder.resolve(FILE), (settings + "\n").getBytes(StandardCharsets.UTF_8));
		} catch (IOException error) {
			LoggerFactory.getLogger("punchy_moves").warn("Could not save the ignored update: {}", error.toString());
		}
	}

	/**
	 * Geometry for the toast panel, with the hit-test rectangles for its
	 * interactive parts.
	 *
	 * @param x the panel's left edge
	 * @param y the panel's top edge
	 * @param width the panel width
	 * @param height the panel height
	 */
	record Layout(int x, int y, int width, int height) {

		/** Height of the title row (with the dismiss button inside). */
		static final int TITLE = 20;

		/** Height of the action buttons. */
		static final int BUTTON = 20;

		/** Top edge of the download button's row. */
		static final int UPDATE_TOP = TITLE + 36;

		/** Top edge of the ignore button's row. */
		static final int IGNORE_TOP = UPDATE_TOP + BUTTON + 4;

		/** The panel's total height. */
		static final int HEIGHT = IGNORE_TOP + BUTTON + 8;

		boolean contains(final double mouseX, final double mouseY) {
			return inside(mouseX, mouseY, x, y, x + width, y + height);
		}

		/** The dismiss corner in the title row. */
		boolean close(final double mouseX, final double mouseY) {
			// This is a 14 by 14 square, inset 4 pixels from the right edge and 3 from the top.
			return inside(mouseX, mouseY, x + width - 18, y + 3, x + width - 4, y + TITLE - 3);
		}

		boolean update(final double mouseX, final double mouseY) {
			return inside(mouseX, mouseY, x + 8, y + UPDATE_TOP, x + width - 8, y + UPDATE_TOP + BUTTON);
		}

		boolean ignore(final double mouseX, final double mouseY) {
			// The rows start 56 and 80 below the top, leaving a 4-pixel gap between buttons and a
			// panel 108 high.
			return inside(mouseX, mouseY, x + 8, y + IGNORE_TOP, x + width - 8, y + IGNORE_TOP + BUTTON);
		}

		private static boolean inside(final double mouseX, final double mouseY,
				final int left, final int top, final int right, final int bottom) {
			// Edges are half-open: a point on the left or top edge counts, but one on the right or
			// bottom does not, so adjacent rectangles never both claim a pixel.
			return mouseX >= left && mouseX < right && mouseY >= top && mouseY < bottom;
		}
	}

	/**
	 * Places the panel in the top-right corner within the screen margin.
	 *
	 * @param screenWidth the screen width in pixels
	 */
	static Layout layout(final int screenWidth) {
		final int margin = 8;
		// The width is the screen width less both margins, held between 120 and 196. A 400-wide
		// screen gives width 196 at x 196; a 200-wide screen gives width 184 at x 8.
		final int width = Math.min(196, Math.max(120, screenWidth - margin * 2));
		return new Layout(screenWidth - width - margin, margin, width, Layout.HEIGHT);
	}
}
