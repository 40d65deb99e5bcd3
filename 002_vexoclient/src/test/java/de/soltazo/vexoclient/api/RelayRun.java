/*
 * Starts a RelayServer on a port the system picks, writes a session file pointing the mod at that
 * server, and starts the game in the given folder. Tests then drive the game with tickUntil and
 * inspect the relay through state() and log(). The constructor's order matters: the relay's state
 * file is written before the relay starts, and the session file before TestGame.start runs. stop()
 * shuts the game down before the relay.
 */
package de.soltazo.vexoclient.api;

import static org.junit.jupiter.api.Assertions.fail;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.soltazo.vexoclient.TestGame;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.class_310;

import standin.relay.RelayServer;

/** Test fixture: the relay stand-in on a free port, the launcher's session file pointing at it, and the mod started in a temp game dir. */
public final class RelayRun {
    static final String TOKEN = "test-token-0123456789";
    /** The stand-in client's player: the offline UUID of "Spieler". */
    static final String ME = UUID.nameUUIDFromBytes("OfflinePlayer:Spieler".getBytes(StandardCharsets.UTF_8)).toString();

    final Path game;
    final RelayServer relay;
    public final class_310 mc;

    /** {@code state} is the relay's state file content; account uuid/name and token are filled in. */
    public RelayRun(Path game, JsonObject state) throws IOException {
        this.game = game;
        // Account fields the test supplied stay; only uuid and name are overwritten, so relay
        // state and session file always name the same player.
        JsonObject acc = state.has("account") ? state.getAsJsonObject("account") : new JsonObject();
        acc.addProperty("uuid", ME);
        acc.addProperty("name", "Spieler");
        state.add("account", acc);
        state.addProperty("token", TOKEN);
        Files.writeString(game.resolve("relay-state.json"), state.toString());
        // Port 0 lets the system choose a free port; relay.port() then gives the chosen one for
        // the session URL.
        relay = RelayServer.start(0, game.resolve("relay-state.json"), game.resolve("relay.log"));
        JsonObject ses = new JsonObject();
        ses.addProperty("relay", "http://127.0.0.1:" + relay.port());
        ses.addProperty("uuid", ME);
        ses.addProperty("name", "Spieler");
        ses.addProperty("token", TOKEN);
        Files.createDirectories(game.resolve("config"));
        Files.writeString(game.resolve("config/vexoclient-session.json"), ses.toString());
        mc = TestGame.start(game);
    }

    /** Runs client ticks (which deliver the mod's relay callbacks) until {@code done} holds, at most 10 s. */
    public void tickUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        // done is checked before each tick, so a condition that already holds returns at once with
        // no tick at all. Otherwise it ticks about every 5 ms until the condition holds or 10 s
        // pass.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for the relay round trip");
            mc.standinTick();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Re-read on every call, so it shows whatever the relay has written since the last read.
     */
    JsonObject state() throws IOException {
        return JsonParser.parseString(Files.readString(game.resolve("relay-state.json"))).getAsJsonObject();
    }

    String log() throws IOException {
        return Files.readString(game.resolve("relay.log"));
    }

    public void stop() {
        TestGame.stop(mc);
        relay.stop();
    }
}
