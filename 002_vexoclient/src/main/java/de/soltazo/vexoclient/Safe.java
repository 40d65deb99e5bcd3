/*
 * Shields callbacks that are keyed by an id string. run executes a task and hands any
 * RuntimeException or LinkageError to failed. failed counts failures per id inside a 60-second
 * window, and it logs and writes to a file the first failure of each window. At five failures it
 * switches the id off for the session, with an error log, a file record and a toast. Ids that are
 * off are skipped by run and reported by disabled until resetAll clears both concurrent maps.
 */
package de.soltazo.vexoclient;

import de.soltazo.vexoclient.config.VexoPaths;
import de.soltazo.vexoclient.gui.VexoToasts;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Safe {

    private static final int LIMIT = 5;

    private static final long WINDOW_MS = 60_000L;

    private static final long MAX_LOG = 256 * 1024;

    /**
     * Each value is {failure count, window start in ms}. OFF holds the ids that are switched off;
     * only its keys are used.
     */
    private static final Map<String, long[]> FAILS = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> OFF = new ConcurrentHashMap<>();

    private Safe() {}

    public static void run(String id, Runnable r) {
        // Once an id is switched off, its task is no longer even invoked.
        if (OFF.containsKey(id)) return;
        try {
            r.run();
        } catch (RuntimeException | LinkageError e) {
            failed(id, e);
        }
    }

    public static boolean disabled(String id) {
        return OFF.containsKey(id);
    }

    public static void resetAll() {
        OFF.clear();
        FAILS.clear();
    }

    public static void failed(String id, Throwable e) {
        long now = System.currentTimeMillis();
        long[] f = FAILS.computeIfAbsent(id, k -> new long[] {0L, now});
        // The window is fixed from its first failure and does not slide. Failures at 0 s and 30 s
        // count 1 and 2; one at 70 s is more than 60000 ms after the start, so the count restarts
        // at 1 and the window starts at 70 s.
        if (now - f[1] > WINDOW_MS) { f[0] = 0; f[1] = now; }
        f[0]++;

        // Only the first failure in each window is logged and recorded, so a task that throws
        // every tick writes little.
        if (f[0] == 1L) {
            VexoClient.LOGGER.warn("VexoClient: Fehler in '{}' ({})", id, e.toString());
            record(id, e, false);
        }
        // putIfAbsent lets only the first caller that reaches the limit log, record and toast.
        // Later failures of an id that is already off do nothing more here.
        if (f[0] >= LIMIT && OFF.putIfAbsent(id, Boolean.TRUE) == null) {
            VexoClient.LOGGER.error("VexoClient: '{}' wiederholt fehlerhaft - fuer diese Sitzung abgeschaltet", id, e);
            record(id, e, true);
            try {
                VexoToasts.push(VexoToasts.Kind.ERROR, "Funktion pausiert",
                        label(id) + " hatte einen Fehler und ist bis zum Neustart aus. "
                                + "Das Spiel l\u00e4uft normal weiter.");
            } catch (RuntimeException ignored) {
            }
        }
    }

    /**
     * Takes the segment before the last dot. "de.soltazo.vexoclient.gui.VexoToasts.render" gives
     * "VexoToasts", "Auras.tick" gives "Auras", and "Modul Foo" has no dot, so it stays whole.
     */
    private static String label(String id) {
        int dot = id.lastIndexOf('.');
        String cls = dot > 0 ? id.substring(0, dot) : id;
        int d2 = cls.lastIndexOf('.');
        return d2 >= 0 ? cls.substring(d2 + 1) : cls;
    }

    private static void record(String id, Throwable e, boolean off) {
        // Any I/O failure is swallowed so that recording can never throw back into failed.
        try {
            Path f = VexoPaths.file("vexoclient-fehler.log");
            // Once the log passes 256 KiB it is moved aside, replacing any older copy, so at most
            // two log files exist.
            if (Files.exists(f) && Files.size(f) > MAX_LOG) {
                Files.move(f, f.resolveSibling("vexoclient-fehler.alt.log"), StandardCopyOption.REPLACE_EXISTING);
            }
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            String trace = sw.toString();
            // Long stack traces are cut to 4000 characters plus a marker line.
            if (trace.length() > 4000) trace = trace.substring(0, 4000) + "\n...";
            String line = "[" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
                    + "] VexoClient " + id + (off ? " ABGESCHALTET" : "") + "\n" + trace + "\n";
            // CREATE with APPEND starts a new file after rotation and otherwise adds to the end.
            Files.writeString(f, line, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (Exception ignored) {
        }
    }
}
