/*
 * Wraps blocking JSON requests to the relay and provides fallback readers for the replies. Callers
 * turn a configured address into a prefix with base(), append a path, and call get or post on the
 * IO pool. Both go through request(), which sends with the shared HTTP/1.1 client and either
 * returns the parsed object or throws ApiException. The str, lng, dbl, bool and obj readers then
 * pull fields out of that object, handing back a default instead of throwing for a missing field.
 */
package de.soltazo.vexoclient.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * JSON over HTTP to the VexoClient relay, null-safe readers for JSON fields and
 * the shared background executor. All requests block, so they run on {@link #IO}.
 */
public final class Http {
    /** Background pool for relay requests and downloads; daemon threads never hold the game open. */
    public static final ExecutorService IO = Executors.newCachedThreadPool(r -> {
        // Every worker gets the same name. The cached pool creates threads on demand and reuses
        // idle ones, so concurrent requests do not queue behind one another.
        Thread t = new Thread(r, "VexoClient-IO");
        t.setDaemon(true);
        return t;
    });

    // HTTP/1.1 only: plain-http relays (e.g. a local one) need no h2c upgrade.
    private static final HttpClient CLIENT = HttpClient.newBuilder()
        .version(HttpClient.Version.HTTP_1_1)
        .connectTimeout(Duration.ofSeconds(5))
        .build();
    /**
     * Covers the whole exchange of get and post. The 5-second connect timeout on CLIENT applies
     * separately, and request() callers may pass a different value.
     */
    private static final int TIMEOUT_MS = 15_000;

    private Http() {}

    /**
     * A failed relay call. {@code code} is the HTTP status, 0 when no connection was made;
     * {@code error} is the relay's {"error": ...} text (never null for thrown ones);
     * {@code body} is the parsed error reply or null.
     */
    public static final class ApiException extends Exception {
        public final int code;
        public final String error;
        public final JsonObject body;

        public ApiException(int code, String error, JsonObject body) {
            super(error);
            this.code = code;
            this.error = error;
            this.body = body;
        }
    }

    /**
     * Relay address ready for {@code base + "/path"}: trimmed, without trailing slashes,
     * https:// when no scheme is given; null or blank gives "". Applying it twice changes nothing.
     */
    public static String base(String url) {
        if (url == null) return "";
        String s = url.trim();
        while (s.endsWith("/")) s = s.substring(0, s.length() - 1);
        if (!s.isEmpty() && !s.contains("://")) s = "https://" + s;
        return s;
    }

    public static JsonObject get(String url) throws ApiException {
        return request("GET", url, null, TIMEOUT_MS);
    }

    public static JsonObject post(String url, JsonObject body) throws ApiException {
        return request("POST", url, body, TIMEOUT_MS);
    }

    /**
     * Sends {@code body} (or nothing when null) as JSON and returns the JSON reply; an empty
     * reply gives an empty object. A non-2xx status throws with the relay's error text, a
     * connection failure or an unusable address throws code 0 "offline".
     */
    public static JsonObject request(String method, String url, JsonObject body, int timeoutMs) throws ApiException {
        HttpResponse<String> res;
        try {
            // URI.create throws IllegalArgumentException for a malformed url, which the catch
            // below turns into code 0 "offline".
            HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(url))
                .timeout(Duration.ofMillis(timeoutMs))
                .header("User-Agent", "VexoClient-Mod")
                .header("Accept", "application/json");
            // Content-Type is only set with a body, so a GET sends neither the header nor content.
            if (body != null) b.header("Content-Type", "application/json; charset=utf-8");
            b.method(method, body == null ? HttpRequest.BodyPublishers.noBody()
                : HttpRequest.BodyPublishers.ofString(body.toString(), StandardCharsets.UTF_8));
            // Blocks the calling thread until the reply or the timeout. An HttpTimeoutException is
            // an IOException, so a timeout also reports "offline".
            res = CLIENT.send(b.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        } catch (IllegalArgumentException | IOException e) {
            // Also an empty relay address ("" + "/path" has no scheme).
            throw new ApiException(0, "offline", null);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the IO thread or caller can still see the
            // interruption after the exception.
            Thread.currentThread().interrupt();
            throw new ApiException(0, "offline", null);
        }
        int code = res.statusCode();
        // Trimmed so a whitespace-only body counts as empty.
        String text = res.body() == null ? "" : res.body().trim();
        // Integer division keeps exactly 200..299: 204 / 100 is 2, while 199 / 100 is 1 and 300 /
        // 100 is 3.
        if (code / 100 == 2) {
            // A 2xx reply that is not a JSON object throws a RuntimeException, as callers expect.
            return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        }
        // err stays null unless the error body parses as a JSON object, so an array or a plain
        // string body also gives null.
        JsonObject err = null;
        try {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonObject()) err = e.getAsJsonObject();
        } catch (JsonParseException ignored) {
            // e.g. an HTML page from a proxy
        }
        // str() returns "" when err is null or its "error" field is missing or not text. Example:
        // a 500 with an HTML page gives "http 500", a 404 with {"error":"x"} keeps "x".
        String error = str(err, "error", "");
        // A bare 404 means the relay lacks the route; callers look for "not found".
        if (error.isEmpty()) error = code == 404 ? "not found" : "http " + code;
        throw new ApiException(code, error, err);
    }

    /**
     * Shared by the scalar readers: only primitives (strings, numbers, booleans) pass; JSON null,
     * objects and arrays come back as null so each reader falls back to its default.
     */
    private static JsonElement field(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonPrimitive() ? e : null;
    }

    /** Text of a field; {@code def} when o is null or the field is missing, JSON null, an object or an array. */
    public static String str(JsonObject o, String key, String def) {
        JsonElement e = field(o, key);
        return e == null ? def : e.getAsString();
    }

    /** Number of a field; {@code def} when missing or not a number. */
    public static long lng(JsonObject o, String key, long def) {
        JsonElement e = field(o, key);
        try {
            // A number primitive is truncated, so 4.7 gives 4. A string primitive is parsed, so
            // "42" gives 42, while "4.2", "abc" or a boolean throw NumberFormatException and fall
            // back to def.
            return e == null ? def : e.getAsLong();
        } catch (NumberFormatException ex) {
            return def;
        }
    }

    /**
     * Like lng: a numeric string such as "2.5" parses to 2.5, and text that is no number gives
     * def.
     */
    public static double dbl(JsonObject o, String key, double def) {
        JsonElement e = field(o, key);
        try {
            return e == null ? def : e.getAsDouble();
        } catch (NumberFormatException ex) {
            return def;
        }
    }

    /** A JSON boolean; anything else gives {@code def}. */
    public static boolean bool(JsonObject o, String key, boolean def) {
        JsonElement e = field(o, key);
        // isBoolean is tested first because getAsBoolean on a string primitive would parse it;
        // this way the string "true" gives def.
        return e != null && e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean() : def;
    }

    /** The object in a field, or null when o is null or the field is missing or no object. */
    public static JsonObject obj(JsonObject o, String key) {
        // Unlike field(), only objects pass, so a primitive or an array in the field gives null.
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }
}
