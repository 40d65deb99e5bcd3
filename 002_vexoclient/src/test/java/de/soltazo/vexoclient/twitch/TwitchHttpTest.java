/*
 * Covers TwitchHttp's JSON readers and its HTTP calls. The readers get an offline reply, missing
 * keys and null, and must fall back to empty objects or the given defaults. A local HttpServer
 * records each request body and answers 401 with JSON or, for /html, 502 with HTML. That lets the
 * test check form encoding and how a failed reply keeps its code and JSON message, or a fallback
 * text.
 */
package de.soltazo.vexoclient.twitch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class TwitchHttpTest {

    @Test
    void readersNeverHandOutNullObjects() {
        JsonObject offline = JsonParser.parseString("{\"data\":[],\"total\":\"many\"}").getAsJsonObject();
        assertEquals(new JsonObject(), TwitchHttp.first(offline), "no live stream: empty object");
        assertEquals(new JsonObject(), TwitchHttp.first(null));
        assertEquals(new JsonObject(), TwitchHttp.obj(offline, "event"));
        // "total" holds a string that isn't a number, so num falls back to -1.
        assertEquals(-1, TwitchHttp.num(offline, "total", -1));
        assertEquals("", TwitchHttp.str(TwitchHttp.first(offline), "type", ""));
    }

    @Test
    void failedRepliesKeepCodeMessageAndJson() throws Exception {
        StringBuilder seen = new StringBuilder();
        // Port 0 lets the OS pick a free port, which is read back for base.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Each body is appended; seen is checked right after the POST, before the GET reaches
            // the handler.
            seen.append(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            boolean html = ex.getRequestURI().getPath().equals("/html");
            byte[] out = (html ? "<html>bad gateway</html>" : "{\"status\":401,\"message\":\"invalid access token\"}")
                .getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(html ? 502 : 401, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            Map<String, String> form = new LinkedHashMap<>();
            form.put("client_id", "abc");
            // Form encoding turns '+' into %2B and the space into '+', so x+y z becomes x%2By+z;
            // LinkedHashMap keeps the pairs in insertion order.
            form.put("refresh_token", "x+y z");
            TwitchHttp.Res r = TwitchHttp.postForm(base + "/oauth2/token", form);
            assertEquals("client_id=abc&refresh_token=x%2By+z", seen.toString());
            assertFalse(r.ok());
            assertEquals(401, r.code());
            assertEquals("invalid access token", r.message());

            TwitchHttp.Res h = TwitchHttp.request("GET", base + "/html", null, "OAuth t", null, null);
            assertEquals(new JsonObject(), h.json(), "a body without JSON gives an empty object");
            // The body has no JSON message, so message falls back to a text built from the status
            // code.
            assertEquals("Fehler 502", h.message());
        } finally {
            server.stop(0);
        }
    }
}
