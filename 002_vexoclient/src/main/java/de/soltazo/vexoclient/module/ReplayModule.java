/*
 * Captures nearby players, and optionally up to 40 other living entities, once per tick as compact
 * JSON frames, and saves them as gzipped JSON files under the game directory. tick drives
 * everything: while a replay is loaded it only runs playback; otherwise each captured frame goes
 * to the manual recording list and to a rolling buffer for kill clips. onKill only marks a pending
 * kill, and tick saves the buffer about 2.5 seconds later. play loads a file into frames; later
 * ticks advance the playhead, spawn, move and remove local figures in ghosts, and hand the camera
 * to Freecam until stop removes them.
 */
package de.soltazo.vexoclient.module;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import de.soltazo.vexoclient.settings.Setting;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3730;
import net.minecraft.class_4050;
import net.minecraft.class_745;
import net.minecraft.class_7923;

import org.lwjgl.glfw.GLFW;

/**
 * Replay. Zwei Arten:
 * <ul>
 *   <li><b>Aufnahme</b> per Hotkey (Start/Stopp)</li>
 *   <li><b>Kill-Replay</b> automatisch: hält immer die letzten Sekunden; nach jedem
 *       Kill wird gespeichert, was in den Sekunden davor passiert ist (mit Opfer)</li>
 * </ul>
 * Abspielen per {@code /replay}: Spieler als echte Figuren (nur lokal in der Client-Welt),
 * alle Bewegungen + Posen + Items aus dem Mitschnitt, und optional eine Kamerafahrt um die
 * Szene ({@link Freecam} im Replay-Modus).
 *
 * <h3>Mitgeschnittene Objekte</h3>
 * Gespeichert werden die Spieler im Umkreis samt UUID, Name, Pose und Ausrüstung, optional
 * auch Tiere/Monster in der Nähe. Beim Abspielen spawnt {@link #spawn(class_310, String, String)}
 * pro Spieler eine eigene {@link class_745} mit einer negativen Client-Welt-Entity-ID.
 * {@link #move(class_1297, JsonObject)} setzt Position/Rotation/Pose, {@link #walk(Object, float)}
 * bewegt die Gang-Animation per Reflexion, und Geräte-Slots werden per
 * {@code class_1309.method_5673(class_1304, class_1799)} gesetzt. Beendet wird mit
 * {@link #stop(class_310)}.
 */
public final class ReplayModule extends FeatureModule {

    /**
     * Static handle set by the constructor and returned by get(); the most recently constructed
     * module wins.
     */
    static ReplayModule instance;

    /** GLFW-Taste für Start/Stopp der Aufnahme. */
    public int recKey = GLFW.GLFW_KEY_F9;
    /** Auto-Kill-Captures. */
    private boolean autoKill = true;
    /**
     * The kill buffer keeps (killSeconds + 3) * 20 frames, so the default 15 s holds up to 360
     * frames.
     */
    private float killSeconds = 15f; // Länge des Ring-Puffers
    /**
     * Squared once per capture (64 becomes 4096); mobs use at most 48 blocks regardless of this
     * value.
     */
    private float radius = 64f;
    /**
     * Recording stops once the list exceeds maxMinutes * 60 * 20 frames, so the default 10 allows
     * 12000 frames.
     */
    private float maxMinutes = 10f; // Cap für Aufnahme
    /** Kamerafahrt um das Opfer. */
    private boolean orbitKill = true;
    /** Zusätzlich Tiere/Mobs in der Nähe mitschneiden. */
    private boolean mobs = true;

    /**
     * Each hotkey has its own KeyPoll instance; only recPoll uses the configurable key, the others
     * are polled with fixed keys in playTick.
     */
    private final KeyPoll recPoll = new KeyPoll();
    private final KeyPoll pausePoll = new KeyPoll();
    private final KeyPoll backPoll = new KeyPoll();
    private final KeyPoll fwdPoll = new KeyPoll();
    private final KeyPoll slowPoll = new KeyPoll();
    private final KeyPoll fastPoll = new KeyPoll();
    private final KeyPoll stopPoll = new KeyPoll();
    private final KeyPoll orbitPoll = new KeyPoll();

    // ---------- Aufnahme ----------
    private boolean recording;
    /**
     * Frames of the manual recording, one per capturing tick; cleared when a recording starts and
     * after it is saved or discarded.
     */
    private final List<JsonObject> rec = new ArrayList<>();

    // Auto-Kill Ring-Puffer + offener Treffer
    private final ArrayDeque<JsonObject> ring = new ArrayDeque<>();
    /**
     * A second kill before the save replaces the victim and restarts the 2.5 s wait, so only the
     * last victim is written.
     */
    private long pendingKillAt; // 0 = keiner offen
    private String pendingVictim = "";
    private String pendingVictimId = "";
    /**
     * Counts capturing ticks only and is written as "t" into every frame; it is never reset.
     */
    private int tick;

    // ---------- Playback ----------
    private List<JsonObject> frames;
    /**
     * Fractional playhead measured in frames; it moves by speed per tick and the applied frame is
     * floor(t).
     */
    private double t;
    /**
     * Halved or doubled by hotkeys and clamped to the range 0.125 to 8.
     */
    private float speed = 1f;
    private boolean paused;
    /**
     * The file name passed to play.
     */
    private String playName = "";
    /** UUID-String (Mobs mit "m:"-Präfix) → echte Figur in der Client-Welt (negative Entity-IDs). */
    private final Map<String, class_1297> ghosts = new HashMap<>();
    /** Zuletzt angewendete Geräte, um nur bei Änderung zu ersetzen. */
    private final Map<String, String[]> ghostItems = new HashMap<>();
    /**
     * Decremented for every spawned figure and never reset, so ids keep falling across replays:
     * -770000, -770001 and so on.
     */
    private int nextGhostId = -770000;
    /** Ziel der Kamerafahrt + ob der Replay-Freecam bereits läuft. */
    private String focus = "";
    /**
     * Keeps Freecam.replayStart to one call per loaded replay, made after the first frame has
     * spawned the figures.
     */
    private boolean camStarted;

    /**
     * World object at load time; playTick compares it by reference to notice a world or dimension
     * change.
     */
    private Object playWorld;

    /**
     * Enabled by default; every setting reads and writes the fields above through getter and
     * setter lambdas.
     */
    ReplayModule() {
        super("replay", "Replay");
        instance = this;
        enabled = true;
        addSetting(Setting.key("reckey", "Aufnahme starten/stoppen", () -> recKey, v -> recKey = v)
            .tip("Nimmt auf, bis du nochmal drückst (oder die Höchstlänge erreicht ist). Abspielen: /replay"));
        addSetting(Setting.toggle("autokill", "Kill-Replay automatisch", () -> autoKill, v -> autoKill = v)
            .tip("Speichert die letzten Sekunden vor jedem Kill als Replay."));
        // Between 5 and 60 seconds in steps of 5; the buffer adds 3 seconds of headroom on top.
        addSetting(Setting.slider("killsec", "Länge Kill-Replay", 5f, 60f, 5f, " s", () -> killSeconds, v -> killSeconds = v));
        addSetting(Setting.toggle("orbit", "Kamerafahrt um den Gegner", () -> orbitKill, v -> orbitKill = v)
            .tip("Beim Abspielen eines Kill-Replays kreist die Kamera automatisch um die Szene."));
        // The tip's 40 matches the hard cap in capture.
        addSetting(Setting.toggle("mobs", "Auch Tiere und Monster aufnehmen", () -> mobs, v -> mobs = v)
            .tip("Bis zu 40 Wesen in der Nähe - die Szene sieht vollständiger aus."));
        addSetting(Setting.slider("radius", "Aufnahme-Umkreis", 16f, 128f, 8f, " Blöcke", () -> radius, v -> radius = v));
        addSetting(Setting.slider("maxmin", "Aufnahme höchstens", 1f, 30f, 1f, " min", () -> maxMinutes, v -> maxMinutes = v));
    }

    public static ReplayModule get() { return instance; }

    public boolean recording() { return recording; }
    /**
     * Stays true while paused at the end, until stop clears frames.
     */
    public boolean playing() { return frames != null; }

    @Override
    public void tick(class_310 mc) {
        // Playback excludes capturing: while a replay is loaded, neither the recording nor the
        // kill buffer receives frames.
        if (frames != null) {
            playTick(mc);
            return;
        }
        // When the module is off or there is no world, stopRecording still saves a recording of at
        // least 20 frames, and the buffer is emptied so a later kill cannot save frames from
        // before.
        if (!enabled || mc.field_1724 == null || mc.field_1687 == null) {
            // Aufnahme abbrechen wenn's ausgeht, Ring-Puffer räumen
            if (recording) stopRecording(mc);
            ring.clear();
            return;
        }
        tick++;

        // Aufnahme-Hotkey
        if (recPoll.pressed(mc, recKey)) {
            // The second press ends the recording and saves it through stopRecording.
            if (recording) stopRecording(mc);
            else {
                recording = true;
                rec.clear();
                say(mc, "Replay-Aufnahme läuft (F9 = stoppen)", false);
            }
        }
        // One frame object per tick is shared by the recording list and the kill buffer; neither
        // path modifies it afterwards.
        JsonObject f = capture(mc);
        if (recording) {
            rec.add(f);
            // Compared as a float: at 10 minutes the 12001st frame triggers the stop and save.
            if (rec.size() > maxMinutes * 60 * 20) stopRecording(mc);
        }

        // Ring-Puffer für Auto-Kill (immer, auch während Aufnahme)
        if (autoKill) {
            // Oldest frames are dropped from the front until at most (killSeconds + 3) * 20
            // remain.
            ring.addLast(f);
            while (ring.size() > (killSeconds + 3) * 20) ring.removeFirst();
            // offener Kill-Treffer → ~2,5 s Nachlauf, dann speichern
            if (pendingKillAt > 0 && System.currentTimeMillis() - pendingKillAt > 2500) {
                // Waiting more than 2500 ms lets the buffer also hold the aftermath; with 15 s the
                // 360-frame buffer then holds about 310 frames before the kill and 50 after.
                pendingKillAt = 0;
                JsonObject meta = new JsonObject();
                meta.addProperty("victim", pendingVictim);
                meta.addProperty("victimId", pendingVictimId);
                // A copy is handed over so later ticks that add to and trim the buffer do not
                // change the list the save builds from.
                save(mc, new ArrayList<>(ring), "Kill " + pendingVictim, meta);
            }
        } else {
            // With auto kill off the buffer is emptied every tick, so enabling it later starts
            // from an empty buffer.
            ring.clear();
        }
    }

    /**
     * Ignored while disabled, with auto kill off or during playback; it only records time, name
     * and UUID string, and the save happens later in tick.
     */
    public void onKill(class_1297 victim) {
        if (!enabled || !autoKill || frames != null || victim == null) return;
        pendingKillAt = System.currentTimeMillis();
        pendingVictim = victim.method_5477().getString();
        pendingVictimId = victim.method_5667().toString();
    }

    // ---------- Aufnahme ----------

    private JsonObject capture(class_310 mc) {
        // Frame layout: "t" tick counter, "p" player states and, when non-empty, "m" mob states.
        JsonObject f = new JsonObject();
        f.addProperty("t", tick);
        JsonArray ps = new JsonArray();
        double r2 = radius * radius;
        for (class_1657 p : mc.field_1687.method_18456()) {
            // Players beyond the squared radius are skipped, but the local player is always kept
            // by the second condition.
            if (p.method_5858(mc.field_1724) > r2 && p != mc.field_1724) continue;
            ps.add(state(p, p == mc.field_1724));
        }
        f.add("p", ps);

        if (mobs) {
            JsonArray ms = new JsonArray();
            // Mob radius is the smaller of the setting and 48 blocks, squared: a setting of 64
            // gives 2304.
            double mr2 = Math.min(r2, 48 * 48);
            for (class_1297 e : mc.field_1687.method_18112()) {
                // Stops at 40 entries, so which mobs are kept depends on the world's iteration
                // order.
                if (ms.size() >= 40) break;
                // Only class_1309 entities that are not class_1657 qualify; players are already in
                // "p".
                if (!(e instanceof class_1309 living) || e instanceof class_1657) continue;
                if (!e.method_5805() || e.method_5628() < 0) continue; // Client-only Entities (negative IDs) skippen
                if (e.method_5858(mc.field_1724) > mr2) continue;
                JsonObject o = new JsonObject();
                o.addProperty("u", e.method_5667().toString());
                // The registry id is stored so spawnMob can recreate the entity from it during
                // playback.
                o.addProperty("ty", class_7923.field_41177.method_10221(e.method_5864()).toString());
                o.addProperty("x", round3(e.method_23317()));
                o.addProperty("y", round3(e.method_23318()));
                o.addProperty("z", round3(e.method_23321()));
                o.addProperty("yw", round3(e.method_36454()));
                o.addProperty("pt", round3(e.method_36455()));
                o.addProperty("hy", round3(living.field_6241));
                o.addProperty("by", round3(living.field_6283));
                // Optional keys are written only when set, so move treats a missing key as off.
                if (living.field_6235 > 0) o.addProperty("ht", living.field_6235); // hurttime
                if (living.field_6252) o.addProperty("sw", true); // swingingArm
                ms.add(o);
            }
            // "m" is left out when empty; apply checks for it with has.
            if (!ms.isEmpty()) f.add("m", ms);
        }
        return f;
    }

    /**
     * Rounds to three decimals and returns a float: 12.34567 becomes 12346 / 1000f = 12.346,
     * though large coordinates lose the last decimals to float precision.
     */
    private static float round3(double d) {
        return Math.round(d * 1000.0) / 1000f;
    }

    /**
     * Builds one player entry; "me" marks the local player and "i" holds six item ids in SLOTS
     * order.
     */
    private static JsonObject state(class_1657 p, boolean self) {
        JsonObject o = new JsonObject();
        o.addProperty("u", p.method_5667().toString());
        o.addProperty("n", p.method_5477().getString());
        if (self) o.addProperty("me", true);
        o.addProperty("x", round3(p.method_23317()));
        o.addProperty("y", round3(p.method_23318()));
        o.addProperty("z", round3(p.method_23321()));
        o.addProperty("yw", round3(p.method_36454()));
        o.addProperty("pt", round3(p.method_36455()));
        o.addProperty("hy", round3(p.field_6241));
        o.addProperty("by", round3(p.field_6283));
        if (p.method_5715()) o.addProperty("sn", true);
        if (p.method_5624()) o.addProperty("sp", true);
        if (p.field_6252) o.addProperty("sw", true); // hat in diesem Tick geschlagen
        if (p.field_6235 > 0) o.addProperty("ht", p.field_6235); // Hit-Flash
        JsonArray it = new JsonArray();
        for (class_1304 s : SLOTS) {
            class_1799 st = p.method_6118(s);
            // An empty stack is stored as "", which stack() turns back into field_8037.
            it.add(st.method_7960() ? "" : class_7923.field_41178.method_10221(st.method_7909()).toString());
        }
        o.add("i", it);
        return o;
    }

    /**
     * The order here fixes the meaning of each index in a frame's "i" array, so reordering changes
     * how saved files are read.
     */
    private static final class_1304[] SLOTS = {
        class_1304.field_6173, class_1304.field_6171, class_1304.field_6169,
        class_1304.field_6174, class_1304.field_6172, class_1304.field_6166
    };

    /**
     * Fewer than 20 frames counts as too short; such a recording is dropped and nothing is
     * written.
     */
    private void stopRecording(class_310 mc) {
        recording = false;
        if (rec.size() < 20) {
            say(mc, "Replay-Aufnahme verworfen (zu kurz).", false);
            rec.clear();
            return;
        }
        // The copy lets rec be cleared right away while the save builds from its own list.
        save(mc, new ArrayList<>(rec), "Aufnahme", new JsonObject());
        rec.clear();
    }

    // ---------- Speichern / Laden ----------

    static Path dir() {
        // Shared by save, list, delete and play; the folder is created only when saving.
        return FabricLoader.getInstance().getGameDir().resolve("vexoreplays");
    }

    /**
     * Builds the whole file object on the calling thread, then writes it on a background thread so
     * the tick does not wait for disk.
     */
    private void save(class_310 mc, List<JsonObject> list, String reason, JsonObject meta) {
        // Nothing is written and no message is shown for an empty list.
        if (list.isEmpty()) return;
        JsonObject root = new JsonObject();
        root.addProperty("v", 1);
        root.addProperty("reason", reason);
        root.addProperty("at", System.currentTimeMillis());
        root.addProperty("dim", Waypoints.dim(mc));
        String wk = Waypoints.worldKey(mc);
        root.addProperty("world", wk == null ? "" : wk);
        // Integer division: 359 frames report 17 seconds.
        root.addProperty("seconds", list.size() / 20);
        // Meta keys are copied to the top level; a kill save adds "victim" and "victimId", which
        // play reads as the camera focus.
        for (var e : meta.entrySet()) root.add(e.getKey(), e.getValue());
        try {
            // The block snapshot is taken around the players of the last frame only.
            root.add("blocks", captureBlocks(mc, list.get(list.size() - 1)));
        } catch (RuntimeException ignored) {
            // im Zweifel ohne Block-Snapshot speichern statt das ganze Replay wegzuwerfen
        }
        JsonArray fr = new JsonArray();
        for (JsonObject f : list) fr.add(f);
        root.add("frames", fr);

        // A timestamp prefix plus the reason with runs of other characters replaced by one
        // underscore: "Kill Steve" becomes "..._Kill_Steve". Two saves in the same second with the
        // same reason share a name, and the later write replaces the file.
        String name = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss"))
            + "_" + reason.replaceAll("[^A-Za-z0-9_-]+", "_");
        // Only local, finished data is captured by the thread; chat messages are posted back to
        // the client thread with execute.
        Thread th = new Thread(() -> {
            try {
                Files.createDirectories(dir());
                Path file = dir().resolve(name + ".vxreplay");
                try (Writer w = new OutputStreamWriter(new GZIPOutputStream(Files.newOutputStream(file)),
                        StandardCharsets.UTF_8)) {
                    w.write(root.toString());
                }
                class_310.method_1551().execute(() -> say(class_310.method_1551(),
                    "Replay gespeichert: " + name + "  (/replay zum Ansehen)", false));
            } catch (Exception ex) {
                class_310.method_1551().execute(() -> say(class_310.method_1551(),
                    "Replay konnte nicht gespeichert werden.", true));
            }
        }, "VexoClient-ReplaySave");
        // Daemon thread, so it does not keep the process alive at exit.
        th.setDaemon(true);
        th.start();
    }

    /**
     * Block-Snapshot um den Szenen-Mittelpunkt der Spieler.
     *
     * <p>Nur <b>sichtbare</b> Blöcke werden gespeichert - also solche, die direkt an Luft
     * grenzen. So bleibt der Snapshot klein (höchstens 20.000 Blöcke, höchstens 500
     * verschiedene Blocktypen in der Palette).</p>
     */
    private JsonObject captureBlocks(class_310 mc, JsonObject frame) {
        // The scene centre is the mean position of all players in the frame.
        double sx = 0, sy = 0, sz = 0;
        int n = 0;
        for (JsonElement el : frame.getAsJsonArray("p")) {
            JsonObject o = el.getAsJsonObject();
            sx += o.get("x").getAsDouble();
            sy += o.get("y").getAsDouble();
            sz += o.get("z").getAsDouble();
            n++;
        }
        // With no players there is no centre, and an empty object is stored instead.
        if (n == 0 || mc.field_1687 == null) return new JsonObject();
        // Floor keeps negative means correct: a mean x of -3.5 gives -4, not -3.
        int cx = (int) Math.floor(sx / n), cy = (int) Math.floor(sy / n), cz = (int) Math.floor(sz / n);
        // The box spans 25 by 13 by 25 positions, 8125 in total, from 5 below to 7 above the
        // centre.
        int r = 12, down = 5, up = 7;
        JsonObject out = new JsonObject();
        JsonArray o = new JsonArray();
        // "o" is the minimum corner; block entries are stored as non-negative offsets from it.
        o.add(cx - r);
        o.add(cy - down);
        o.add(cz - r);
        out.add("o", o);
        Map<String, Integer> pal = new HashMap<>();
        JsonArray palArr = new JsonArray();
        JsonArray b = new JsonArray();
        class_2338.class_2339 pos = new class_2338.class_2339();
        class_2338.class_2339 nb = new class_2338.class_2339();
        // The six face neighbours used for the visibility test.
        int[][] dirs = {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};
        int count = 0;
        for (int x = -r; x <= r && count < 20000; x++)
        for (int y = -down; y <= up && count < 20000; y++)
        for (int z = -r; z <= r && count < 20000; z++) {
            pos.method_10103(cx + x, cy + y, cz + z);
            class_2680 st = mc.field_1687.method_8320(pos);
            // States for which method_26215 is true are skipped, and the neighbour test below
            // keeps a block only if a neighbour has that property.
            if (st.method_26215()) continue;
            // Nur sichtbare Blöcke (direkt an Luft grenzend) → kein "Stein-Würfel".
            boolean open = false;
            for (int[] d : dirs) {
                nb.method_10103(pos.method_10263() + d[0], pos.method_10264() + d[1], pos.method_10260() + d[2]);
                if (mc.field_1687.method_8320(nb).method_26215()) { open = true; break; }
            }
            if (!open) continue;
            String id = class_7923.field_41175.method_10221(st.method_26204()).toString();
            Integer idx = pal.get(id);
            if (idx == null) {
                // After 500 ids new block types are skipped, while types already in the palette
                // are still stored.
                if (pal.size() >= 500) continue; // klein halten
                idx = pal.size();
                pal.put(id, idx);
                palArr.add(id);
            }
            // Four ints per block: x, y, z offsets and palette index; a first-type block at the
            // minimum corner is 0, 0, 0, 0.
            b.add(x + r);
            b.add(y + down);
            b.add(z + r);
            b.add((int) idx);
            count++;
        }
        out.add("pal", palArr);
        out.add("b", b);
        return out;
    }

    /** Vorhandene Replays, neueste zuerst (Dateinamen ohne Endung). */
    public static List<String> list() {
        // Timestamp-prefixed names sort chronologically as strings, so the reversed comparison
        // puts the newest first; a missing folder or any error gives an empty list.
        List<String> out = new ArrayList<>();
        try (Stream<Path> s = Files.list(dir())) {
            s.filter(p -> p.getFileName().toString().endsWith(".vxreplay"))
             .sorted((a, b) -> b.getFileName().toString().compareTo(a.getFileName().toString()))
             .forEach(p -> out.add(p.getFileName().toString().replace(".vxreplay", "")));
        } catch (Exception ignored) { }
        return out;
    }

    /** Löscht ein Replay. */
    public static boolean delete(String name) {
        try {
            // Slashes and backslashes are stripped before the extension is added; returns false
            // when the file does not exist or the delete fails.
            return java.nio.file.Files.deleteIfExists(dir().resolve(name.replaceAll("[/\\\\]", "") + ".vxreplay"));
        } catch (Exception e) {
            return false;
        }
    }

    // ---------- Abspielen ----------

    /** Lädt ein Replay; gibt "" bei Erfolg zurück, sonst eine Fehlermeldung. */
    public String play(class_310 mc, String name) {
        // Every failure returns a message for the caller to show; only the empty string means the
        // replay is loaded.
        if (mc.field_1724 == null || mc.field_1687 == null) return "Erst eine Welt betreten.";
        // A running recording is saved and any current playback removed before the new file is
        // read.
        if (recording) stopRecording(mc);
        stop(mc);
        JsonObject root;
        try (Reader r = new InputStreamReader(new GZIPInputStream(
                Files.newInputStream(dir().resolve(name.replaceAll("[/\\\\]", "") + ".vxreplay"))),
                StandardCharsets.UTF_8)) {
            // Missing file, bad gzip data and bad JSON all end in the same message.
            root = JsonParser.parseReader(r).getAsJsonObject();
        } catch (Exception e) {
            return "Replay nicht gefunden oder beschädigt.";
        }
        // Files without "dim" play in any dimension; otherwise the current dimension must match.
        String dim = root.has("dim") ? root.get("dim").getAsString() : "";
        if (!dim.isEmpty() && !dim.equals(Waypoints.dim(mc)))
            return "Dieses Replay ist aus einer anderen Dimension (" + Waypoints.dimName(dim) + ").";
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : root.getAsJsonArray("frames")) list.add(e.getAsJsonObject());
        if (list.isEmpty()) return "Replay ist leer.";
        frames = list;
        t = 0;
        speed = 1f;
        paused = false;
        playName = name;
        // Remembered so playTick can end playback once the client world object changes.
        playWorld = mc.field_1687;
        // Only kill saves carry "victimId"; manual recordings get an empty focus.
        focus = root.has("victimId") ? root.get("victimId").getAsString() : "";
        camStarted = false;
        return "";
    }

    /**
     * Does nothing when no replay is loaded; each figure is removed by its negative id and Freecam
     * leaves replay mode.
     */
    public void stop(class_310 mc) {
        if (frames == null) return;
        frames = null;
        for (class_1297 g : ghosts.values()) {
            try {
                mc.field_1687.method_2945(g.method_5628(), class_1297.class_5529.field_26999);
            } catch (RuntimeException ignored) { }
        }
        ghosts.clear();
        ghostItems.clear();
        Freecam.replayStop(mc);
    }

    /**
     * Order per tick: world check, hotkeys, playhead advance, apply the frame, then start the
     * camera once.
     */
    private void playTick(class_310 mc) {
        if (mc.field_1724 == null || mc.field_1687 == null || mc.field_1687 != playWorld) {
            // Dimension gewechselt / Weltverlassen → sauber aufräumen
            ghosts.clear();
            stop(mc);
            return;
        }
        // Hotkeys are read only when field_1755 is null, so typing in a screen does not seek or
        // stop.
        boolean keys = mc.field_1755 == null; // Steuerung nicht, wenn ein Bildschirm offen ist
        if (keys) {
            if (pausePoll.pressed(mc, GLFW.GLFW_KEY_K)) paused = !paused;
            // Jumps back 100 frames (5 s at 20 frames per second), never below 0: t = 60 goes to
            // 0.
            if (backPoll.pressed(mc, GLFW.GLFW_KEY_J)) t = Math.max(0, t - 5 * 20);
            // Jumps ahead 100 frames, clamped to the last frame.
            if (fwdPoll.pressed(mc, GLFW.GLFW_KEY_L)) t = Math.min(frames.size() - 1, t + 5 * 20);
            // Each press halves or doubles: 1, 2, 4, 8 upward and down to 0.125.
            if (slowPoll.pressed(mc, GLFW.GLFW_KEY_COMMA)) speed = Math.max(0.125f, speed / 2f);
            if (fastPoll.pressed(mc, GLFW.GLFW_KEY_PERIOD)) speed = Math.min(8f, speed * 2f);
            // O toggles between orbit and free flight; orbit needs a focus figure, so nothing
            // happens when there is none.
            if (orbitPoll.pressed(mc, GLFW.GLFW_KEY_O)) {
                if (Freecam.replayOrbiting()) {
                    Freecam.replayFree(mc);
                    say(mc, "Frei schweben: WASD, Leertaste/Shift, Maus - O = wieder Kamerafahrt", false);
                } else {
                    class_1297 f = focusEntity();
                    if (f != null) {
                        Freecam.replayOrbit(mc, f);
                        say(mc, "Kamerafahrt um " + f.method_5477().getString(), false);
                    }
                }
            }
            // WASD im Orbit-Betrieb → in freies Schweben umschalten
            if (Freecam.replayOrbiting() && (KeyPoll.down(mc, GLFW.GLFW_KEY_W) || KeyPoll.down(mc, GLFW.GLFW_KEY_A)
                || KeyPoll.down(mc, GLFW.GLFW_KEY_S) || KeyPoll.down(mc, GLFW.GLFW_KEY_D))) {
                // Any of WASD during orbit switches to free flight so the keys move the camera.
                Freecam.replayFree(mc);
            }
            if (stopPoll.pressed(mc, GLFW.GLFW_KEY_BACKSPACE)) {
                stop(mc);
                say(mc, "Replay beendet.", false);
                // Returns at once, since frames is null after stop and must not be read.
                return;
            }
        }
        if (!paused) {
            // At speed 0.5 each frame is applied on two ticks; at 2 every second frame is skipped.
            t += speed; // 1 Frame pro Tick = Echtzeit
            if (t >= frames.size() - 1) {
                t = frames.size() - 1;
                // Playback pauses on the last frame and figures stay until stop is called.
                paused = true; // am Ende anhalten, nicht sofort beenden
            }
        }
        // floor picks the frame: t = 37.5 applies frame 37.
        apply(mc, frames.get((int) Math.floor(t)));

        // Kamerafahrt um den Opfer-Geist (einmalig beim ersten Frame).
        if (!camStarted) {
            camStarted = true;
            class_1297 f = focus.isEmpty() ? null : ghosts.get(focus);
            Freecam.replayStart(mc, orbitKill ? f : null);
            say(mc, "WASD = frei um die Szene schweben, O = Kamerafahrt, Pfeiltasten = anderes Ziel", false);
        }
    }

    /** Ziel der Kamerafahrt: Opfer, sonst irgendein Spieler-Geist. */
    private class_1297 focusEntity() {
        // Falls back to the first player figure in HashMap order, skipping "m:" mob keys; null
        // when there are no players.
        class_1297 f = focus.isEmpty() ? null : ghosts.get(focus);
        if (f != null) return f;
        for (Map.Entry<String, class_1297> g : ghosts.entrySet()) {
            if (!g.getKey().startsWith("m:")) { f = g.getValue(); break; }
        }
        return f;
    }

    /**
     * Figures are spawned on first appearance and reused by key; any figure missing from this
     * frame is removed, including after a seek.
     */
    private void apply(class_310 mc, JsonObject frame) {
        Set<String> seen = new HashSet<>();
        for (JsonElement el : frame.getAsJsonArray("p")) {
            JsonObject o = el.getAsJsonObject();
            String u = o.get("u").getAsString();
            seen.add(u);
            class_1297 g = ghosts.get(u);
            if (g == null) {
                g = spawn(mc, u, o.get("n").getAsString());
                // A failed spawn is not stored, so it is tried again on the next frame.
                if (g == null) continue; // ungültige UUID etc.
                ghosts.put(u, g);
            }
            move(g, o);
        }
        if (frame.has("m")) for (JsonElement el : frame.getAsJsonArray("m")) {
            JsonObject o = el.getAsJsonObject();
            // The "m:" prefix keeps mob keys apart from player UUID keys in the shared map.
            String key = "m:" + o.get("u").getAsString();
            seen.add(key);
            class_1297 g = ghosts.get(key);
            if (g == null) {
                g = spawnMob(mc, o.get("ty").getAsString());
                if (g == null) continue;
                ghosts.put(key, g);
            }
            move(g, o);
        }
        // Verschwundene Geister wegräumen
        ghosts.entrySet().removeIf(e -> {
            if (seen.contains(e.getKey())) return false;
            try {
                mc.field_1687.method_2945(e.getValue().method_5628(), class_1297.class_5529.field_26999);
            } catch (RuntimeException ignored) { }
            ghostItems.remove(e.getKey());
            return true;
        });
    }

    /**
     * Creates a class_745 for a recorded player; returns null on any runtime failure, such as an
     * unparsable UUID.
     */
    private class_1297 spawn(class_310 mc, String uuid, String name) {
        try {
            UUID id = UUID.fromString(uuid);
            // Ist die UUID schon in der Welt (z. B. man selbst), bekommt der Geist eine zufällige.
            boolean taken = false;
            for (class_1657 p : mc.field_1687.method_18456()) {
                if (p.method_5667().equals(id)) { taken = true; break; }
            }
            // A UUID already held by a player in the world, such as the local player's own, is
            // replaced by a random one; names are cut to 16 characters.
            GameProfile gp = new GameProfile(taken ? UUID.randomUUID() : id,
                name.length() > 16 ? name.substring(0, 16) : name);
            class_745 e = new class_745(mc.field_1687, gp);
            // Negative ids keep figures apart from entities with non-negative ids, and capture
            // skips negative ids.
            e.method_5838(nextGhostId--); // negative Client-Welt-ID
            mc.field_1687.method_53875(e);
            return e;
        } catch (RuntimeException ex) {
            return null;
        }
    }

    /**
     * Creates an entity from a stored registry id; returns null when the id cannot be parsed, the
     * factory returns null or a runtime error occurs.
     */
    private class_1297 spawnMob(class_310 mc, String type) {
        try {
            class_2960 ident = class_2960.method_12829(type);
            if (ident == null) return null;
            class_1297 e = class_7923.field_41177.method_63535(ident)
                .method_5883(mc.field_1687, class_3730.field_52444);
            if (e == null) return null;
            e.method_5838(nextGhostId--); // negative Client-Welt-ID
            e.method_5803(true); // stumm
            mc.field_1687.method_53875(e);
            return e;
        } catch (RuntimeException ex) {
            return null;
        }
    }

    /**
     * The horizontal step dx, dz is taken before the position is replaced, so it is this tick's
     * movement used for the walk animation.
     */
    private void move(class_1297 g, JsonObject o) {
        double x = o.get("x").getAsDouble(), y = o.get("y").getAsDouble(), z = o.get("z").getAsDouble();
        double dx = x - g.method_23317(), dz = z - g.method_23321();
        // The current position and rotation are copied into the entity's other position fields
        // first, so those fields hold the previous frame's values.
        g.field_6014 = g.method_23317(); g.field_6036 = g.method_23318(); g.field_5969 = g.method_23321();
        g.field_6038 = g.method_23317(); g.field_5971 = g.method_23318(); g.field_5989 = g.method_23321();
        g.field_5982 = g.method_36454(); g.field_6004 = g.method_36455();
        g.method_5814(x, y, z);
        g.method_36456(o.get("yw").getAsFloat());
        g.method_36457(o.get("pt").getAsFloat());
        boolean sneak = o.has("sn");
        // Sneaking selects one of two poses; there is no separate value for other poses.
        g.method_5660(sneak);
        g.method_18380(sneak ? class_4050.field_18081 : class_4050.field_18076);
        g.method_5728(o.has("sp"));
        if (!(g instanceof class_1309 living)) return;
        // The old head and body yaw are kept in their paired fields before the frame's values are
        // written.
        living.field_6259 = living.field_6241; living.field_6241 = o.get("hy").getAsFloat();
        living.field_6220 = living.field_6283; living.field_6283 = o.get("by").getAsFloat();
        // A stored hurt time also sets field_6254 to 10 for the red flash.
        if (o.has("ht")) { living.field_6235 = o.get("ht").getAsInt(); living.field_6254 = 10; } // roter Flash
        // A swing starts only if none is running, so consecutive frames with "sw" do not restart
        // it.
        if (o.has("sw") && !living.field_6252) living.method_6104(class_1268.field_5808); // Schwung-Anim
        // Beine/Arme schwingen lassen: der Gang steckt in einem Animator-Objekt,
        // dessen Winkel je nach zurückgelegter Strecke weitergedreht wird.
        walk(living.field_42108, (float) Math.sqrt(dx * dx + dz * dz));
        JsonArray it = o.has("i") ? o.getAsJsonArray("i") : null;
        if (it == null) return;
        // Missing entries stay null and are treated as "" below, so a short array clears the
        // remaining slots.
        String[] want = new String[SLOTS.length];
        for (int i = 0; i < SLOTS.length && it != null && i < it.size(); i++) want[i] = it.get(i).getAsString();
        String key = living.method_5667().toString();
        String[] have = ghostItems.get(key);
        for (int i = 0; i < SLOTS.length; i++) {
            String w = want[i] == null ? "" : want[i];
            // Only slots whose id changed since the last frame are replaced; the first time for a
            // key all six are set.
            if (have == null || !w.equals(have[i])) living.method_5673(SLOTS[i], stack(w));
        }
        ghostItems.put(key, want);
    }

    /**
     * Empty or unparsable ids give field_8037; otherwise a new stack of the registered item.
     */
    private static net.minecraft.class_1799 stack(String id) {
        if (id == null || id.isEmpty()) return net.minecraft.class_1799.field_8037;
        class_2960 ident = class_2960.method_12829(id);
        return ident == null ? net.minecraft.class_1799.field_8037
            : new net.minecraft.class_1799(class_7923.field_41178.method_63535(ident));
    }

    /**
     * Filled once from the first animator class seen and then reused for every figure.
     */
    private static Field[] limbFields;

    /** Setzt den Gangwinkel einer Figur über die ersten drei float-Felder ihres Animators. */
    private static void walk(Object anim, float dist) {
        try {
            if (limbFields == null) {
                // nicht-statische float-Felder in Deklarationsreihenfolge
                List<Field> fs = new ArrayList<>();
                for (Field f : anim.getClass().getDeclaredFields()) {
                    if (f.getType() == float.class && !Modifier.isStatic(f.getModifiers())) {
                        f.setAccessible(true);
                        fs.add(f);
                    }
                }
                limbFields = fs.toArray(new Field[0]);
            }
            // With fewer than three float fields nothing is changed; reflection failures are
            // ignored.
            if (limbFields.length < 3) return;
            float old = limbFields[1].getFloat(anim);
            // Geschwindigkeit nicht hart auf die Tick-Bewegung setzen, sondern weich
            // annähern; ab 0,25 Blöcken pro Tick bleibt es ein voller Gang.
            float sp = old + (Math.min(1f, dist * 4f) - old) * 0.4f;
            limbFields[0].setFloat(anim, old);
            limbFields[1].setFloat(anim, sp);
            limbFields[2].setFloat(anim, limbFields[2].getFloat(anim) + sp);
        } catch (Exception ignored) { }
    }

    // ---------- HUD ----------

    /** Zeilen für das HUD-Modul (Aufnahme- und Wiedergabe-Anzeige). */
    public List<String> hudLines() {
        // With 1201 frames and t = 600 this shows "0:30 / 1:00" and 10 of 20 bars; replays under
        // 21 frames show a full bar.
        List<String> out = new ArrayList<>();
        if (frames != null) {
            int cur = (int) t / 20, all = (frames.size() - 1) / 20;
            int bars = all <= 0 ? 20 : (int) Math.round(t / (frames.size() - 1) * 20);
            out.add((paused ? "❚❚ " : "▶ ") + String.format(Locale.ROOT, "%d:%02d / %d:%02d  ·  %sx",
                cur / 60, cur % 60, all / 60, all % 60, speed == Math.floor(speed) ? String.valueOf((int) speed) : String.valueOf(speed)));
            out.add("▮".repeat(bars) + "▯".repeat(20 - bars));
            out.add("K Pause · J/L ±5s · ,/. Tempo · ⌫ Ende");
            out.add((Freecam.replayOrbiting() ? "Kamerafahrt" : "Frei schweben") + " · WASD fliegen · O Orbit");
        } else if (recording) {
            // Elapsed recording time from the frame count at 20 frames per second: 1300 frames
            // show 1:05.
            int s = rec.size() / 20;
            out.add("● REC Replay " + String.format(Locale.ROOT, "%d:%02d", s / 60, s % 60) + "  (F9 = stopp)");
        }
        return out;
    }

    /**
     * Silently does nothing without a player; the prefix has its own colour, and the text uses
     * field_1061 for errors, otherwise field_1068.
     */
    static void say(class_310 mc, String text, boolean error) {
        if (mc.field_1724 == null) return;
        class_2561 msg = class_2561.method_43470("[VexoClient] ")
            .method_27692(class_124.field_1076)
            .method_10852(class_2561.method_43470(text)
                .method_27692(error ? class_124.field_1061 : class_124.field_1068));
        mc.field_1724.method_7353(msg, false);
    }
}
