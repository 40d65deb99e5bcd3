package de.soltazo.vexoclient.module;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.soltazo.vexoclient.config.VexoPaths;
import de.soltazo.vexoclient.gui.VexoToasts;
import de.soltazo.vexoclient.settings.Setting;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import net.minecraft.class_1011;
import net.minecraft.class_1309;
import net.minecraft.class_1510;
import net.minecraft.class_1528;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Welt-Erinnerungen: das Erste, Seltene, das, was man sich merken will. Das erste Mal in einer
 * Dimension, der erste dieser Gegenstände, ein neues Biom, ein besiegter Boss, jeder Tod.
 *
 * <p>Einmalige Ereignisse gibt es pro Welt nur einmal. Festgehalten wird es mit einem Bild, als
 * Wegpunkt mit Stern und in einer Datei mit Grund und Ort neben dem Bild.
 */
public final class WorldMemory extends FeatureModule {

    /**
     * One file holds the memories of every world, each under its world key.
     */
    private static final Path FILE = VexoPaths.file("memories.json");

    /**
     * Writes the file one save after another, in call order, on a daemon thread, so a pending
     * write never keeps the process alive.
     */
    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor(r -> {
        var t = new Thread(r, "VexoClient-Erinnerungen");
        t.setDaemon(true);
        return t;
    });

    /** Gegenstände, deren erster Fund festgehalten wird. */
    private static final Map<class_1792, String> FIRSTS = new LinkedHashMap<>();
    static {
        // The label also forms the once-only id ("item:" plus label), so renaming a label makes
        // that find count again in every world.
        FIRSTS.put(class_1802.field_8477, "Erster Diamant");
        FIRSTS.put(class_1802.field_22019, "Erster Antiker Schrott");
        FIRSTS.put(class_1802.field_22020, "Erster Netherit-Barren");
        FIRSTS.put(class_1802.field_8833, "Elytra gefunden");
        FIRSTS.put(class_1802.field_8288, "Erstes Totem");
        FIRSTS.put(class_1802.field_8137, "Netherstern");
        FIRSTS.put(class_1802.field_8840, "Drachenei");
        FIRSTS.put(class_1802.field_8367, "Verzauberter Goldapfel");
    }

    private boolean withShot = true;
    private boolean asWaypoint = true;
    private boolean biomes = true;
    private boolean deaths = true;

    /** Geladene Welt → Erinnerungen. Bleibt im Speicher, damit wir nicht ständig auf die Platte müssen. */
    private JsonObject all;
    /**
     * World key whose entry is currently in `world`. ensure only switches when the key changes.
     */
    private String key;
    private JsonObject world;

    /**
     * Counts only ticks that get past the early returns in tick, so the 10- and 40-tick spacing
     * follows that count.
     */
    private int ticks;
    /**
     * Dead flag from the previous check, so a death is recorded once when it starts and not on
     * every check while dead.
     */
    private boolean wasDead;
    /**
     * Entity ids of bosses already recorded. It is never cleared, so it grows over the session.
     */
    private final Set<Integer> bossSeen = new HashSet<>();

    /** Bild, das nach kurzer Verzögerung gezogen wird, sobald kein Bildschirm offen ist. */
    private String pendingShot;
    private int shotDelay;
    /**
     * Volatile because the capture callback may clear it on another thread. While it is set, no
     * new shot starts.
     */
    private volatile boolean capturing;

    WorldMemory() {
        super("memories", "Welt-Erinnerungen");
        enabled = true;
        addSetting(Setting.toggle("shot", "Mit Bild festhalten", () -> withShot, v -> withShot = v));
        addSetting(Setting.toggle("wp", "Als Wegpunkt auf der Karte", () -> asWaypoint, v -> asWaypoint = v));
        addSetting(Setting.toggle("biomes", "Neue Biome zählen", () -> biomes, v -> biomes = v));
        addSetting(Setting.toggle("deaths", "Tode festhalten", () -> deaths, v -> deaths = v));
    }

    /**
     * The file is read only once, on the first world. After that, only the entry for the current
     * key is swapped in. A null key keeps the previous state.
     */
    private void ensure(class_310 mc) {
        var k = Waypoints.worldKey(mc);
        if (k == null || k.equals(key)) return;
        key = k;
        if (all == null) {
            all = new JsonObject();
            try {
                if (Files.isRegularFile(FILE)) {
                    // A missing, unreadable or non-object file leaves `all` empty, and the next
                    // save replaces the file with it; an unreadable one is first copied to
                    // memories.json.broken.
                    var e = JsonParser.parseString(Files.readString(FILE, StandardCharsets.UTF_8));
                    if (e.isJsonObject()) all = e.getAsJsonObject();
                }
            } catch (Exception e) {
                try {
                    Files.copy(FILE, FILE.resolveSibling("memories.json.broken"), StandardCopyOption.REPLACE_EXISTING);
                } catch (Exception ignored) {
                }
            }
        }
        var cur = all.get(k);
        // An entry that is not an object is replaced by a fresh one. Adding it back means later
        // changes to `world` are part of `all` when saved.
        world = cur != null && cur.isJsonObject() ? cur.getAsJsonObject() : new JsonObject();
        if (!world.has("seen")) world.add("seen", new JsonArray());
        if (!world.has("list")) world.add("list", new JsonArray());
        all.add(k, world);
    }

    private boolean seen(String id) {
        // Linear scan over every seen id, biomes included.
        for (var e : world.getAsJsonArray("seen")) if (e.getAsString().equals(id)) return true;
        return false;
    }

    private void save() {
        // Serialised on the calling thread, so the writer thread gets a string that later changes
        // to `all` cannot alter.
        var json = all.toString();
        // Write errors are dropped.
        WRITER.execute(() -> {
            try {
                Files.createDirectories(FILE.getParent());
                Files.writeString(FILE, json, StandardCharsets.UTF_8);
            } catch (Exception ignored) {
            }
        });
    }

    /** Hält fest. {@code id} macht es einmalig; ohne id ist es Gelegenheit, zu der es viele geben darf. */
    private void remember(class_310 mc, String id, String title, boolean shot) {
        // The id is marked as seen before anything else, even when no shot is taken.
        if (id != null) {
            if (seen(id)) return;
            world.getAsJsonArray("seen").add(id);
        }
        var me = mc.field_1724;
        var r = new JsonObject();
        r.addProperty("t", System.currentTimeMillis());
        r.addProperty("title", title);
        r.addProperty("x", me.method_31477());
        r.addProperty("y", me.method_31478());
        r.addProperty("z", me.method_31479());
        r.addProperty("dim", mc.field_1687.method_27983().method_29177().toString());

        if (shot && withShot) {
            // Named after local time to the second. Two memories within one second get the same
            // name, and the later files overwrite the earlier ones.
            var name = "erinnerung_" + java.time.LocalDateTime.now().format(
                    java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd_HH.mm.ss")) + ".png";
            r.addProperty("img", name);
            pendingShot = name;
            // Counted down in render, so this is 8 rendered frames, not ticks.
            shotDelay = 8;
            // The sidecar is written now, before the image exists.
            writeSidecar(name, r, mc);
        }

        var list = world.getAsJsonArray("list");
        list.add(r);
        while (list.size() > 500) list.remove(0);
        save();

        if (asWaypoint && shot) {
            var wp = Waypoints.addAt(mc, me.method_31477(), me.method_31478(), me.method_31479());
            if (wp != null) {
                wp.name = "★ " + title;
                wp.color = 0xFFFFC83D;
                Waypoints.save();
            }
        }
        VexoToasts.push(VexoToasts.Kind.SUCCESS, "Erinnerung",
                title + " · " + me.method_31477() + " " + me.method_31478() + " " + me.method_31479());
    }

    /** Neben das Bild legen wir den Ort. */
    private void writeSidecar(String name, JsonObject r, class_310 mc) {
        // A copy, so the sidecar's extra fields stay out of the stored list entry.
        var meta = r.deepCopy();
        meta.addProperty("reason", "Erinnerung");
        var nh = mc.method_1558();
        // Server name when connected. Otherwise the single-player world name. Neither is written
        // if both are missing.
        if (nh != null && nh.field_3761 != null) meta.addProperty("server", nh.field_3761);
        else if (mc.method_1576() != null)
            meta.addProperty("world", mc.method_1576().method_27728().method_150());
        meta.addProperty("dimension", r.get("dim").getAsString());
        final var json = meta.toString();
        var t = new Thread(() -> {
            try {
                var dir = net.fabricmc.loader.api.FabricLoader.getInstance().getGameDir().resolve("screenshots");
                Files.createDirectories(dir);
                // Same base name as the image, with .json instead of .png.
                Files.writeString(dir.resolve(name.replace(".png", ".json")), json, StandardCharsets.UTF_8);
            } catch (Exception ignored) {
            }
        }, "VexoClient-Erinnerung-Info");
        t.setDaemon(true);
        t.start();
    }

    @Override
    public void tick(class_310 mc) {
        var me = mc.field_1724;
        if (!enabled || me == null || mc.field_1687 == null) return;
        ensure(mc);
        if (world == null) return;
        // Every check below runs on every 10th counted tick. Biomes run only on every 40th.
        if (++ticks % 10 != 0) return;

        // Dimension: die erste sticht; zurück in die Oberwelt ist keine Entdeckung.
        var dim = mc.field_1687.method_27983().method_29177().toString();
        // The overworld is never recorded. Any other dimension is recorded once per world.
        if (!dim.equals("minecraft:overworld")) {
            remember(mc, "dim:" + dim,
                    dim.endsWith("the_nether") ? "Erstes Mal im Nether"
                            : dim.endsWith("the_end") ? "Erstes Mal im End" : "Neue Dimension: " + dim,
                    true);
        }

        // Erste Gegenstände.
        for (var e : FIRSTS.entrySet()) {
            if (me.method_31548().method_18861(e.getKey()) > 0) remember(mc, "item:" + e.getValue(), e.getValue(), true);
        }

        // Level 30.
        if (me.field_7520 >= 30) remember(mc, "lvl30", "Level 30 erreicht", true);

        // Neue Biome zählen.
        if (biomes && ticks % 40 == 0) {
            // A new biome is only stored and saved. It gets no list entry, shot, waypoint or
            // toast.
            mc.field_1687.method_23753(me.method_24515()).method_40230().ifPresent(b -> {
                var id = b.method_29177().method_12832();
                if (!seen("biome:" + id)) {
                    world.getAsJsonArray("seen").add("biome:" + id);
                    save();
                }
            });
        }

        // Besiegte Bosse. Id merken, damit jeder nur einmal zählt.
        for (var e : mc.field_1687.method_18112()) {
            // Only bosses closer than 160 are considered.
            if ((e instanceof class_1510 || e instanceof class_1528) && e.method_5739(me) < 160.0F) {
                var body = (class_1309) e;
                // bossSeen.add returns false for a known id, so a boss that stays in the entity
                // list across checks counts once.
                if (body.method_29504() && bossSeen.add(e.method_5628())) {
                    remember(mc, null, e instanceof class_1510 ? "Enderdrache besiegt" : "Wither besiegt", true);
                }
            }
        }

        // Tode: jeden festhalten, nicht nur den ersten.
        boolean dead = me.method_29504();
        // Records every death when it starts. Without `deaths`, wasDead still follows the flag, so
        // switching it on later does not record a death already under way.
        if (deaths && dead && !wasDead) remember(mc, null, "Tod", true);
        wasDead = dead;
    }

    /** Anzahl der gesehenen Biome in der aktuellen Welt. */
    public int biomeCount() {
        if (world == null) return 0;
        int n = 0;
        for (var e : world.getAsJsonArray("seen")) if (e.getAsString().startsWith("biome:")) n++;
        return n;
    }

    /**
     * Zieht das aufgeschobene Bild nach der Verzögerung, sobald kein Bildschirm offen ist; ist der
     * Spieler tot, auch mit offenem Bildschirm.
     */
    @Override
    public void render(class_332 ctx, class_310 mc) {
        // A shot already being captured blocks the next one until its callback ends.
        if (pendingShot == null || capturing) return;
        if (shotDelay > 0) {
            shotDelay--;
            return;
        }
        // With a screen open, it waits unless a player exists and is dead.
        if (mc.field_1755 != null && (mc.field_1724 == null || !mc.field_1724.method_29504())) return;

        final var name = pendingShot;
        // Cleared before capture. If findShot returns null, this shot is dropped and not retried.
        pendingShot = null;
        var m = Clips.findShot();
        if (m == null) return;
        var buf = mc.method_1522();
        java.util.function.Consumer<class_1011> cb = src -> {
            try {
                // The width passed to toImage is capped at 1920.
                var img = Clips.toImage(src, Math.min(1920, src.method_4307()));
                var dir = net.fabricmc.loader.api.FabricLoader.getInstance().getGameDir().resolve("screenshots");
                Files.createDirectories(dir);
                ImageIO.write(img, "png", dir.resolve(name).toFile());
            } catch (Exception ignored) {
            } finally {
                // Runs whether writing fails or not, so the source buffer is closed and capturing
                // is reset.
                src.close();
                capturing = false;
            }
        };
        try {
            capturing = true;
            if (Clips.withScale) m.invoke(null, buf, 1, cb);
            else m.invoke(null, buf, cb);
        } catch (Exception e) {
            // If invoke throws, the callback never runs, so capturing must be reset here.
            capturing = false;
        }
    }
}
