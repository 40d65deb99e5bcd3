/*
 * Shows the launcher's update state in game and sends the player's choice back to it, all through
 * static fields. Once a second, tick calls read, which parses live_update.json into id, state,
 * version, kind and progress; tick then turns F6 presses into install, cancel or restart commands,
 * which write stores in live_update_cmd.json. render draws a banner from the same fields. After a
 * restart command, stopIn takes over tick and counts down the ticks before the game is stopped, so
 * tick must be called every tick for both the countdown and the stop.
 */
package de.soltazo.vexoclient.module;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.soltazo.vexoclient.gui.VexoToasts;
import de.soltazo.vexoclient.gui.VexoUI;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_642;

/**
 * The in-game half of the launcher's live update.
 *
 * <p>The launcher reports the update state in {@code vexoclient/live_update.json}; this side shows
 * it and writes the player's choice back via {@code vexoclient/live_update_cmd.json}.
 *
 * <p>The key is fixed (F6), not configurable.
 */
public final class LiveUpdate {

    private static final int KEY = 295; // F6
    /**
     * Also the denominator of the ready banner's bar. With no world the countdown is 5 s, so the
     * bar starts at 1 - 5000/15000, about two thirds.
     */
    private static final long COUNTDOWN_MS = 15_000L;
    /**
     * The "available" banner hides 30 s after shownAt, which is set whenever a new id is read.
     */
    private static final long HINT_MS = 30_000L;

    private static final KeyPoll POLL = new KeyPoll();

    private static String id = "";
    private static String state = "";
    private static String version = "";
    private static String kind = "";
    private static float progress;
    private static long lastRead, lastModified, shownAt, countdownEnd;
    private static boolean asked, cancelled;
    /**
     * -1 means no stop is pending; 0 or more counts the ticks left until the stop.
     */
    private static int stopIn = -1;

    private LiveUpdate() {
    }

    private static Path dir() {
        return FabricLoader.getInstance().getGameDir().resolve("vexoclient");
    }

    public static void tick(class_310 mc) {
        if (stopIn >= 0) {
            // Post-decrement: starting from 30, method_1592 runs on the 31st tick, and every other
            // step in tick is skipped until then.
            if (stopIn-- == 0) mc.method_1592();
            return;
        }
        long now = System.currentTimeMillis();
        // A one-second throttle; read also skips parsing while the file's modification time is
        // unchanged.
        if (now - lastRead > 1000) {
            lastRead = now;
            read();
        }
        if (state.isEmpty()) return;

        // Read once, so the same press value applies to whichever state case runs.
        boolean press = POLL.pressedRaw(mc, KEY);
        switch (state) {
            case "available" -> {
                // asked lets the install command go out only once per update id; it is reset when
                // the id changes.
                if (press && !asked) {
                    asked = true;
                    write("install", "");
                    VexoToasts.push(VexoToasts.Kind.INFO, "Update wird geladen",
                            "Im Hintergrund - du kannst weiterspielen.");
                }
            }
            case "ready" -> {
                // cancelled stays set until a new id arrives, so no countdown runs after a cancel.
                if (cancelled) return;
                // Fixed on the first tick in "ready" and left unchanged until a cancel, a restart
                // or a new id.
                if (countdownEnd == 0) {
                    // shorter countdown when no world is loaded
                    countdownEnd = now + (mc.field_1687 == null ? 5_000L : COUNTDOWN_MS);
                }
                if (press) {
                    cancelled = true;
                    countdownEnd = 0;
                    write("cancel", "");
                    VexoToasts.push(VexoToasts.Kind.INFO, "Update abgebrochen", "Wird nach dem Spiel installiert.");
                } else if (now >= countdownEnd) {
                    restart(mc);
                }
            }
            // Clearing state makes the toast show once; read restores a state only after the file
            // changes.
            case "failed" -> {
                state = "";
                VexoToasts.push(VexoToasts.Kind.ERROR, "Update fehlgeschlagen",
                        "Der Launcher versucht es nach dem Spiel erneut.");
            }
            default -> {
            }
        }
    }

    private static void restart(class_310 mc) {
        countdownEnd = 0;
        class_642 sd = mc.method_1558();
        // A server address is sent only when a server entry exists and method_1542 is false;
        // otherwise an empty string is sent.
        String server = sd != null && !mc.method_1542() ? sd.field_3761 : "";
        write("restart", server);
        // An empty state stops the banner, and stopIn now takes over tick.
        state = "";
        if (mc.field_1687 != null) {
            mc.method_73360(class_2561.method_43470("VexoClient wird aktualisiert - gleich geht es weiter."));
        }
        // stop the game a few ticks after disconnecting
        stopIn = 30;
    }

    private static void read() {
        Path f = dir().resolve("live_update.json");
        try {
            // A missing file clears every state except "ready".
            if (!Files.isRegularFile(f)) {
                // a pending "ready" is kept even when the file is gone
                if (!state.isEmpty() && !"ready".equals(state)) state = "";
                return;
            }
            long mod = Files.getLastModifiedTime(f).toMillis();
            // lastModified is updated before parsing, so a file that fails to parse or is too old
            // is not read again until it changes.
            if (mod == lastModified) return;
            lastModified = mod;
            JsonObject o = JsonParser.parseString(Files.readString(f, StandardCharsets.UTF_8)).getAsJsonObject();
            // older than six hours is ignored
            if (System.currentTimeMillis() - (o.has("t") ? o.get("t").getAsLong() : 0) > 6L * 3_600_000) return;

            String nid = o.has("id") ? o.get("id").getAsString() : "";
            String nstate = o.has("state") ? o.get("state").getAsString() : "";
            // A new update id resets the per-update flags and the hint timer.
            if (!nid.equals(id)) {
                id = nid;
                asked = false;
                cancelled = false;
                countdownEnd = 0;
                shownAt = System.currentTimeMillis();
                if ("available".equals(nstate)) {
                    VexoToasts.push(VexoToasts.Kind.INFO, "Update verfügbar",
                            "F6 drücken: im Hintergrund installieren - danach geht es auf deinem Server weiter.");
                }
            }
            // Control characters and § are stripped because the version is drawn in the banner.
            version = o.has("version") ? o.get("version").getAsString().replaceAll("[\\p{Cntrl}§]", "") : "";
            kind = o.has("kind") ? o.get("kind").getAsString() : "";
            progress = o.has("progress") ? o.get("progress").getAsFloat() : 0f;
            if ("cancelled".equals(nstate)) cancelled = true;
            state = nstate;
        } catch (Exception ignored) {
            // unreadable - read again next second
        }
    }

    /**
     * The command goes to a temp file first and is then moved over the real one with
     * REPLACE_EXISTING; any failure is dropped without notice.
     */
    private static void write(String action, String server) {
        try {
            Path d = dir();
            Files.createDirectories(d);
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("action", action);
            o.addProperty("server", server);
            o.addProperty("t", System.currentTimeMillis());
            Path tmp = d.resolve("live_update_cmd.json.tmp");
            Files.writeString(tmp, o.toString(), StandardCharsets.UTF_8);
            Files.move(tmp, d.resolve("live_update_cmd.json"),
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception ignored) {
        }
    }

    /** Draws the prompt / countdown / progress banner. */
    public static void render(class_332 ctx) {
        if (state.isEmpty() || cancelled) return;
        long now = System.currentTimeMillis();
        String title;
        String sub;
        float bar = -1;
        switch (state) {
            case "available" -> {
                if (asked || now - shownAt > HINT_MS) return;
                title = ("launcher".equals(kind) ? "Launcher-Update " : "Update ") + version + " verfügbar";
                sub = "[F6] im Hintergrund installieren";
            }
            case "downloading" -> {
                title = ("launcher".equals(kind) ? "Launcher-Update " : "Update ") + version + " wird geladen "
                        + "... " + Math.round(progress * 100) + " %";
                sub = "Du kannst weiterspielen";
                bar = progress;
            }
            case "ready" -> {
                if (countdownEnd == 0) return;
                long left = Math.max(0, countdownEnd - now);
                // Rounds up to whole seconds: 14001 ms left shows 15 s, 1 ms shows 1 s, 0 shows 0
                // s.
                title = "Update bereit - Neustart in " + ((left + 999) / 1000) + " s";
                sub = "Spiel & Launcher starten neu, danach geht es auf dem Server weiter"
                        + "  ·  [F6] Abbrechen";
                // With the 15 s countdown the bar grows from 0 to 1 as the time runs out.
                bar = 1f - left / (float) COUNTDOWN_MS;
            }
            default -> {
                return;
            }
        }

        class_327 tr = class_310.method_1551().field_1772;
        // The width is the wider of the title and the sub-text drawn at 0.85 scale, plus 30 px,
        // capped at the screen width minus 20.
        int w = Math.max(VexoUI.tw(tr, title) + 30, Math.round(VexoUI.tw(tr, sub) * 0.85f) + 30);
        w = Math.min(w, ctx.method_51421() - 20);
        // The banner is 4 px taller when a progress bar is drawn.
        int h = bar >= 0 ? 34 : 30;
        int x = (ctx.method_51421() - w) / 2;
        int y = 6;
        VexoUI.shadow(ctx, x, y, w, h, 6, 120);
        VexoUI.rrect(ctx, x, y, w, h, 8, 0xEE15131D);
        VexoUI.rrect(ctx, x + 3, y + 5, 2, h - 10, 1, 0xFF7C5CFF);
        VexoUI.tb(ctx, tr, VexoUI.fit(tr, title, w - 20), x + 12, y + 6, 0xFFFFFFFF);
        // The fit width is divided by 0.85 because the sub-text is drawn scaled down, so it still
        // fills w - 20 on screen.
        VexoUI.ts(ctx, tr, VexoUI.fit(tr, sub, Math.round((w - 20) / 0.85f)), x + 12, y + 17, 0.85f, 0xFFA9A7BC,
                false);
        if (bar >= 0) {
            int bw = w - 24;
            ctx.method_25294(x + 12, y + h - 5, x + 12 + bw, y + h - 3, 0x40FFFFFF);
            // The bar is clamped to 0..1, so a progress value outside that range cannot overflow
            // the track.
            ctx.method_25294(x + 12, y + h - 5, x + 12 + Math.round(bw * Math.max(0, Math.min(1, bar))), y + h - 3,
                    0xFF7C5CFF);
        }
    }
}
