/*
 * Recognises the player's own microphone speech locally and passes each recognised sentence to
 * send. By default send submits it to the relay and turns its refusals into toasts. tick and stop
 * drive the lifecycle, while feed queues frames and flush queues sentence ends. Every job,
 * including model loading and freeing, runs in submission order on one worker. The ready flag
 * decides whether frames are queued at all, and text collects in HEARD until finish sends it.
 */
package de.soltazo.vexoclient.social;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import de.soltazo.vexoclient.VexoClient;
import de.soltazo.vexoclient.api.Http;
import de.soltazo.vexoclient.api.VexoApi;
import de.soltazo.vexoclient.gui.VexoToasts;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;

import org.vosk.LibVosk;
import org.vosk.LogLevel;
import org.vosk.Model;
import org.vosk.Recognizer;

/**
 * Word filter of the voice chat: recognises the own speech locally (Vosk,
 * offline) and sends only the recognised text to the relay for checking.
 *
 * The language models (one folder per language, e.g. a small Vosk model)
 * are not shipped; they are read from config/vexoclient/voice-models/de
 * and .../en. Without them the filter says once that it is unavailable,
 * and voice chat goes on.
 *
 * Threading: tick/stop come from the client thread, feed/flush from the
 * mic thread. Loading, recognition and freeing all run in order on one
 * worker thread, which alone touches the recognizers.
 */
public final class VoiceWords {

    /** 0 = Deutsch + Englisch, 1 = nur Deutsch, 2 = nur Englisch (VoiceModule setting). */
    public static volatile int languages;

    /** Why the filter is unavailable ("" while it works); also makes the notice appear only once. */
    static volatile String error = "";

    /** Where a recognised text goes; the relay check unless a test replaces it. */
    static volatile Consumer<String> send = VoiceWords::check;

    /** About 5 s of audio; beyond that recognition lags and frames are dropped. */
    private static final int MAX_BACKLOG = 250;

    /**
     * One thread with an unbounded queue, so jobs never overlap and always run in the order they
     * were queued.
     */
    private static final ThreadPoolExecutor WORKER = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(), r -> {
                Thread t = new Thread(r, "VexoClient-Wortfilter");
                t.setDaemon(true);
                return t;
            });

    static {
        // Lets the idle thread end after 30 s; the next execute starts a fresh one, and the loaded
        // models survive in the static lists. The thread is a daemon, so it never keeps the game
        // process alive.
        WORKER.allowCoreThreadTimeOut(true);
    }

    /** Language setting loaded (or being loaded), -1 = none; client thread only. */
    private static int wanted = -1;
    /** Whether recognizers are running, so feed/flush have somewhere to go. */
    private static volatile boolean ready;

    // Worker thread only.
    private static final List<Model> MODELS = new ArrayList<>();
    private static final List<Recognizer> RECS = new ArrayList<>();
    private static final StringBuilder HEARD = new StringBuilder();

    private VoiceWords() {}

    /** Every tick: starts recognition while active (again on a language change), frees it otherwise. */
    public static void tick(boolean active) {
        if (!active) {
            // Only when something was loaded or requested, so an inactive filter does not queue a
            // close on every tick.
            if (wanted != -1) stop();
            return;
        }
        int lang = languages;
        // Compared against wanted rather than ready, so a load that is still running is not queued
        // a second time.
        if (lang == wanted) return;
        wanted = lang;
        // Cleared before queuing so feed stops sending frames to the recognizers that load is
        // about to close; load sets it again when it finishes.
        ready = false;
        WORKER.execute(() -> load(lang));
    }

    /** Stops recognition and frees the models; speech still pending is checked first. */
    public static void stop() {
        wanted = -1;
        ready = false;
        WORKER.execute(VoiceWords::close);
    }

    /** One 20 ms frame from the mic thread; the array is reused by the caller, so it is copied. */
    public static void feed(short[] pcm) {
        // 250 frames of 20 ms each make 5 s of audio. Past that, frames are dropped rather than
        // letting recognition fall further behind.
        if (!ready || WORKER.getQueue().size() > MAX_BACKLOG) return;
        short[] copy = pcm.clone();
        WORKER.execute(() -> {
            // With both languages active, every frame goes to both recognizers and both
            // transcripts end up in HEARD.
            for (Recognizer r : RECS) {
                // true = the recognizer found a pause inside the sentence; keep that part.
                if (r.acceptWaveForm(copy, copy.length)) add(r.getResult());
            }
        });
    }

    /** End of a sentence: finishes recognition on the worker and sends the text. */
    public static void flush() {
        // Queued behind the frames already waiting, so the sentence is complete when finish reads
        // the results.
        if (ready) WORKER.execute(VoiceWords::finish);
    }

    private static void load(int lang) {
        // Closing first sends any text the previous recognizers still hold, then frees them before
        // the new ones are built.
        close();
        // Setting 1 gives only de, setting 2 only en, and any other value both.
        String[] codes = lang == 1 ? new String[] { "de" } : lang == 2 ? new String[] { "en" } : new String[] { "de", "en" };
        Path dir = FabricLoader.getInstance().getConfigDir().resolve("vexoclient").resolve("voice-models");
        List<String> missing = new ArrayList<>();
        try {
            for (String code : codes) {
                Path p = dir.resolve(code);
                if (!Files.isDirectory(p)) {
                    missing.add("config/vexoclient/voice-models/" + code);
                    // A missing folder does not stop the others. With setting 0 and only de
                    // present, the de recognizer runs and the notice names only the en folder.
                    continue;
                }
                // Runs while MODELS is still empty after close, so it happens once per load,
                // before the first model is built.
                if (MODELS.isEmpty()) LibVosk.setLogLevel(LogLevel.WARNINGS);
                Model m = new Model(p.toString());
                MODELS.add(m);
                // A rate of 16000 samples per second matches the mic frames: 320 samples per 20 ms
                // frame.
                RECS.add(new Recognizer(m, 16000f));
            }
        } catch (Exception | LinkageError e) {
            // Model unreadable or the native library not loadable on this system.
            close();
            unavailable("Spracherkennung startet nicht: " + e, dir);
            return;
        }
        // error is cleared only when every requested model loaded, so the same reason can be shown
        // again after a good load.
        if (!missing.isEmpty()) unavailable("Sprachmodell fehlt: " + String.join(", ", missing), dir);
        else error = "";
        // Stays false when no folder existed, so feed and flush queue nothing.
        ready = !RECS.isEmpty();
    }

    /** Logs and shows the reason once (again only when the reason changes). */
    private static void unavailable(String why, Path dir) {
        // Deduplicates by exact text: repeated loads with the same missing folder show one notice,
        // while a different reason shows a new one.
        if (why.equals(error)) return;
        error = why;
        VexoClient.LOGGER.warn("Wortfilter: {} (Modell-Ordner: {})", why, dir.toAbsolutePath());
        VexoToasts.push(VexoToasts.Kind.ERROR, "Wortfilter nicht verfügbar",
                why + " - der Sprachchat läuft trotzdem.");
    }

    private static void close() {
        // finish runs while the recognizers are still open, so pending speech is sent rather than
        // lost.
        finish();
        for (Recognizer r : RECS) r.close();
        for (Model m : MODELS) m.close();
        RECS.clear();
        MODELS.clear();
    }

    private static void finish() {
        for (Recognizer r : RECS) add(r.getFinalResult());
        // For results eins and zwei, HEARD holds eins\nzwei\n and the text sent is eins\nzwei.
        String text = HEARD.toString().trim();
        HEARD.setLength(0);
        // Nothing is sent when every recognizer returned blank text.
        if (!text.isEmpty()) send.accept(text);
    }

    /** Appends the "text" of a Vosk result JSON ({"text" : "..."}). */
    private static void add(String json) {
        JsonElement t = JsonParser.parseString(json).getAsJsonObject().get("text");
        // A result without a text member, or with only whitespace, adds nothing. Each kept piece
        // ends with a newline so texts from several recognizers stay apart.
        if (t != null && !t.getAsString().isBlank()) HEARD.append(t.getAsString()).append('\n');
    }

    /** Sends the text for checking (on the client thread, like the other relay calls). */
    private static void check(String text) {
        // Queued through class_310.method_1551().execute, so the relay call starts on the same
        // thread as the other VexoApi calls. The callback reacts only to the two errors below and
        // ignores all others.
        class_310.method_1551().execute(() -> VexoApi.transcript(text, null, e -> {
            if ("text not allowed".equals(e.error)) {
                // The offending word is read from the body when present; without it the toast
                // falls back to a general sentence.
                String word = e.body == null ? "" : Http.str(e.body, "word", "");
                VexoToasts.push(VexoToasts.Kind.ERROR, "Sprachchat",
                        word.isEmpty() ? "Du hast ein verbotenes Wort gesagt." : "Das Wort „" + word + "“ ist nicht erlaubt.");
            } else if ("muted".equals(e.error)) {
                VexoToasts.push(VexoToasts.Kind.ERROR, "Sprachchat-Sperre",
                        "Du bist wegen eines verbotenen Wortes kurz gesperrt.");
            }
        }));
    }
}
