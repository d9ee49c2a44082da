/*
 * Checks for a newer release of the mod. start asks the versions list for this session in the
 * background and keeps the newest parseable version when it is above the installed one; the
 * container screens then hand their frames and clicks to renderToast and clickToast, which feed the
 * verdict to the session's UpdateToastState and draw or answer the toast it describes.
 */
package solletro.client.update;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.minecraft.SharedConstants;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

import org.slf4j.LoggerFactory;

public final class UpdateChecker {

	/** The mod's project page; the versions list sits under it. */
	public static final URI PROJECT_PAGE = URI.create("https://modrinth.com/mod/punchy-moves");

	/**
	 * The setting (a system property) naming the versions list's address; unset, it is the
	 * project's list on the site's API, a JSON array of objects holding version_number.
	 */
	static final String ADDRESS_PROPERTY = "punchy_moves.update_url";

	private static final String DEFAULT_ADDRESS = "https://api.modrinth.com/v2/project/punchy-moves/version";

	private static UpdateToastState toast = new UpdateToastState();
	private static CompletableFuture<UpdateInfo> verdict = CompletableFuture.completedFuture(null);
	private static String loader;

	private UpdateChecker() {
	}

	/** Starts this session's check for a release newer than version, run on the game's IO pool. */
	public static void start(final String version, final String loader) {
		toast = new UpdateToastState();
		UpdateChecker.loader = loader;
		verdict = CompletableFuture.supplyAsync(() -> check(version), Util.ioPool());
	}

	/** The verdict, or null when the list holds nothing newer or cannot be had. */
	private static UpdateInfo check(final String version) {
		final Optional<UpdateVersion> installed = UpdateVersion.parse(version);
		if (installed.isEmpty()) {
			return null;
		}
		try (HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build()) {
			final HttpResponse<String> response = client.send(
					HttpRequest.newBuilder(URI.create(System.getProperty(ADDRESS_PROPERTY, DEFAULT_ADDRESS)))
							.timeout(Duration.ofSeconds(10)).header("User-Agent", "punchy_moves/" + version).build(),
					HttpResponse.BodyHandlers.ofString());
			if (response.statusCode() != 200) {
				throw new IOException("status " + response.statusCode());
			}
			String latest = null;
			UpdateVersion newest = installed.get();
			for (final JsonElement entry : JsonParser.parseString(response.body()).getAsJsonArray()) {
				// Text that does not parse as a version (MC26.3) is passed over.
				final String text = entry.getAsJsonObject().get("version_number").getAsString();
				final Optional<UpdateVersion> parsed = UpdateVersion.parse(text);
				if (parsed.isPresent() && parsed.get().compareTo(newest) > 0) {
					newest = parsed.get();
					latest = text;
				}
			}
			return latest == null ? null : new UpdateInfo(latest, version);
		} catch (IOException | RuntimeException | InterruptedException error) {
			if (error instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
			LoggerFactory.getLogger("punchy_moves").debug("Update check failed: {}", error.toString());
			return null;
		}
	}

	/**
	 * Offers the verdict once it has come, after reading the skipped version and aiming the link on
	 * the first one; true to draw the toast.
	 */
	private static boolean visible(final boolean inventory) {
		final UpdateInfo info = verdict.getNow(null);
		if (info != null) {
			if (!toast.loaded()) {
				toast.load(Minecraft.getInstance().gameDirectory.toPath());
				toast.target(SharedConstants.getCurrentVersion().name(), loader);
			}
			toast.offer(info);
		}
		return toast.visible(inventory);
	}

	/** Draws the toast over a container screen's frame when it is showing. */
	public static void renderToast(final GuiGraphics graphics, final int screenWidth, final boolean inventory) {
		if (!visible(inventory)) {
			return;
		}
		final UpdateToastState.Layout layout = UpdateToastState.layout(screenWidth);
		final Font font = Minecraft.getInstance().font;
		final int x = layout.x();
		final int y = layout.y();
		final int right = x + layout.width();
		graphics.fill(x, y, right, y + layout.height(), 0xE0101010);
		graphics.drawString(font, "Punchy Moves update", x + 8, y + 6, 0xFFFFFF55);
		graphics.drawString(font, "x", right - 14, y + 6, 0xFFFFFFFF);
		graphics.drawString(font, toast.info().latestVersion() + " is out", x + 8, y + UpdateToastState.Layout.TITLE + 4,
				0xFFFFFFFF);
		graphics.drawString(font, "You have " + toast.info().installedVersion(), x + 8,
				y + UpdateToastState.Layout.TITLE + 18, 0xFFAAAAAA);
		button(graphics, font, "Update", x, y + UpdateToastState.Layout.UPDATE_TOP, right);
		button(graphics, font, "Ignore this version", x, y + UpdateToastState.Layout.IGNORE_TOP, right);
	}

	private static void button(final GuiGraphics graphics, final Font font, final String label, final int x,
			final int top, final int right) {
		graphics.fill(x + 8, top, right - 8, top + UpdateToastState.Layout.BUTTON, 0xFF3C3C3C);
		graphics.drawString(font, label, x + 14, top + 6, 0xFFFFFFFF);
	}

	/**
	 * Answers a left click on a showing toast: the corner dismisses it, Update opens the download
	 * link and closes it, Ignore skips this version for good. True when the click fell on the panel.
	 */
	public static boolean clickToast(final double mouseX, final double mouseY, final int screenWidth,
			final boolean inventory) {
		if (!visible(inventory)) {
			return false;
		}
		final UpdateToastState.Layout layout = UpdateToastState.layout(screenWidth);
		if (layout.close(mouseX, mouseY)) {
			toast.dismiss();
		} else if (layout.update(mouseX, mouseY)) {
			Util.getPlatform().openUri(toast.downloads());
			toast.dismiss();
		} else if (layout.ignore(mouseX, mouseY)) {
			toast.ignore();
		}
		return layout.contains(mouseX, mouseY);
	}
}
