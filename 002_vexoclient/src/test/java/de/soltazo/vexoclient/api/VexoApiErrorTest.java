/*
 * Runs the same call twice against one relay: first while the relay's state holds a ban, then
 * after the relay is stopped. Each time the error callback must receive the German sentence, and
 * VexoApi's public fields must match it.
 */
package de.soltazo.vexoclient.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Relay failures reach the caller as VexoApi's German sentences. */
class VexoApiErrorTest {
    @TempDir
    static Path game;
    private static RelayRun run;

    @BeforeAll
    static void start() throws Exception {
        JsonObject state = JsonParser.parseString("{\"ban\":{\"reason\":\"Cheats\",\"until\":0}}").getAsJsonObject();
        run = new RelayRun(game, state);
    }

    @AfterAll
    static void stop() {
        run.stop();
    }

    @Test
    void banAndUnreachableRelayBecomeGermanMessages() {
        AtomicReference<String> msg = new AtomicReference<>();
        // The success callback writes "ok" and the error callback writes the message, so msg shows
        // which path ran and with what text.
        VexoApi.call("account/me", null, res -> msg.set("ok"), msg::set);
        run.tickUntil(() -> msg.get() != null);
        assertEquals("Dein Account ist gesperrt: Cheats", msg.get());
        assertTrue(VexoApi.banned);
        assertEquals("Cheats", VexoApi.banReason);
        assertTrue(Files.exists(game.resolve("vexoclient/ban.json")), "the ban is kept for the next start");

        // Stopping the relay makes the next call fail to connect. This has to come after the ban
        // check, which needs the relay running.
        run.relay.stop();
        // Cleared so tickUntil waits for the second reply instead of seeing the first one.
        msg.set(null);
        VexoApi.call("account/me", null, res -> msg.set("ok"), msg::set);
        run.tickUntil(() -> msg.get() != null);
        assertEquals("VexoClient-Server nicht erreichbar.", msg.get());
        assertFalse(VexoApi.connected);
        assertEquals("VexoClient-Server nicht erreichbar.", VexoApi.error);
    }
}
