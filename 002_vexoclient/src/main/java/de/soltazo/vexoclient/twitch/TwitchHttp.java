/*
 * Sends blocking HTTP requests to Twitch through one shared HttpClient and turns every reply into
 * a Res carrying the status, the body as a JSON object and an error message. helix and postForm
 * only assemble the URL, headers and body for request. The static helpers read fields from the
 * parsed objects with defaults, so callers never receive null.
 */
package de.soltazo.vexoclient.twitch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import de.soltazo.vexoclient.api.Http;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

/** HTTP zu Twitch selbst (Helix, OAuth). Blockiert; nur aus Hintergrund-Threads aufrufen. */
final class TwitchHttp {
	private static final String HELIX = "https://api.twitch.tv/helix";
	/**
	 * Shared by all calls. The 5 s limit covers connecting only; each request adds its own 10 s
	 * limit.
	 */
	private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();

	private TwitchHttp() {}

	/** A Twitch reply. {@code json} is never null (empty without a JSON object body);
	 *  {@code message} is Twitch's error text or "Fehler <code>". */
	record Res(int code, JsonObject json, String message) {
		/**
		 * Any 2xx counts as ok: 204 gives 2 and is ok, while 301 gives 3 and is not.
		 */
		boolean ok() { return code / 100 == 2; }
	}

	/** Helix call with app client id and user token; {@code body} is sent as JSON, null sends none. */
	static Res helix(String method, String path, String clientId, String token, JsonObject body)
			throws IOException, InterruptedException {
		// Without a body, neither a Content-Type header nor content is sent.
		return request(method, HELIX + path, clientId, "Bearer " + token,
			body == null ? null : "application/json", body == null ? null : body.toString());
	}

	/** POST as application/x-www-form-urlencoded, fields in map order. */
	static Res postForm(String url, Map<String, String> form) throws IOException, InterruptedException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : form.entrySet()) {
			// The separator goes only between pairs: keys a and b with values x y and 1 give
			// a=x+y&b=1, since URLEncoder writes a space as +.
			if (sb.length() > 0) sb.append('&');
			sb.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
				.append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
		}
		// Form posts carry no Client-Id or Authorization header.
		return request("POST", url, null, null, "application/x-www-form-urlencoded", sb.toString());
	}

	/** {@code authorization} is the full header value ("Bearer …" / "OAuth …"); null parameters are left out. */
	static Res request(String method, String url, String clientId, String authorization, String contentType,
			String body) throws IOException, InterruptedException {
		HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(10))
			.method(method, body == null ? HttpRequest.BodyPublishers.noBody()
				: HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8));
		if (clientId != null) b.header("Client-Id", clientId);
		if (authorization != null) b.header("Authorization", authorization);
		if (contentType != null) b.header("Content-Type", contentType);
		HttpResponse<String> r = CLIENT.send(b.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
		JsonObject json = new JsonObject();
		try {
			JsonElement e = JsonParser.parseString(r.body() == null ? "" : r.body());
			// A body that is an array or other non-object JSON leaves json empty, the same as no
			// JSON at all.
			if (e.isJsonObject()) json = e.getAsJsonObject();
		} catch (JsonParseException ignored) {
			// no JSON body
		}
		String msg = str(json, "message", "");
		// Falls back to the status, so a 404 without a message becomes Fehler 404. Successful
		// replies carry this text too; only ok() tells them apart.
		return new Res(r.statusCode(), json, msg.isEmpty() ? "Fehler " + r.statusCode() : msg);
	}

	static String str(JsonObject o, String key, String def) {
		return Http.str(o, key, def);
	}

	static int num(JsonObject o, String key, int def) {
		long v = Http.lng(o, key, def);
		// Range-checked instead of cast, so 3000000000 returns def rather than a wrapped negative
		// number.
		return v < Integer.MIN_VALUE || v > Integer.MAX_VALUE ? def : (int) v;
	}

	static boolean bool(JsonObject o, String key, boolean def) {
		return Http.bool(o, key, def);
	}

	/** The object in a field, or an empty object (never null), so event handlers can read on. */
	static JsonObject obj(JsonObject o, String key) {
		JsonObject r = Http.obj(o, key);
		return r != null ? r : new JsonObject();
	}

	/** First object of the Helix "data" array, or an empty object (e.g. no stream running). */
	static JsonObject first(JsonObject o) {
		JsonElement d = o == null ? null : o.get("data");
		// Missing data, data that is not an array, and an empty array all give an empty object.
		if (d == null || !d.isJsonArray() || d.getAsJsonArray().isEmpty()) return new JsonObject();
		JsonElement e = d.getAsJsonArray().get(0);
		// A first element that is not an object also gives an empty object; later elements are
		// never read.
		return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
	}
}
