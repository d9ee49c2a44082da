/*
 * Checks for a newer release of the mod.
 */
package solletro.client.update;

import java.net.URI;

public final class UpdateChecker {

	/** The mod's project page; the versions list sits under it. */
	public static final URI PROJECT_PAGE = URI.create("https://modrinth.com/mod/punchy-moves");

	private UpdateChecker() {
	}
}
