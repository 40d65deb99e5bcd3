/*
 * Tests Http's lenient JSON readers, its normalising of relay addresses, and how replies turn into
 * JsonObjects or ApiExceptions. The reply tests use a local HttpServer on a free port with three
 * routes, and a port that nothing listens on for the offline case.
 */
package de.soltazo.vexoclient.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class HttpTest {

    @Test
    void jsonReadersFallBackOnMissingNullAndWrongTypes() {
        // The object holds one field of each JSON kind, so every reader is tried on its own type,
        // on null, on a missing field and on the wrong types.
        JsonObject o = JsonParser.parseString(
            "{\"s\":\"x\",\"n\":42,\"b\":true,\"d\":1.5,\"o\":{},\"nul\":null,\"arr\":[1],\"txt\":\"abc\"}").getAsJsonObject();
        assertEquals("x", Http.str(o, "s", "def"));
        assertEquals("def", Http.str(null, "s", "def"), "a null object (e.g. e.body) gives the default");
        assertEquals("def", Http.str(o, "nul", "def"));
        assertEquals("def", Http.str(o, "o", "def"));
        assertEquals(42L, Http.lng(o, "n", 7));
        assertEquals(7L, Http.lng(o, "txt", 7));
        assertEquals(7L, Http.lng(o, "b", 7));
        assertEquals(7L, Http.lng(o, "missing", 7));
        assertTrue(Http.bool(o, "b", false));
        // The default true comes back for the number 42, which shows that a number is not read as
        // a boolean.
        assertTrue(Http.bool(o, "n", true), "a number is no boolean");
        assertEquals(1.5, Http.dbl(o, "d", 0));
        // An array holding one number is still the wrong type, so the default comes back.
        assertEquals(1.0, Http.dbl(o, "arr", 1.0));
        assertEquals(new JsonObject(), Http.obj(o, "o"));
        assertNull(Http.obj(o, "s"));
        assertNull(Http.obj(null, "o"));
    }

    @Test
    void baseNormalisesRelayAddresses() {
        assertEquals("https://relay.example", Http.base("  https://relay.example/ "));
        // Trailing double slashes are stripped, and applying base again changes nothing.
        assertEquals("http://127.0.0.1:8080", Http.base(Http.base("http://127.0.0.1:8080//")), "idempotent");
        assertEquals("https://relay.example", Http.base("relay.example"));
        assertEquals("", Http.base("   "));
        assertEquals("", Http.base(null));
    }

    @Test
    void repliesBecomeJsonOrApiExceptions() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] in = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            // /echo answers 200 with the request body, /full answers 409 with an error JSON, and
            // anything else 404 with no body.
            int code = path.equals("/echo") ? 200 : path.equals("/full") ? 409 : 404;
            byte[] out = path.equals("/echo") ? in
                : path.equals("/full") ? "{\"error\":\"full\",\"max\":8}".getBytes(StandardCharsets.UTF_8) : new byte[0];
            // For HttpServer, a length of -1 means the reply has no body at all.
            ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            JsonObject body = new JsonObject();
            // The non-ASCII text checks that the body goes out and comes back as UTF-8.
            body.addProperty("text", "Grüße");
            assertEquals(body, Http.post(base + "/echo", body));

            Http.ApiException full = assertThrows(Http.ApiException.class, () -> Http.post(base + "/full", body));
            assertEquals(409, full.code);
            assertEquals("full", full.error);
            // The error reply's body stays on the exception, so callers can read further fields
            // such as max.
            assertEquals(8L, Http.lng(full.body, "max", 0));

            // A bare 404 (relay without the route) still reads as "not found".
            Http.ApiException missing = assertThrows(Http.ApiException.class, () -> Http.get(base + "/live/wait"));
            assertEquals(404, missing.code);
            assertTrue(missing.getMessage().contains("not found"));
            assertNull(missing.body);
        } finally {
            server.stop(0);
        }
    }

    @Test
    void noConnectionIsCodeZeroOffline() throws Exception {
        int port;
        // Port 0 reserves a free loopback port and the socket is closed again, so a connection to
        // that port is refused.
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        Http.ApiException refused = assertThrows(Http.ApiException.class,
            () -> Http.get("http://127.0.0.1:" + port + "/cosmetics"));
        assertEquals(0, refused.code);
        assertEquals("offline", refused.error);
        // No relay configured: Http.base("") + "/path".
        assertEquals(0, assertThrows(Http.ApiException.class, () -> Http.get(Http.base("") + "/twitch/config")).code);
    }
}
