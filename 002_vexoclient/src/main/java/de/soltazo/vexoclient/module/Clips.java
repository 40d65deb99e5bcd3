/*
 * Keeps a rolling in-memory buffer of screen captures and writes it out as an AVI or a looping
 * GIF, with a JSON file of context beside it. render takes captures at the set rate through a
 * static method on class_318 that is found by reflection; its callback hands each image to the
 * single ENCODER thread, which downsizes it, JPEG-compresses it and appends it to `frames`, and
 * also to `recFrames` while a manual recording runs. tick polls the save and record keys and turns
 * kills and deaths into delayed saves. save copies the buffer under the `frames` lock and writes
 * the files on its own daemon thread. `capturing` lets only one capture run at a time and `saving`
 * lets only one save run at a time.
 */
package de.soltazo.vexoclient.module;

import com.google.gson.JsonObject;

import de.soltazo.vexoclient.VexoClient;
import de.soltazo.vexoclient.gui.VexoToasts;
import de.soltazo.vexoclient.gui.VexoUI;
import de.soltazo.vexoclient.settings.Setting;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1011;
import net.minecraft.class_155;
import net.minecraft.class_276;
import net.minecraft.class_310;
import net.minecraft.class_318;
import net.minecraft.class_332;
import net.minecraft.class_642;

import org.lwjgl.glfw.GLFW;

/**
 * Clips - nimmt laufend die letzten Sekunden im Arbeitsspeicher auf. Per Taste,
 * bei einem Kill oder beim Tod werden sie als Video (AVI) oder GIF im Ordner
 * "vexoclips" gespeichert. Zusaetzlich gibt es eine manuelle Aufnahme mit
 * Start- und Stopp-Taste.
 */
public final class Clips extends FeatureModule {

    /**
     * Together with fps this sets the buffer size: 15 s at 20 fps keeps at most 300 frames.
     */
    private float seconds = 15;
    private float fps = 20;
    /**
     * render clamps this index into WIDTHS, so an out-of-range value falls back to 480 or 1920.
     */
    private int widthChoice = 3;       // Index in WIDTHS
    private static final int[] WIDTHS = {480, 640, 960, 1280, 1920};
    /** 0 = Video (AVI), 1 = GIF. */
    private int format;

    /** Ein Bild im Puffer, direkt nach dem Aufnehmen als JPEG komprimiert. */
    private record Shot(byte[] jpg, long t, int w, int h) { }
    /**
     * A single thread encodes the frames one after another, so they reach `frames` in capture
     * order. It is a daemon at lowered priority, so it never holds the JVM open and yields to the
     * game threads.
     */
    private static final ExecutorService ENCODER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "VexoClient-ClipEncoder");
        t.setDaemon(true);
        t.setPriority(Thread.NORM_PRIORITY - 1);
        return t;
    });

    public int saveKey = GLFW.GLFW_KEY_F7;
    private final KeyPoll savePoll = new KeyPoll();

    // ---- automatische Clips aus dem Spielgeschehen ----
    private boolean autoDeath = true;
    private boolean autoKill = true;
    /**
     * Zero means no kill save is pending. onKill only arms it while it is zero, so further kills
     * inside the 1.5 s window are ignored and the first name is kept.
     */
    private long killAt;
    private String killName = "";
    // fuer den statischen Aufruf aus onKill
    private static Clips instance;

    /** Meldet einen Spieler-Kill - der Clip wird einen Augenblick spaeter gespeichert. */
    public static void onKill(String name) {
        // The static instance is set in the constructor, so kills go to the last Clips that was
        // built.
        Clips c = instance;
        if (c != null && c.enabled && c.autoKill && c.killAt == 0) {
            c.killAt = System.currentTimeMillis();
            c.killName = name;
        }
    }

    // ---- manuelle Aufnahme (Start + Stop statt eines Moments) ----
    public int recKey = GLFW.GLFW_KEY_F8;
    private final KeyPoll recPoll = new KeyPoll();
    /**
     * tick stops the recording after this many seconds. The encoder also caps recFrames at
     * maxRec*fps+10 frames, which is 1210 for 60 s at 20 fps.
     */
    private float maxRec = 60;
    private boolean showRec = true;
    /**
     * It is volatile because the encoder thread reads it when it decides whether to add a frame to
     * recFrames.
     */
    private volatile boolean recording;
    private long recStart;
    /**
     * It is guarded by the `frames` monitor, not by its own lock, so both buffers change together
     * under one lock.
     */
    private final List<Shot> recFrames = new ArrayList<>();

    public boolean isRecording() {
        return recording;
    }

    public void toggleRecording() {
        if (recording) {
            recording = false;
            List<Shot> copy;
            // The encoder adds frames under the same lock. Copying and then clearing hands save a
            // list that no other thread touches.
            synchronized (frames) {
                copy = new ArrayList<>(recFrames);
                recFrames.clear();
            }
            save("Aufnahme", copy);
        } else {
            // Die Erinnerungs-Bilder bleiben erhalten: die Aufnahme hat einen
            // eigenen Puffer, die Erinnerung laeuft nebenher weiter.
            synchronized (frames) {
                recFrames.clear();
            }
            // The start time is set before `recording` turns on, so the max-length check in tick
            // never measures from an old start.
            recStart = System.currentTimeMillis();
            recording = true;
            VexoToasts.push(VexoToasts.Kind.INFO, "Aufnahme läuft", "Zum Beenden nochmal die Aufnahme-Taste drücken.");
        }
    }
    /**
     * This holds the dead state from the previous tick, so that deathAt is set only on the change
     * from alive to dead.
     */
    private boolean wasDead;
    private long deathAt;

    @Override
    public void onToggle(class_310 mc, boolean nowEnabled) {
        // Turning the module off drops both buffers and ends a running recording without saving
        // it.
        if (!nowEnabled) {            // Modul aus: Bildpuffer leeren
            synchronized (frames) {
                frames.clear();
                recFrames.clear();
            }
            recording = false;
        }
    }
    /**
     * This is the rolling buffer, with the oldest frame at the head; its monitor also guards
     * recFrames.
     */
    private final ArrayDeque<Shot> frames = new ArrayDeque<>();
    /**
     * This is the time in ms at which the next capture is due; render paces captures against it.
     */
    private long nextFrame;
    /**
     * render sets this before it calls the capture method. It is cleared in the callback's finally
     * block or when the call fails, so at most one image is ever waiting to be encoded.
     */
    private volatile boolean capturing;   // Bilder nicht stauen, solange das letzte noch unterwegs ist
    private volatile boolean saving;        // nur ein Speichervorgang gleichzeitig
    /**
     * Once shotFailed is set, findShot stops searching and render takes no more captures.
     */
    private static Method shot;   // Bildschirmfoto-Methode, per Reflexion gesucht
    private static boolean shotFailed;
    static boolean withScale; // Bildschirmfoto-Methode mit 3 statt 2 Argumenten

    /**
     * Besides registering the settings, the constructor stores `this` in the static instance that
     * onKill uses.
     */
    Clips() {
        super("clips", "Clips");
        addSetting(Setting.key("savekey", "Clip speichern", () -> saveKey, v -> saveKey = v));
        addSetting(Setting.choice("format", "Format",
                new String[]{"Video (AVI → im Launcher MP4)", "GIF"},
                () -> format, v -> format = v)
                .tip("Video = echtes Video mit voller Bildrate (läuft in VLC/Windows-Medienplayer; im Launcher mit einem Klick als MP4 für Discord/YouTube). GIF = kleine Animation ohne Ton."));
        addSetting(Setting.slider("seconds", "Länge (Sekunden)", 5, 60, 1, " s", () -> seconds, v -> seconds = v));
        addSetting(Setting.slider("fps", "Bilder pro Sekunde", 4, 30, 1, "", () -> fps, v -> fps = v)
                .tip("Mehr = flüssiger, kostet aber etwas FPS und Speicher. Video: 20-30 empfohlen."));
        instance = this;
        addSetting(Setting.toggle("autokill", "Bei einem Kill automatisch speichern", () -> autoKill, v -> autoKill = v)
                .tip("Speichert die Sekunden vor und kurz nach jedem Spieler-Kill als Clip. Die Kamerafahrt gibt es im Replay (/replay)."));
        addSetting(Setting.toggle("autodeath", "Beim Tod automatisch speichern", () -> autoDeath, v -> autoDeath = v)
                .tip("Speichert die letzten Sekunden vor deinem Tod als Clip - im Launcher unter Galerie › Clips."));
        addSetting(Setting.key("reckey", "Aufnahme starten/stoppen", () -> recKey, v -> recKey = v)
                .tip("Nimmt ab jetzt auf, bis du die Taste nochmal drückst (oder die Höchstlänge erreicht ist)."));
        addSetting(Setting.slider("maxrec", "Aufnahme höchstens", 10, 90, 5, " s", () -> maxRec, v -> maxRec = v)
                .tip("Längere Aufnahmen brauchen Arbeitsspeicher - bei 1280 px und 20 Bildern/s ca. 120 MB pro Minute."));
        addSetting(Setting.toggle("showrec", "REC-Anzeige oben links", () -> showRec, v -> showRec = v));
        addSetting(Setting.choice("width", "Auflösung (Breite)",
                new String[]{"480 px", "640 px", "960 px", "1280 px (HD)", "1920 px (Full HD)"},
                () -> widthChoice, v -> widthChoice = v));
    }

    @Override
    public void tick(class_310 mc) {
        // Nothing is polled or saved while the module is off or mc.field_1687 is null.
        if (!enabled || mc.field_1687 == null) {
            return;
        }

        if (savePoll.pressed(mc, saveKey)) {
            save();
        }

        if (recPoll.pressed(mc, recKey)) {
            toggleRecording();
        }
        // With maxRec at 60 the recording ends on the first tick more than 60000 ms after
        // recStart, and it goes to save like a manual stop.
        if (recording && System.currentTimeMillis() - recStart > maxRec * 1000f) {
            toggleRecording(); // zur Höchstlänge automatisch beenden
        }

        // auto-save on death (checked at tick rate)
        boolean dead = mc.field_1724 != null && mc.field_1724.method_29504();
        // Only the change into the dead state sets deathAt, so staying dead over many ticks
        // triggers one save.
        if (dead && !wasDead) {
            deathAt = System.currentTimeMillis();
        }
        // Kill: erst 1,5 s danach speichern
        if (autoKill && killAt > 0 && System.currentTimeMillis() - killAt > 1500) {
            // The pending kill is cleared before save runs, so each kill tries to save once even
            // when save returns early.
            killAt = 0;
            save("Kill: " + killName);
        }
        // Tod: erst 1,2 s danach speichern
        if (autoDeath && deathAt > 0 && System.currentTimeMillis() - deathAt > 1200) {
            deathAt = 0;
            save("Tod");
        }
        wasDead = dead;
    }

    @Override
    public void render(class_332 ctx, class_310 mc) {
        if (!enabled || mc.field_1687 == null) {
            return;
        }

        // REC-Anzeige
        if (recording && showRec) {
            // Elapsed whole seconds; 75 s shows as "REC 1:15".
            long el = (System.currentTimeMillis() - recStart) / 1000;
            String t = "REC " + (el / 60) + ":" + String.format("%02d", el % 60);
            int tw = VexoUI.tw(mc.field_1772, t);
            ctx.method_25294(4, 4, 4 + 14 + tw, 16, 0xB0000000);
            // The red dot shows for 500 ms and hides for 500 ms.
            if (System.currentTimeMillis() / 500 % 2 == 0) ctx.method_25294(7, 7, 13, 13, 0xFFFF3B3B);
            VexoUI.t(ctx, mc.field_1772, t, 15, 6, -1);
        }

        // This gate comes before the pacing step, so nextFrame does not advance while a capture is
        // still being encoded.
        if (capturing) {
            return;        // das letzte Bild ist noch unterwegs
        }
        long now = System.currentTimeMillis();
        if (now < nextFrame) {
            return;
        }
        // The period is in ms; at 20 fps it is 50.
        long period = Math.round(1000f / fps);
        // If the capture is more than two periods late, the next one is set from now instead of
        // catching up in a burst; otherwise it steps by one period to keep a steady rate. With
        // nextFrame 1000 and period 50: now 1010 gives 1050, but now 1200 is 200 ms late and gives
        // 1250.
        nextFrame = (now - nextFrame > period * 2) ? now + period : nextFrame + period;

        Method m = findShot();
        if (m == null) {
            return;
        }
        class_276 rt = mc.method_1522();
        final int targetW = WIDTHS[Math.max(0, Math.min(WIDTHS.length - 1, widthChoice))];
        // ganzzahliger Verkleinerungsfaktor, ungefaehr auf die Zielbreite
        int scale = Math.max(1, rt.field_1482 / targetW);
        // The capture time is stored with the frame; save uses these timestamps to work out the
        // real frame rate.
        long at = now;
        Consumer<class_1011> got = img -> {
            try {
                // Verkleinern und Komprimieren im Hintergrund-Thread
                ENCODER.execute(() -> {
                    try {
                        BufferedImage bi = toImage(img, targetW);
                        ByteArrayOutputStream out = new ByteArrayOutputStream(64 * 1024);
                        writeJpeg(bi, out, 0.82f);
                        Shot sh = new Shot(out.toByteArray(), at, bi.getWidth(), bi.getHeight());
                        // The buffer limit is read from the current settings when each frame is
                        // encoded, so lowering seconds or fps trims the buffer on the next frame.
                        int max = Math.round(seconds * fps);
                        synchronized (frames) {
                            frames.addLast(sh);
                            // The oldest frames are dropped first, so the deque holds the newest
                            // seconds*fps frames.
                            while (frames.size() > max) {
                                frames.removeFirst();
                            }
                            // recFrames is not rolled like the deque: once it reaches the cap, new
                            // frames are not added until the recording stops.
                            if (recording && recFrames.size() < Math.round(maxRec * fps) + 10) {
                                recFrames.add(sh); // eigener Puffer der Aufnahme, wird nicht aufgerollt
                            }
                        }
                    } catch (Exception ignored) {
                    } finally {
                        img.close();
                        capturing = false;
                    }
                });
            } catch (RuntimeException e) {
                img.close(); // Warteschlange voll/geschlossen - dann lieber kein Bild
                capturing = false;
            }
        };
        try {
            // The flag is set before invoke because the callback may run during the call and clear
            // it.
            capturing = true;
            if (withScale) {
                m.invoke(null, rt, scale, got);   // (Framebuffer, Skalierung, Callback)
            } else {
                m.invoke(null, rt, got);          // (Framebuffer, Callback)
            }
        } catch (Exception e) {
            capturing = false;
            shotFailed = true;
            shot = null;
            VexoClient.LOGGER.warn("Clips: Aufnahme nicht möglich: {}", e.toString());
        }
    }

    /**
     * Sucht die statische Bildschirmfoto-Methode per Reflexion. Bevorzugt wird
     * die Fassung mit Skalierung (3 Argumente), sonst die mit 2 Argumenten.
     */
    static Method findShot() {
        // Once a search has been done, the cached method is returned, or null after a failed
        // search, without scanning again.
        if (shot != null || shotFailed) {
            return shot;
        }
        // getMethods lists only public methods, inherited ones included.
        for (var m : class_318.class.getMethods()) {
            var p = m.getParameterTypes();
            if (!Modifier.isStatic(m.getModifiers())) {
                continue;
            }
            // Fassung mit Skalierung: (Framebuffer, int, Consumer)
            if (p.length == 3 && class_276.class.isAssignableFrom(p[0])
                    && p[1] == int.class && p[2] == Consumer.class) {
                shot = m;
                withScale = true;
                return m;
            }
            // Fassung ohne Skalierung: (Framebuffer, Consumer)
            if (p.length == 2 && class_276.class.isAssignableFrom(p[0])
                    && p[1] == Consumer.class) {
                shot = m;
            }
        }
        if (shot == null) {
            shotFailed = true;
            VexoClient.LOGGER.warn("Clips: keine Bildschirmfoto-Funktion gefunden - Clips gehen in dieser Version nicht");
        }
        return shot;
    }

    /** Speichern per Taste. */
    private void save() {
        save("Taste", null);
    }

    private void save(String reason) {
        save(reason, null);
    }

    /**
     * Speichert die uebergebenen Bilder oder die letzten Sekunden. Die Kopie aus
     * dem Arbeitsspeicher passiert sofort, das Schreiben auf die Festplatte im
     * Hintergrund.
     */
    private void save(String reason, List<Shot> given) {
        // A save requested while another is being written is dropped without a message.
        if (saving) {
            return;
        }
        List<Shot> copy;
        if (given != null) {
            // A list passed in (the finished recording) is used as it is, without taking the lock.
            copy = given;
        } else {
            synchronized (frames) {
                copy = new ArrayList<>(frames);
            }
        }
        // Metadaten sofort erfassen, solange Server und Welt noch aktuell sind
        String meta = metaJson(class_310.method_1551(), reason, copy.size());
        // With fewer than 4 frames nothing is written and `saving` stays unset.
        if (copy.size() < 4) {
            VexoToasts.push(VexoToasts.Kind.INFO, "Clips", "Noch zu wenig aufgenommen - kurz weiterspielen.");
            return;
        }
        // The flag is set here on the caller's thread and cleared in the worker's finally block,
        // so it also covers the time before the thread starts.
        saving = true;

        // echte Bildrate aus den Zeitstempeln
        long span = copy.get(copy.size() - 1).t() - copy.get(0).t();
        // The real frame rate is taken from the first and last timestamps. For example, 300 frames
        // over 14950 ms gives 299*1000/14950 = 20.0. If all timestamps are equal the configured
        // fps is used.
        double realFps = span > 0 ? (copy.size() - 1) * 1000.0 / span : fps;
        realFps = Math.max(2, Math.min(60, realFps));
        // GIF delays are in hundredths of a second: 20 fps gives round(100/20) = 5. It is at least
        // 2, and after the clamp to 60 fps the lowest raw value is also 2.
        int delayCs = Math.max(2, (int) Math.round(100.0 / realFps));
        // The format is read here, so changing it while the file is being written does not affect
        // this clip.
        boolean video = format == 0;
        double vf = realFps;

        VexoToasts.push(VexoToasts.Kind.INFO, "Clip", "Wird gespeichert ...");
        Thread t = new Thread(() -> {
            try {
                Path dir = FabricLoader.getInstance().getGameDir().resolve("vexoclips");
                Files.createDirectories(dir);
                String ext = video ? ".avi" : ".gif";
                // The name has one-second resolution, so two saves in the same second get the same
                // name.
                Path f = dir.resolve("clip_" + LocalDateTime.now().format(
                        DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss")) + ext);
                if (video) {
                    writeVideo(copy, f, vf);
                } else {
                    List<byte[]> jpgs = new ArrayList<>();
                    for (Shot sh : copy) {
                        jpgs.add(sh.jpg());
                    }
                    writeGif(jpgs, f, delayCs);
                }
                // Kontextdatei daneben (Grund, Server, Zeit, Position)
                try {
                    // The JSON file gets the clip's name with the extension swapped. Because of
                    // the inner try, a failure here does not turn a saved clip into an error
                    // message.
                    Files.writeString(
                            f.resolveSibling(f.getFileName().toString().replace(ext, ".json")),
                            meta, StandardCharsets.UTF_8);
                } catch (Exception ignored) { }
                // The message is queued through class_310.method_1551().execute instead of being
                // pushed from this worker thread. The size is in whole MB with a floor of 1, or 0
                // if the file is missing.
                class_310.method_1551().execute(() ->
                        VexoToasts.push(VexoToasts.Kind.SUCCESS, "Clip gespeichert",
                                f.getFileName() + " (" + (Files.exists(f) ? Math.max(1, safeSize(f) / 1024 / 1024) : 0)
                                        + " MB) - im Launcher unter Galerie › Clips"));
            } catch (Exception e) {
                VexoClient.LOGGER.warn("Clip nicht gespeichert", e);
                class_310.method_1551().execute(() -> VexoToasts.push(VexoToasts.Kind.ERROR, "Clip", "Speichern fehlgeschlagen."));
            } finally {
                // The flag is cleared on success and on failure, so a failed write does not block
                // later saves.
                saving = false;
            }
        }, "VexoClient-Clip");
        t.setDaemon(true);
        t.start();
    }

    /** Angaben zum Clip, die neben der Datei als JSON abgelegt werden. */
    private String metaJson(class_310 mc, String reason, int count) {
        // "fps" and "seconds" come from the configured rate, not from the measured one: 300 frames
        // at 20 fps gives 15 seconds. The max guard avoids dividing by less than one.
        JsonObject o = new JsonObject();
        o.addProperty("reason", reason);
        o.addProperty("at", System.currentTimeMillis());
        o.addProperty("frames", count);
        o.addProperty("fps", (int) Math.round(fps));
        o.addProperty("seconds", (int) Math.round(count / Math.max(1.0F, fps)));
        o.addProperty("mc", class_155.method_16673().comp_4025());
        // A RuntimeException while the server, world or position is read is swallowed, so the
        // fields added before it are still returned.
        try {
            class_642 sd = mc.method_1558();
            // A server name is stored when there is one; otherwise, if mc.method_1576 is non-null,
            // the world name is stored instead.
            if (sd != null && sd.field_3761 != null) {
                o.addProperty("server", sd.field_3761);
            } else if (mc.method_1576() != null) {
                o.addProperty("world", mc.method_1576().method_27728().method_150());
            }
            if (mc.field_1687 != null) {
                o.addProperty("dimension", mc.field_1687.method_27983().method_29177().toString());
            }
            if (mc.field_1724 != null) {
                o.addProperty("x", mc.field_1724.method_31477());
                o.addProperty("y", mc.field_1724.method_31478());
                o.addProperty("z", mc.field_1724.method_31479());
            }
        } catch (RuntimeException ignored) { }
        return o.toString();
    }

    private static long safeSize(Path f) {
        try {
            return Files.size(f);
        } catch (Exception e) {
            return 0;
        }
    }

    /** Wandelt das Bildschirmfoto in ein BufferedImage von hoechstens targetW Breite. */
    static BufferedImage toImage(class_1011 img, int targetW) {
        int w = img.method_4307();
        int h = img.method_4323();
        // The image is never made wider, only shrunk. For example 1920x1080 with target 960 gives
        // 960x540, and the height keeps the aspect ratio through integer math.
        int tw = Math.min(targetW, w);
        // The height is at least 1, so a very wide, flat source still gives one row.
        int th = Math.max(1, h * tw / w);
        BufferedImage bi = new BufferedImage(tw, th, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < th; y++) {
            // naechster Nachbar, kein Mitteln
            int sy = y * h / th;
            for (int x = 0; x < tw; x++) {
                // Each target pixel takes one source pixel at x*w/tw; masking to 24 bits drops the
                // top byte, which TYPE_INT_RGB does not use.
                bi.setRGB(x, y, img.method_61940(x * w / tw, sy) & 0xFFFFFF);
            }
        }
        return bi;
    }

    static void writeJpeg(BufferedImage bi, OutputStream out, float quality) throws IOException {
        // The first registered JPEG writer is used; next() throws if there is none.
        ImageWriter w = ImageIO.getImageWritersByFormatName("jpg").next();
        try (ImageOutputStream io = ImageIO.createImageOutputStream(out)) {
            w.setOutput(io);
            ImageWriteParam p = w.getDefaultWriteParam();
            // Explicit mode is needed for setCompressionQuality to take effect; callers pass 0.82.
            p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            p.setCompressionQuality(quality);
            w.write(null, new IIOImage(bi, null, null), p);
        } finally {
            // The writer is disposed even if the write fails.
            w.dispose();
        }
    }

    /** Bringt alle Bilder auf eine Groesse und schreibt sie als AVI. */
    static void writeVideo(List<Shot> shots, Path file, double fps) throws Exception {
        // alle Bilder auf die Groesse des ersten bringen, gerade Zahlen (Videoformat)
        int w = shots.get(0).w() & ~1;
        int h = shots.get(0).h() & ~1;
        List<byte[]> jpgs = new ArrayList<>(shots.size());
        for (Shot sh : shots) {
            // Frames already at the target size are passed on without being decoded and compressed
            // again.
            if (sh.w() == w && sh.h() == h) {
                jpgs.add(sh.jpg());
                continue;
            }
            // Groesse weicht ab - neu skalieren
            BufferedImage src = ImageIO.read(new ByteArrayInputStream(sh.jpg()));
            // ImageIO.read returns null for bytes it cannot decode; such a frame is left out of
            // the video.
            if (src == null) {
                continue;
            }
            BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = dst.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                    RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(src, 0, 0, w, h, null);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            writeJpeg(dst, out, 0.82f);
            jpgs.add(out.toByteArray());
        }
        // The frames, the common even size and the measured rate are handed to AviWriter.write.
        AviWriter.write(file, jpgs, w, h, fps);
    }

    /**
     * Schreibt eine endlos laufende GIF-Animation aus den JPEG-Bildern.
     * Disposal "none", feste Verzoegerung pro Bild in Hundertstelsekunden.
     */
    static void writeGif(List<byte[]> jpgs, Path file, int delayCs) throws Exception {
        ImageWriter w = ImageIO.getImageWritersByFormatName("gif").next();
        try (OutputStream os = Files.newOutputStream(file);
             ImageOutputStream out = ImageIO.createImageOutputStream(os)) {
            w.setOutput(out);
            // A sequence is opened so that every frame goes into one animated file.
            w.prepareWriteSequence(null);
            boolean first = true;
            for (byte[] b : jpgs) {
                BufferedImage src = ImageIO.read(new ByteArrayInputStream(b));
                // Undecodable frames are skipped here as well.
                if (src == null) {
                    continue;
                }
                ImageTypeSpecifier type = ImageTypeSpecifier.createFromRenderedImage(src);
                // Default metadata is built from each decoded image's own type, then edited as a
                // tree and written back.
                IIOMetadata meta = w.getDefaultImageMetadata(type, null);
                String fmt = meta.getNativeMetadataFormatName();
                IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(fmt);

                // Every frame gets the same delay and keeps the previous frame on screen, with no
                // transparency.
                IIOMetadataNode gce = child(root, "GraphicControlExtension");
                gce.setAttribute("disposalMethod", "none");
                gce.setAttribute("userInputFlag", "FALSE");
                gce.setAttribute("transparentColorFlag", "FALSE");
                gce.setAttribute("delayTime", String.valueOf(delayCs));
                gce.setAttribute("transparentColorIndex", "0");

                // The looping block goes only into the first frame's metadata, because it belongs
                // once to the whole file.
                if (first) {
                    // Endlosschleife
                    IIOMetadataNode apps = child(root, "ApplicationExtensions");
                    IIOMetadataNode app = new IIOMetadataNode("ApplicationExtension");
                    app.setAttribute("applicationID", "NETSCAPE");
                    app.setAttribute("authenticationCode", "2.0");
                    app.setUserObject(new byte[]{1, 0, 0});
                    apps.appendChild(app);
                    first = false;
                }
                // The edited tree must be written back into the metadata, or the changes made
                // above are lost.
                meta.setFromTree(fmt, root);
                w.writeToSequence(new IIOImage(src, null, meta), null);
            }
            w.endWriteSequence();
        } finally {
            w.dispose();
        }
    }

    /**
     * Returns the first direct child whose name matches, ignoring case. If there is none, it
     * creates the child, appends it and returns it, so the caller's changes land in the tree.
     */
    private static IIOMetadataNode child(IIOMetadataNode root, String name) {
        for (int i = 0; i < root.getLength(); i++) {
            if (root.item(i).getNodeName().equalsIgnoreCase(name)) {
                return (IIOMetadataNode) root.item(i);
            }
        }
        IIOMetadataNode n = new IIOMetadataNode(name);
        root.appendChild(n);
        return n;
    }
}
