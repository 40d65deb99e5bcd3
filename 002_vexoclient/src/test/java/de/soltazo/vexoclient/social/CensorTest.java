package de.soltazo.vexoclient.social;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.Loader;
import standin.relay.RelayServer;

/** The chat censor (job 93): the word list comes from the relay (here its stand-in); the chat mixin asks censor() per line. */
class CensorTest {

    @Test
    void wordsFromTheRelayAreStarredOutInChatLines(@TempDir Path game) throws IOException {
        String me = UUID.nameUUIDFromBytes("OfflinePlayer:Spieler".getBytes(StandardCharsets.UTF_8)).toString();
        String token = "censor-test-token-0123";
        Files.writeString(game.resolve("relay.json"), "{\"account\":{\"uuid\":\"" + me + "\",\"name\":\"Spieler\"},\"token\":\""
                + token + "\",\"censor_words\":[\"mist\",\"x\"]}");
        RelayServer relay = RelayServer.start(0, game.resolve("relay.json"), game.resolve("relay.log"));
        try {
            Files.createDirectories(game.resolve("config"));
            Files.writeString(game.resolve("config/vexoclient-session.json"), "{\"relay\":\"http://127.0.0.1:" + relay.port()
                    + "\",\"uuid\":\"" + me + "\",\"name\":\"Spieler\",\"token\":\"" + token + "\"}");
            System.setProperty("standin.gameDir", game.toString());
            class_310 mc = Loader.start();

            assertNull(Censor.censor("So ein M1st, echt"), "the list is still on its way");
            long end = System.currentTimeMillis() + 10_000;
            String out;
            while ((out = Censor.censor("So ein M1st, echt")) == null && System.currentTimeMillis() < end) mc.standinTick();
            assertEquals("So ein ****, echt", out);
            assertEquals("******* x", Censor.censor("m.i.s.t x"), "gaps count; one-letter words are skipped");
            assertEquals("****ral und Ammist", Censor.censor("Mistral und Ammist"), "a word may go on, but not start inside another");

            Censor.everyone = false;
            assertNull(Censor.censor("Mist"), "without \"always\" only in streamer mode");
            Censor.everyone = true;
            mc.standinStop();
        } finally {
            relay.stop();
        }
    }
}
