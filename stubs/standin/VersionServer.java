/*
 * Stand-in for the mod's version server (the project's versions list on its hosting site): answers
 * every GET on a loopback port with the versions it was given, as a JSON array of objects holding
 * version_number, in the order given.
 */
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

public final class VersionServer implements AutoCloseable {

	private final HttpServer server;

	public VersionServer(final String... versions) throws IOException {
		final JsonArray list = new JsonArray();
		for (final String version : versions) {
			final JsonObject entry = new JsonObject();
			entry.addProperty("version_number", version);
			list.add(entry);
		}
		final byte[] body = list.toString().getBytes(StandardCharsets.UTF_8);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	/** The versions list's address on this machine. */
	public URI address() {
		return URI.create("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
				+ server.getAddress().getPort() + "/version");
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
