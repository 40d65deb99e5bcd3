/*
 * Watches the screenshots folder for new PNG files, copies each new one to the system clipboard
 * through a helper process of the operating system, and adds keys to copy the latest shot again,
 * take a shot with field_1842 forced on, and upload the latest shot. tick drives it all: every 20
 * ticks scan updates lastShot, which the copy and share keys then read. Copies run on a daemon
 * thread and uploads on Http.IO, and both report back through toasts, so the tick never waits on
 * them.
 */
package de.soltazo.vexoclient.module;

import com.google.gson.JsonObject;

import de.soltazo.vexoclient.api.Http;
import de.soltazo.vexoclient.api.VexoApi;
import de.soltazo.vexoclient.gui.VexoToasts;
import de.soltazo.vexoclient.settings.Setting;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import net.minecraft.class_276;
import net.minecraft.class_310;
import net.minecraft.class_318;
import net.minecraft.class_332;

/**
 * Screenshot-Werkzeuge: F2 legt – egal wie – automatisch das fertige Bild in die Zwischenablage
 * (Einfügen direkt in Discord/WhatsApp), es gibt eine kurze Bestätigung, und der letzte Screenshot
 * lässt sich per Tastendruck online teilen; der Link landet gleich in der Zwischenablage.
 */
public final class ScreenshotTools extends Module {

    /**
     * Labels for the visibility choice; VIS_ID holds the value sent for the same index, so both
     * arrays must keep the same order and length.
     */
    private static final String[] VIS = {"Mit Link", "Nur Freunde", "Öffentlich", "Nur ich"};
    private static final String[] VIS_ID = {"link", "friends", "public", "private"};

    private boolean autoCopy = true;
    private boolean notify = true;
    private int visChoice = 0;
    /**
     * Key bindings start at -1; saved treats a negative keyShare as not set and shows a hint to
     * bind one instead.
     */
    private int keyShare = -1;
    private int keyCopy = -1;

    private int keyClean = -1;

    private final KeyPoll pollShare = new KeyPoll();
    private final KeyPoll pollCopy = new KeyPoll();
    private final KeyPoll pollClean = new KeyPoll();
    /**
     * Newest PNG that scan has taken; it stays null until a scan finds one, and the copy and share
     * keys act on it.
     */
    private File lastShot;
    /**
     * Modification time of the newest file already handled; -1 until the first scan, which takes
     * the existing files as a baseline instead of copying them.
     */
    private long newestSeen = -1;
    private int scanTick;

    /** Screenshot ohne HUD: -1 aus, sonst Tick-Phase (HUD aus → Bild → HUD an). */
    private int cleanStep = -1;
    private boolean hudBefore;
    /**
     * Set on the tick thread and cleared in the upload task's finally block on another thread,
     * hence volatile.
     */
    private volatile boolean uploading;

    /**
     * Cached result of the reflective lookup in shoot, static so the search runs once per class;
     * grabFailed stops it from being repeated after it found nothing.
     */
    private static Method grab;
    private static boolean grabFailed;

    ScreenshotTools() {
        super("shottools", "Screenshot-Werkzeuge", false, 0, 0);
        addSetting(Setting.toggle("autocopy", "Nach F2 in die Zwischenablage kopieren", () -> autoCopy, v -> autoCopy = v)
                .tip("Dann kannst du das Bild direkt in Discord, WhatsApp & Co. einfügen (Strg+V)."));
        addSetting(Setting.toggle("notify", "Kurze Meldung nach jedem Screenshot", () -> notify, v -> notify = v));
        addSetting(Setting.key("share", "Taste: letzten Screenshot online teilen", () -> keyShare, v -> keyShare = v));
        addSetting(Setting.choice("vis", "Online sichtbar für", VIS, () -> visChoice, v -> visChoice = v));
        addSetting(Setting.key("copy", "Taste: letzten Screenshot kopieren", () -> keyCopy, v -> keyCopy = v));
        addSetting(Setting.key("clean", "Taste: Screenshot ohne HUD", () -> keyClean, v -> keyClean = v));
    }

    @Override public boolean hud() { return false; }
    @Override public int baseWidth(class_310 mc) { return 0; }
    @Override public int baseHeight(class_310 mc) { return 0; }
    @Override protected void drawContent(class_332 context, class_310 mc) {}

    private static File dir(class_310 mc) {
        return new File(mc.field_1697, "screenshots");
    }

    @Override
    public void tick(class_310 mc) {
        if (!enabled) return;
        // Screenshot ohne HUD: HUD aus, ein paar Ticks fürs Neuzeichnen, Bild, HUD wieder an.
        if (cleanStep >= 0) {
            // A clean-key press sets cleanStep to 0, and the next ticks raise it to 1, 2 and 3.
            // The shot is taken on the third tick, and field_1842 is restored only after it.
            // Returning here pauses scanning and keys meanwhile.
            if (++cleanStep >= 3) {
                cleanStep = -1;
                shoot(mc);
                mc.field_1690.field_1842 = hudBefore;
            }
            return;
        }
        // Neue Screenshots fallen vom Dateisystem her auf – so wird egal wie ausgelöst erfasst
        // (F2, Datei kopiert, oder ein anderer Mod hat ihn direkt abgelegt).
        if (++scanTick >= 20) {
            scanTick = 0;
            scan(mc);
        }
        if (mc.field_1724 == null || mc.field_1755 != null) return;
        if (pollClean.pressed(mc, keyClean)) {
            hudBefore = mc.field_1690.field_1842;
            mc.field_1690.field_1842 = true;
            cleanStep = 0;
        }
        if (pollCopy.pressed(mc, keyCopy)) {
            if (lastShot == null) {
                VexoToasts.push(VexoToasts.Kind.INFO, "Noch kein Screenshot", "Erst mit F2 einen machen.");
            } else copyImage(lastShot, true);
        }
        if (pollShare.pressed(mc, keyShare)) share(mc);
    }

    private void scan(class_310 mc) {
        File[] files = dir(mc).listFiles((d, n) -> n.toLowerCase(Locale.ROOT).endsWith(".png"));
        if (files == null) return;
        File newest = null;
        // Picks the file with the largest lastModified; on equal times the first one listed stays.
        for (File f : files) if (newest == null || f.lastModified() > newest.lastModified()) newest = f;
        if (newest == null) return;
        if (newestSeen < 0) { newestSeen = newest.lastModified(); lastShot = newest; return; }   // Altbestand ignorieren
        // Only a file newer than the last one handled and modified less than 30 seconds ago
        // counts. With newestSeen 1000 and a file stamped 5000 seen at 6000 ms, the file is taken;
        // a newer file first found 31 seconds late is skipped and newestSeen stays put.
        if (newest.lastModified() > newestSeen && System.currentTimeMillis() - newest.lastModified() < 30_000) {
            newestSeen = newest.lastModified();
            lastShot = newest;
            // With auto-copy the note waits for the copy, which tells whether it worked.
            if (autoCopy) copyImage(newest, false);
            else saved(false);
        }
    }

    /**
     * Success toast, shown only when notify is on. The title gains " · kopiert" when copied is
     * true, and the hint depends on whether a share key is bound. With autoCopy it is called from
     * the clipboard thread.
     */
    private void saved(boolean copied) {
        if (notify) VexoToasts.push(VexoToasts.Kind.SUCCESS,
                "Screenshot gespeichert" + (copied ? " · kopiert" : ""),
                keyShare >= 0 ? "Teilen: Taste im Menü „Screenshot-Werkzeuge“"
                        : "Online teilen: Taste unter „Screenshot-Werkzeuge“ setzen");
    }

    /** Ruft intern denselben Screenshot-Pfad wie F2 – Name ist je nach Version verschieden. */
    private static void shoot(class_310 mc) {
        // Searches the public methods of class_318 once for a static one taking a File, a
        // class_276 subtype and a Consumer; if several match, the last one listed is kept.
        if (grab == null && !grabFailed) {
            for (Method m : class_318.class.getMethods()) {
                Class<?>[] p = m.getParameterTypes();
                if (Modifier.isStatic(m.getModifiers()) && p.length == 3 && p[0] == File.class
                        && class_276.class.isAssignableFrom(p[1]) && p[2] == Consumer.class) grab = m;
            }
            grabFailed = grab == null;
        }
        if (grab == null) {
            VexoToasts.push(VexoToasts.Kind.INFO, "Geht in dieser Version nicht", "Drück F1 und dann F2 für ein Bild ohne HUD.");
            return;
        }
        try {
            // The Consumer argument does nothing here, so a successful shot shows no message from
            // this method.
            java.util.function.Consumer<Object> done = msg -> {};
            grab.invoke(null, mc.field_1697, mc.method_1522(), done);
        } catch (Exception e) {
            VexoToasts.push(VexoToasts.Kind.INFO, "Screenshot fehlgeschlagen", String.valueOf(e.getMessage()));
        }
    }

    /**
     * With toast true (copy key) the result gets its own toast; with false (automatic copy from
     * scan) it goes to saved(ok). The helper runs on a daemon thread so the tick never blocks
     * while it works.
     */
    private void copyImage(File f, boolean toast) {
        String path = f.getAbsolutePath();
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        Thread t = new Thread(() -> {
            try {
                Process p;
                // The helper is chosen from os.name: names containing win first, then mac,
                // otherwise wl-copy when WAYLAND_DISPLAY is set and xclip when it is not.
                if (os.contains("win")) {
                    // The path sits in a PowerShell single-quoted string, where a quote is written
                    // twice, so C:\it's.png becomes 'C:\it''s.png'.
                    String ps = "Add-Type -AssemblyName System.Windows.Forms,System.Drawing; $i=[System.Drawing.Image]::FromFile('"
                            + path.replace("'", "''") + "'); [System.Windows.Forms.Clipboard]::SetImage($i); $i.Dispose()";
                    p = new ProcessBuilder("powershell", "-NoProfile", "-NonInteractive", "-STA", "-Command", ps)
                            .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start();
                } else if (os.contains("mac")) {
                    String as = "set the clipboard to (read (POSIX file \"" + path.replace("\\", "\\\\").replace("\"", "\\\"") + "\") as «class PNGf»)";
                    p = new ProcessBuilder("osascript", "-e", as).redirectOutput(ProcessBuilder.Redirect.DISCARD)
                            .redirectError(ProcessBuilder.Redirect.DISCARD).start();
                } else if (System.getenv("WAYLAND_DISPLAY") != null) {
                    p = new ProcessBuilder("wl-copy", "--type", "image/png").redirectInput(f)
                            .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start();
                } else {
                    p = new ProcessBuilder("xclip", "-selection", "clipboard", "-t", "image/png", "-i", path)
                            .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start();
                }
                // Success means the process ended within 15 seconds with exit code 0; on timeout
                // the && skips exitValue, which would throw for a process still running.
                boolean ok = p.waitFor(15, TimeUnit.SECONDS) && p.exitValue() == 0;
                // With toast false, as after F2, the scan's note is shown instead, "kopiert" only
                // on success.
                if (toast) VexoToasts.push(ok ? VexoToasts.Kind.SUCCESS : VexoToasts.Kind.INFO,
                        ok ? "Screenshot kopiert" : "Kopieren ging nicht",
                        ok ? "Mit Strg+V einfügen." : "Auf Linux wird xclip oder wl-copy gebraucht.");
                else saved(ok);
            } catch (Exception e) {
                if (toast) VexoToasts.push(VexoToasts.Kind.INFO, "Kopieren ging nicht", String.valueOf(e.getMessage()));
                else saved(false);
            }
        }, "VexoClient-Zwischenablage");
        t.setDaemon(true);
        t.start();
    }

    /**
     * Checks run in order: a shot exists, a session exists and login is possible, no upload is
     * running, and the file is at most 8 MiB (8,388,608 bytes).
     */
    private void share(class_310 mc) {
        if (lastShot == null) {
            VexoToasts.push(VexoToasts.Kind.INFO, "Noch kein Screenshot", "Erst mit F2 einen machen.");
            return;
        }
        VexoApi.Session s = VexoApi.session();
        if (s == null || !VexoApi.canLogin()) {
            VexoToasts.push(VexoToasts.Kind.INFO, "Nicht angemeldet", "Teilen geht nur mit VexoClient-Konto (über den Launcher starten).");
            return;
        }
        if (uploading) return;
        File f = lastShot;
        if (f.length() > 8 * 1024 * 1024) {
            VexoToasts.push(VexoToasts.Kind.INFO, "Zu groß zum Teilen", "Höchstens 8 MB.");
            return;
        }
        uploading = true;
        // Clamps the stored choice to 0..3, so 7 gives "private" and -2 gives "link".
        String vis = VIS_ID[Math.max(0, Math.min(VIS_ID.length - 1, visChoice))];
        VexoToasts.push(VexoToasts.Kind.INFO, "Wird hochgeladen …", f.getName());
        String base = Http.base(s.relay());
        Http.IO.execute(() -> {
            try {
                byte[] data = Files.readAllBytes(Path.of(f.getAbsolutePath()));
                var body = VexoApi.authBody();
                body.addProperty("file", Base64.getEncoder().encodeToString(data));
                body.addProperty("title", f.getName().replaceFirst("\\.png$", ""));
                body.addProperty("vis", vis);
                JsonObject r = Http.request("POST", base + "/social/media/upload", body, 60_000);
                JsonObject item = r.has("item") ? r.getAsJsonObject("item") : new JsonObject();
                String id = item.has("id") ? item.get("id").getAsString() : "";
                String key = item.has("key") ? item.get("key").getAsString() : "";
                // Public uploads need no key; the others append it, so id 42 with key ab and vis
                // "link" gives base + "/dashboard#medien?id=42&k=ab".
                String link = base + "/dashboard#medien?id=" + id + ("public".equals(vis) ? "" : "&k=" + key);
                // The field_1774 call is handed to mc.execute instead of running on the upload
                // thread.
                mc.execute(() -> mc.field_1774.method_1455(link));
                VexoToasts.push(VexoToasts.Kind.SUCCESS, "Online geteilt · Link kopiert",
                        "private".equals(vis) ? "Nur für dich sichtbar" : "public".equals(vis) ? "Für alle sichtbar" : "Mit Strg+V weitergeben");
            } catch (Http.ApiException e) {
                // Error "limit" means the storage is full, a null error is shown as server
                // unreachable, and any other code is shown as is.
                String msg = "limit".equals(e.error) ? "Speicher voll – alte Bilder im Web-Dashboard löschen."
                        : e.error == null ? "Server nicht erreichbar" : e.error;
                VexoToasts.push(VexoToasts.Kind.INFO, "Teilen fehlgeschlagen", msg);
            } catch (Exception e) {
                VexoToasts.push(VexoToasts.Kind.INFO, "Teilen fehlgeschlagen", String.valueOf(e.getMessage()));
            } finally { uploading = false; }
        });
    }
}
