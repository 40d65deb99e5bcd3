/*
 * Remembers which items sat in the containers the player has opened, grouped by a world key from
 * SchematicManager and by dimension plus position, and answers searches over that record. tick
 * watches the open screen each client tick; when the handler or contents change, it overwrites
 * that container's entry and marks the index dirty. The first call that needs the data loads the
 * JSON file once. save writes it back through a temporary file, either from tick no sooner than 5
 * s after the previous save while no container is open, or directly from clear. search, totalOf,
 * countAt and nearestWith read entries of the current world's map without changing them.
 */
package de.soltazo.vexoclient.inventory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.soltazo.vexoclient.VexoClient;
import de.soltazo.vexoclient.config.VexoPaths;
import de.soltazo.vexoclient.schematic.ChestSelection;
import de.soltazo.vexoclient.schematic.SchematicManager;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_465;
import net.minecraft.class_7923;

/** Welche Kiste enthält welche Items?
 *  Nicht jeden Inhalt mitschneiden - nur, was man sowieso ansieht. */
public final class ChestIndex {
    private ChestIndex() {}

    /**
     * Loaded from VexoPaths.read(FILE) but written to VexoPaths.file(FILE).
     */
    private static final String FILE = "vexoclient_chestfinder.json";
    private static final Gson GSON = new GsonBuilder().create();

    /** Kisten pro Welt begrenzen; die ältesten fallen raus. */
    private static final int MAX_PER_WORLD = 3000;

    public static final class Entry {
        public final class_2338 pos;
        public final String dim;
        public String type;               // "Kiste", "Fass", …
        /**
         * Wall-clock millis of the last recorded open; eviction picks the smallest value, and it
         * is saved with the entry.
         */
        public long seen;
        /** Item -> Anzahl beim letzten Öffnen. */
        public final Map<class_1792, Integer> items = new LinkedHashMap<>();

        Entry(class_2338 pos, String dim) { this.pos = pos; this.dim = dim; }
    }

    /**
     * One hit per chest and item; count is that item's total in that chest.
     */
    public record Hit(Entry entry, class_1792 item, int count) {}

    /** Server (WorldKey) -> "dim|x,y,z" -> Entry. */
    private static final Map<String, Map<String, Entry>> worlds = new HashMap<>();
    /**
     * save refuses to run before load has set this, so an empty in-memory index never overwrites
     * an unread file.
     */
    private static boolean loaded;
    private static boolean dirty;
    private static long lastSave;

    /** Letzter Handler und Inhalts-Hash, damit unveränderter Inhalt nicht erneut übernommen wird. */
    private static class_1703 lastHandler;
    /** Zuletzt geöffnete Kiste. */
    public static class_2338 lastOpened;
    public static String lastOpenedDim = "";
    /**
     * Together with lastHandler this lets tick skip ticks where the same screen shows the same
     * contents.
     */
    private static int lastHash;

    /**
     * Example: dim "d" at (10, 64, -3) gives "d|10,64,-3"; the dimension is part of the key, so
     * equal coordinates in two dimensions stay separate.
     */
    private static String key(class_2338 p, String dim) {
        return dim + "|" + p.method_10263() + "," + p.method_10264() + "," + p.method_10260();
    }

    private static Map<String, Entry> current(class_310 mc) {
        load();
        String wk = de.soltazo.vexoclient.schematic.SchematicManager.worldKey(mc);
        // With an empty world key a throwaway map is returned, so entries recorded then are lost
        // and lookups find nothing. Per-world maps are LinkedHashMaps, so iteration and saved
        // order follow first recording.
        return wk.isEmpty() ? new HashMap<>() : worlds.computeIfAbsent(wk, k -> new LinkedHashMap<>());
    }

    /** Jeden Client-Tick: ist ein Kisten-/Fass-Bildschirm offen, wird sein Inhalt gemerkt. */
    public static void tick(class_310 mc) {
        if (!(mc.field_1755 instanceof class_465<?> hs)
                || mc.field_1687 == null || mc.field_1724 == null
                || !de.soltazo.vexoclient.schematic.ChestSelection.isContainer(hs.method_17577())) {
            // Dropping the handler means the next container screen is always recorded, even with a
            // matching hash.
            lastHandler = null;
            // Saving waits until no container is open and at least 5 s have passed since the last
            // save.
            if (dirty && System.currentTimeMillis() - lastSave > 5000) save();
            return;
        }
        class_1703 h = hs.method_17577();
        class_2338 pos = SchematicManager.posFor(hs);
        // Nothing is recorded for a screen without a position, and lastHandler stays as it was.
        if (pos == null) return;

        Map<class_1792, Integer> now = new LinkedHashMap<>();
        int hash = 1;
        for (class_1735 s : h.field_7761) {
            // Slots backed by a class_1661 inventory are left out of both the counts and the hash.
            if (s.field_7871 instanceof class_1661) continue;
            class_1799 st = s.method_7677();
            if (st.method_7960()) continue;
            // Stacks of one item are summed: 64 and 10 in two slots give 74, and map order follows
            // the first slot holding each item.
            now.merge(st.method_7909(), st.method_7947(), Integer::sum);
            // The hash depends on slot order, so moving a stack re-records the entry even though
            // the totals stay the same.
            hash = hash * 31 + st.method_7909().hashCode() * 7 + st.method_7947();
        }
        // Unverändert seit letztem Tick -> nichts zu tun.
        if (h == lastHandler && hash == lastHash) return;
        lastHandler = h;
        lastHash = hash;

        String dim = mc.field_1687.method_27983().method_29177().toString();
        lastOpened = pos.method_10062();
        lastOpenedDim = dim;
        Map<String, Entry> map = current(mc);
        // An existing entry is reused and keeps its place in the map; only its type, time and
        // items are replaced.
        Entry e = map.computeIfAbsent(key(pos, dim), k -> new Entry(pos.method_10062(), dim));
        e.type = mc.field_1687.method_8320(pos).method_26204().method_9518().getString();
        e.seen = System.currentTimeMillis();
        // Items are replaced, not merged, so anything taken out disappears; an emptied chest keeps
        // its entry with no items.
        e.items.clear();
        e.items.putAll(now);

        // Begrenzen: älteste raus.
        while (map.size() > MAX_PER_WORLD) {
            // Entries beyond MAX_PER_WORLD are removed one per pass, each pass scanning all
            // entries for the smallest seen; ties go to the first in map order. load itself does
            // not cap, so a larger saved world is trimmed on its first recorded open.
            String oldest = null; long t = Long.MAX_VALUE;
            for (Map.Entry<String, Entry> x : map.entrySet())
                if (x.getValue().seen < t) { t = x.getValue().seen; oldest = x.getKey(); }
            map.remove(oldest);
        }
        dirty = true;
    }

    /** Sucht Items nach Name oder ID UND Kategorie. {@code minCount} blendet Treffer unter einer
     *  Stückzahl aus. Reihenfolge: erst die Kisten dieser Dimension, dann die Entfernung vom Spieler. */
    public static List<Hit> search(class_310 mc, String query, ItemCategory cat, int minCount) {
        // A null or blank query matches every item, leaving only the category and minCount
        // filters.
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        List<Hit> out = new ArrayList<>();
        String dimNow = mc.field_1687 == null ? "" : mc.field_1687.method_27983().method_29177().toString();
        for (Entry e : current(mc).values()) {
            for (Map.Entry<class_1792, Integer> it : e.items.entrySet()) {
                if (it.getValue() < minCount) continue;
                class_1799 st = new class_1799(it.getKey());
                // A null category accepts every category.
                if (cat != null && ItemCategory.of(st) != cat) continue;
                if (!q.isEmpty()) {
                    String name = st.method_7964().getString().toLowerCase(Locale.ROOT);
                    // Only the path of the registry id is compared, so text in the namespace never
                    // matches.
                    String id = class_7923.field_41178
                            .method_10221(it.getKey()).method_12832();
                    if (!name.contains(q) && !id.contains(q)) continue;
                }
                out.add(new Hit(e, it.getKey(), it.getValue()));
            }
        }
        // Without a player, distances are measured from class_2338.field_10980.
        class_2338 me = mc.field_1724 == null ? class_2338.field_10980 : mc.field_1724.method_24515();
        out.sort((x, y) -> {
            boolean xd = x.entry.dim.equals(dimNow), yd = y.entry.dim.equals(dimNow);
            if (xd != yd) return xd ? -1 : 1;
            // Both sides use squared distances to the player's position, including chests in other
            // dimensions.
            return Double.compare(x.entry.pos.method_10262(me), y.entry.pos.method_10262(me));
        });
        return out;
    }

    /** Wie oft liegt ein Item in der aktuellen Welt insgesamt? Liefert {stueck, anzahlKisten}. */
    public static int[] totalOf(class_310 mc, class_1792 item) {
        // Sums over every dimension under the current world key; e.g. 30 and 12 in two chests give
        // {42, 2}.
        int sum = 0, boxes = 0;
        for (Entry e : current(mc).values()) {
            Integer n = e.items.get(item);
            if (n != null && n > 0) { sum += n; boxes++; }
        }
        return new int[] {sum, boxes};
    }

    public static int size(class_310 mc) { return current(mc).size(); }

    public static void clear(class_310 mc, boolean all) {
        load();
        if (all) worlds.clear(); else worlds.remove(de.soltazo.vexoclient.schematic.SchematicManager.worldKey(mc));
        dirty = true;
        // load above set loaded and dirty is now true, so save writes the file at once.
        save();
    }

    private static void load() {
        if (loaded) return;
        // Set before reading, so a failed or partial read is never retried.
        loaded = true;
        Path f = de.soltazo.vexoclient.config.VexoPaths.read(FILE);
        if (!Files.exists(f)) return;
        try (Reader r = Files.newBufferedReader(f)) {
            JsonElement root = JsonParser.parseReader(r);
            if (!root.isJsonObject()) return;
            for (Map.Entry<String, JsonElement> w : root.getAsJsonObject().entrySet()) {
                if (!w.getValue().isJsonArray()) continue;
                Map<String, Entry> map = new LinkedHashMap<>();
                for (JsonElement el : w.getValue().getAsJsonArray()) {
                    // Each entry is parsed on its own: a missing x, y, z, dim, seen or items field
                    // throws and drops just that entry.
                    try {
                        JsonObject o = el.getAsJsonObject();
                        class_2338 p = new class_2338(o.get("x").getAsInt(), o.get("y").getAsInt(), o.get("z").getAsInt());
                        Entry e = new Entry(p, o.get("dim").getAsString());
                        // type may be absent and then defaults to an empty string.
                        e.type = o.has("type") ? o.get("type").getAsString() : "";
                        e.seen = o.get("seen").getAsLong();
                        for (Map.Entry<String, JsonElement> it : o.getAsJsonObject("items").entrySet()) {
                            class_2960 id = class_2960.method_12829(it.getKey());
                            // Ids that don't parse or aren't registered are dropped while the rest
                            // of the entry is kept.
                            if (id != null && class_7923.field_41178.method_10250(id))
                                e.items.put((class_1792) class_7923.field_41178.method_63535(id), it.getValue().getAsInt());
                        }
                        map.put(key(p, e.dim), e);
                    } catch (RuntimeException ignored) {}
                }
                // A world value that is not an array is skipped; others replace any map under the
                // same key.
                worlds.put(w.getKey(), map);
            }
        } catch (IOException | RuntimeException ex) {
            // Worlds read before the failure stay in memory.
            VexoClient.LOGGER.warn("{} konnte nicht gelesen werden", FILE, ex);
        }
    }

    public static void save() {
        if (!loaded || !dirty) return;
        // dirty is cleared and lastSave stamped before writing, so a failed write isn't retried
        // until the index changes again.
        dirty = false;
        lastSave = System.currentTimeMillis();
        JsonObject root = new JsonObject();
        for (Map.Entry<String, Map<String, Entry>> w : worlds.entrySet()) {
            JsonArray arr = new JsonArray();
            for (Entry e : w.getValue().values()) {
                JsonObject o = new JsonObject();
                o.addProperty("x", e.pos.method_10263());
                o.addProperty("y", e.pos.method_10264());
                o.addProperty("z", e.pos.method_10260());
                o.addProperty("dim", e.dim);
                o.addProperty("type", e.type);
                o.addProperty("seen", e.seen);
                JsonObject items = new JsonObject();
                for (Map.Entry<class_1792, Integer> it : e.items.entrySet())
                    items.addProperty(class_7923.field_41178.method_10221(it.getKey()).toString(), it.getValue());
                o.add("items", items);
                arr.add(o);
            }
            root.add(w.getKey(), arr);
        }
        Path f = de.soltazo.vexoclient.config.VexoPaths.file(FILE);
        try {
            Files.createDirectories(f.getParent());
            // Writing to a sibling temp file and then moving it over the target leaves the old
            // file in place if writing fails.
            Path tmp = f.resolveSibling(FILE + ".tmp");
            try (Writer wr = Files.newBufferedWriter(tmp)) { GSON.toJson(root, wr); }
            Files.move(tmp, f, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            VexoClient.LOGGER.warn("{} konnte nicht gespeichert werden", FILE, e);
        }
    }

    /** Stückzahl eines Items in einer bestimmten, bekannten Kiste. */
    public static int countAt(class_310 mc, class_2338 pos, class_1792 item) {
        if (mc.field_1687 == null) return 0;
        // Looks the position up in the current dimension only; unknown chests count 0.
        Entry e = current(mc).get(key(pos, mc.field_1687.method_27983().method_29177().toString()));
        return e == null ? 0 : e.items.getOrDefault(item, 0);
    }

    /** Nächste bekannte Kiste in der aktuellen Dimension, die das Item enthält. {@code skip} überspringt
     *  Kisten anhand ihrer Positions-Long, ohne sie aus dem Index zu löschen.
     *  Liefert {@code null}, wenn keine mehr bekannt ist. */
    public static class_2338 nearestWith(class_310 mc, class_1792 item, java.util.Set<Long> skip, class_2338 exclude) {
        if (mc.field_1687 == null || mc.field_1724 == null) return null;
        String dim = mc.field_1687.method_27983().method_29177().toString();
        class_2338 me = mc.field_1724.method_24515();
        class_2338 best = null;
        double bestD = Double.MAX_VALUE;
        for (Entry e : current(mc).values()) {
            // Skips other dimensions and chests without the item, then compares skip against the
            // position's long form.
            if (!e.dim.equals(dim) || e.items.getOrDefault(item, 0) <= 0) continue;
            // exclude may be null, which matches no position.
            if (skip.contains(e.pos.method_10063()) || e.pos.equals(exclude)) continue;
            // Squared distance to the player's block; only the ordering matters.
            double d = e.pos.method_10262(me);
            if (d < bestD) { bestD = d; best = e.pos; }
        }
        return best;
    }
}
