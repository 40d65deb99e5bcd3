/*
 * Counts what the local player does in the current calendar month and keeps the running totals in
 * one JSON object, written to a separate file per month. The hooks set up by registerHooks count
 * broken and placed blocks and note attacked entities, and tick measures distance by kind of
 * movement, falls, minutes played, servers, days, nearby players, deaths and kills. All counting
 * goes through add or addTo. Both call ensureMonth first, so when the month changes the old month
 * is saved before the new month's file is loaded.
 */
package de.soltazo.vexoclient.module;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.soltazo.vexoclient.VexoClient;
import de.soltazo.vexoclient.config.VexoPaths;
import de.soltazo.vexoclient.settings.Setting;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.event.client.player.ClientPlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_1269;
import net.minecraft.class_1747;
import net.minecraft.class_310;
import net.minecraft.class_7923;

/**
 * Die lokale Wrapped-Statistik. Zählt, was du abbaust, baust, wie weit du gehst, wie oft du
 * stirbst, welche Mobs fallen, auf welchen Servern du warst, welche Tage deine sind, mit wem du
 * spielst.
 *
 * <p>Gespeichert wird je Monat in einer Datei, lokal auf deinem PC, ohne Übermittlung.
 */
public final class WrappedStats extends FeatureModule {

    /**
     * Set by the constructor, so it holds the most recently created instance.
     */
    private static WrappedStats instance;
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private boolean trackPlayers = true;

    /**
     * Empty until the first ensureMonth; while it is empty, save does nothing and ensureMonth has
     * no earlier month to save.
     */
    private String month = "";
    private JsonObject data = new JsonObject();

    private int ticks;
    /**
     * NaN means there is no previous position, so the first tick after a reset records position
     * only and adds no distance.
     */
    private double lx = Double.NaN, ly, lz;
    private boolean wasDead;
    /** Getroffene Mobs, Id → Zeit. Ein angegriffener Mob, der bald darauf stirbt oder verschwindet, zählt als Kill. */
    private final Map<Integer, Long> hits = new HashMap<>();
    /**
     * Counts ticks toward the periodic save, separately from ticks.
     */
    private int saveTicks;

    WrappedStats() {
        super("wrapped", "Vexo-Wrapped");
        instance = this;
        addSetting(Setting.toggle("players", "Mitspieler in der Nähe zählen", () -> trackPlayers, v -> trackPlayers = v)
                .tip("Für „Mit wem du am meisten gespielt hast“. Nur Namen, nur auf deinem PC."));
    }

    @Override
    public boolean persistEnabled() {
        return true;
    }

    public void registerHooks() {
        ClientPlayerBlockBreakEvents.AFTER.register((world, player, pos, state) -> {
            // Only breaks by the client's own player object field_1724 are counted.
            if (!enabled || player != class_310.method_1551().field_1724) return;
            add("broken", 1);
            addTo("broken_by", class_7923.field_41175.method_10221(state.method_26204()).method_12832(), 1);
        });

        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            if (enabled && world.method_8608() && player == class_310.method_1551().field_1724) {
                var held = player.method_5998(hand);
                // Only held items of type class_1747 count, tallied under the name of the block
                // that method_7711 returns.
                if (held.method_7909() instanceof class_1747 bi) {
                    add("placed", 1);
                    addTo("placed_by", class_7923.field_41175.method_10221(bi.method_7711()).method_12832(), 1);
                }
            }
            return class_1269.field_5811;
        });

        AttackEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            // Stores the entity id with the time of the attack; tick later decides from this
            // whether the hit ended in a kill.
            if (enabled && world.method_8608()) hits.put(entity.method_5628(), System.currentTimeMillis());
            return class_1269.field_5811;
        });
    }

    private void ensureMonth() {
        // The first seven characters of the ISO date give year and month, so the key changes only
        // when a new month starts.
        var m = LocalDate.now().toString().substring(0, 7);
        if (m.equals(month)) return;
        if (!month.isEmpty()) save();
        month = m;
        data = load(m);
    }

    private static Path file(String month) {
        return VexoPaths.file("wrapped").resolve(month + ".json");
    }

    /**
     * If the file is missing, unreadable or not a JSON object, a fresh object with only the month
     * is returned, and the next save overwrites the old file.
     */
    private static JsonObject load(String month) {
        try {
            var p = file(month);
            if (Files.isRegularFile(p)) {
                var e = JsonParser.parseString(Files.readString(p, StandardCharsets.UTF_8));
                if (e.isJsonObject()) return e.getAsJsonObject();
            }
        } catch (IOException | RuntimeException e) {
            VexoClient.LOGGER.debug("Wrapped-Datei unlesbar: {}", e.toString());
        }
        var o = new JsonObject();
        o.addProperty("month", month);
        return o;
    }

    /** Schreibt über eine Tempdatei und verschiebt sie, wo möglich, atomar an ihren Platz. */
    private synchronized void save() {
        if (month.isEmpty()) return;
        try {
            var p = file(month);
            Files.createDirectories(p.getParent());
            // The temp file is created in the target directory so that the move stays on the same
            // file system.
            var t = Files.createTempFile(p.getParent(), "wrapped", ".tmp");
            Files.writeString(t, GSON.toJson(data), StandardCharsets.UTF_8);
            try {
                Files.move(t, p, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (java.nio.file.AtomicMoveNotSupportedException e) {
                Files.move(t, p, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            VexoClient.LOGGER.debug("Wrapped nicht gespeichert: {}", e.toString());
        }
    }

    private synchronized void add(String key, double v) {
        ensureMonth();
        double cur = data.has(key) ? data.get(key).getAsDouble() : 0;
        // Rounds to two decimals, e.g. 1.234 + 0.5 = 1.734, times 100 is 173.4, rounded to 173,
        // stored as 1.73.
        data.addProperty(key, Math.round((cur + v) * 100) / 100.0);
    }

    private synchronized void addTo(String key, String what, double v) {
        ensureMonth();
        // A value under key that is not an object is replaced by an empty object. With 300 names
        // present, new names are dropped but existing ones keep counting.
        var obj = data.has(key) && data.get(key).isJsonObject() ? data.getAsJsonObject(key) : new JsonObject();
        // Deckeln: höchstens 300 Einträge je Gruppe.
        if (!obj.has(what) && obj.size() >= 300) return;
        double cur = obj.has(what) ? obj.get(what).getAsDouble() : 0;
        obj.addProperty(what, Math.round((cur + v) * 100) / 100.0);
        data.add(key, obj);
    }

    @Override
    public void tick(class_310 mc) {
        var me = mc.field_1724;
        if (!enabled || me == null || mc.field_1687 == null) {
            // When the player or world goes away, the position is reset and the totals are saved
            // once; later idle ticks skip the save because lx is already NaN.
            if (!Double.isNaN(lx)) {
                lx = Double.NaN;
                save();
            }
            return;
        }
        ensureMonth();
        ticks++;

        // Horizontale Distanz nach Art der Fortbewegung; die Fallhöhe wird getrennt gezählt.
        if (!Double.isNaN(lx)) {
            double dx = me.method_23317() - lx, dy = me.method_23318() - ly, dz = me.method_23321() - lz;
            double d = Math.sqrt(dx * dx + dz * dz);
            // Only horizontal distance counts. Moves of 20 or more per tick are treated as jumps,
            // not travel, and moves below 0.001 are ignored.
            if (d < 20 && d > 0.001) {
                // The checks run in order, so riding wins over everything else and flying via
                // method_6128 wins over swimming.
                String k = me.method_5765() ? "dist_ride"
                        : me.method_6128() ? "dist_fly"
                        : me.method_5681() || me.method_5799() ? "dist_swim"
                        : me.method_31549().field_7479 ? "dist_fly"
                        : me.method_5624() ? "dist_sprint" : "dist_walk";
                add(k, d);
            }
            // Only descents of less than 20 per tick are counted, and only while method_24828 is
            // false.
            if (dy < 0 && dy > -20 && !me.method_24828()) add("fallen", -dy);
        }
        lx = me.method_23317();
        ly = me.method_23318();
        lz = me.method_23321();

        // At 20 ticks per second, 1200 ticks is one minute; days are keyed by day of month only,
        // from substring(8).
        if (ticks % 1200 == 0) { // je Minute
            add("minutes", 1);
            addTo("servers", serverName(mc), 1);
            addTo("days", LocalDate.now().toString().substring(8), 1);
            if (trackPlayers) {
                for (var p : mc.field_1687.method_18456()) {
                    // Each other player within 48 blocks adds one per minute, so the value is
                    // minutes spent nearby.
                    if (p != me && p.method_5739(me) < 48.0F) addTo("players", p.method_5477().getString(), 1);
                }
            }
        }

        boolean dead = me.method_29504();
        // Counts only the change from alive to dead, so lying dead for many ticks is still one
        // death.
        if (dead && !wasDead) add("deaths", 1);
        wasDead = dead;

        // Schlachten: ein angegriffener Mob, der kurz darauf nicht mehr steht, ist verendet.
        if (!hits.isEmpty() && ticks % 5 == 0) {
            long now = System.currentTimeMillis();
            // Each entry is checked every 5 ticks. A living entity is kept until its hit is 3000
            // ms old and then dropped without a kill. A present but dead entity counts as a kill
            // with its type. A vanished entity counts only if hit within 3000 ms, with no type.
            // Every non-living case removes the entry.
            hits.entrySet().removeIf(en -> {
                var e = mc.field_1687.method_8469(en.getKey());
                if (e != null && e.method_5805()) return now - en.getValue() > 3000; // Treffer zu lange her: vergessen
                if (e != null || now - en.getValue() < 3000) {
                    add("kills", 1);
                    if (e != null) addTo("kills_by", class_7923.field_41177.method_10221(e.method_5864()).method_12832(), 1);
                }
                return true;
            });
        }

        // Saves every 1200 ticks of active play, one minute at 20 ticks per second.
        if (++saveTicks >= 20 * 60) {
            saveTicks = 0;
            save();
        }
    }

    private static String serverName(class_310 mc) {
        var n = mc.method_1558();
        // Server names are trimmed and lowercased so that spelling variants share one entry; a
        // local world gets a prefix and its name instead, and anything else becomes "?".
        if (n != null && n.field_3761 != null && !n.field_3761.isBlank()) return n.field_3761.trim().toLowerCase(java.util.Locale.ROOT);
        if (mc.method_1576() != null) return "Einzelspieler: " + mc.method_1576().method_27728().method_150();
        return "?";
    }

}
