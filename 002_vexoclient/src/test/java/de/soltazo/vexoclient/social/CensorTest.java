/*
 * Starts a relay run whose config carries a censor word list, and waits until the list arrives.
 * Then it checks how Censor.censor stars out words, with null meaning the line stays as it is.
 */
package de.soltazo.vexoclient.social;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.google.gson.JsonParser;

import de.soltazo.vexoclient.api.RelayRun;

import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The chat censor: the word list comes from the relay (here its stand-in); the chat mixin asks censor() per line. */
class CensorTest {

    @Test
    void wordsFromTheRelayAreStarredOutInChatLines(@TempDir Path game) throws IOException {
        // Gson's parseString is lenient, so the single-quoted JSON is accepted.
        RelayRun run = new RelayRun(game, JsonParser.parseString("{'censor_words':['mist','x']}").getAsJsonObject());
        try {
            assertNull(Censor.censor("So ein M1st, echt"), "the list is still on its way");
            run.tickUntil(() -> Censor.censor("So ein M1st, echt") != null);
            assertEquals("So ein ****, echt", Censor.censor("So ein M1st, echt"));
            // "x" is a single letter and so never censored; the dotted "m.i.s.t" is starred over
            // all seven characters.
            assertEquals("******* x", Censor.censor("m.i.s.t x"), "gaps count; one-letter words are skipped");
            // "Mistral" starts with the word, so its first four letters are starred. In "Ammist"
            // the word only starts inside, so it stays.
            assertEquals("****ral und Ammist", Censor.censor("Mistral und Ammist"), "a word may go on, but not start inside another");

            Censor.everyone = false;
            assertNull(Censor.censor("Mist"), "without \"always\" only in streamer mode");
            // Restored because Censor's settings are static and carry over to other tests.
            Censor.everyone = true;
        } finally {
            // In finally so the relay run stops even when an assertion fails.
            run.stop();
        }
    }
}
