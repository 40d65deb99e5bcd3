/*
 * Checks that VoiceWords, with no model on disk, reports which model folder is missing and sends
 * nothing. The game folder points at an empty temp directory and the send hook collects into a
 * list. The test switches the language from 1 to 2 and waits for the error to follow each time.
 * VoiceWords keeps its state in static fields, so finally stops it and clears the property.
 */
package de.soltazo.vexoclient.social;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VoiceWordsTest {

    @Test
    void withoutModelUnavailableAndSendsNothing(@TempDir Path game) throws InterruptedException {
        // Empty game folder: config/vexoclient/voice-models/<lang> does not exist.
        System.setProperty("standin.gameDir", game.toString());
        List<String> sent = new CopyOnWriteArrayList<>();
        // A thread-safe list, since sending may come from the worker while the test reads the
        // list.
        VoiceWords.send = sent::add;
        try {
            VoiceWords.languages = 1; // nur Deutsch
            VoiceWords.tick(true);
            awaitError("voice-models/de");

            VoiceWords.feed(new short[320]);
            VoiceWords.flush();
            // Switching to "Nur Englisch" reloads on the same worker, after anything feed/flush queued.
            VoiceWords.languages = 2;
            VoiceWords.tick(true);
            awaitError("voice-models/en");

            assertEquals(List.of(), sent);
        } finally {
            VoiceWords.stop();
            System.clearProperty("standin.gameDir");
        }
    }

    private static void awaitError(String end) throws InterruptedException {
        // Polls every 20 ms up to 250 times, about 5 s, because the error is set later by the
        // worker.
        for (int i = 0; i < 250 && !VoiceWords.error.endsWith(end); i++) Thread.sleep(20);
        assertTrue(VoiceWords.error.startsWith("Sprachmodell fehlt") && VoiceWords.error.endsWith(end), VoiceWords.error);
    }
}
