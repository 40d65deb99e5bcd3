/*
 * Keeps an in-memory top-down colour map of the chunks around the player and backs it with gzip
 * region files that are read and written on one low-priority background thread. tick drives
 * everything each client tick: it switches world and dimension state, scans the 3x3 chunks near
 * the player and then a rotating ring out to view distance, runs a separate cave scan while the
 * player is under cover, and flushes dirty regions every ten seconds. Chunk colours, heights and
 * palette-indexed surface blocks live in concurrent maps keyed by packed chunk coordinates. A
 * region is a 32x32 block of chunks, and a chunk is only scanned once its region has been loaded.
 * The version counter rises when map data or the cave mode changes, so readers can tell when to
 * redraw.
 */
package de.soltazo.vexoclient.map;

import de.soltazo.vexoclient.VexoClient;
import de.soltazo.vexoclient.config.VexoPaths;
import de.soltazo.vexoclient.module.Waypoints;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_310;
import net.minecraft.class_3486;
import net.minecraft.class_3620;
import net.minecraft.class_638;
import net.minecraft.class_7923;

/** Karten-Speicher: scannt die geladene Welt um den Spieler herum
 *  (Oberflächenhöhe + Farbe) und speichert pro Welt/Dimension als gz-Regionsdateien. */
public final class MapStore {
    /**
     * There are no instances; all state is static and is shared between the client thread and the
     * IO thread.
     */
    private MapStore() {}

    /** 1 = ohne Höhen, 2 = mit Höhen, 3 = v2 + Block-Palettenindizes (aktuell). */
    private static final int MAGIC  = 0x56584D31;
    private static final int MAGIC2 = 0x56584D32;
    /**
     * Only MAGIC3 is ever written; both readers accept all three headers and skip the sections an
     * older header lacks.
     */
    private static final int MAGIC3 = 0x56584D33;
    /**
     * This is -32768, which lies outside the -2048..4095 clamp used in scan, so a real height can
     * never be mistaken for it.
     */
    private static final short NO_H = (short) 0x8000; // unbekannte Höhe
    /**
     * Budget of chunk scans per tick. The surface pass and caveTick each get their own PER_TICK,
     * so one tick can do up to 4 surface scans and 4 cave scans.
     */
    private static final int PER_TICK = 4;

    /**
     * With a single worker, loads, saves and deletes run in the order they were submitted, so a
     * save queued after a region load runs after it. As a daemon it does not keep the JVM alive;
     * shutdown waits for it.
     */
    private static final ExecutorService IO = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "VexoClient-Karte");
        t.setDaemon(true);
        t.setPriority(Thread.MIN_PRIORITY);
        return t;
    });

    /**
     * 256 ARGB colours per chunk, where 0 means an unknown column. Updates store a new array
     * rather than editing one that readers may already hold.
     */
    private static final Map<Long, int[]>        CHUNKS  = new ConcurrentHashMap<>();
    /**
     * Surface y per column, with NO_H for unknown columns. Indexed like CHUNKS.
     */
    private static final Map<Long, short[]>      HEIGHTS = new ConcurrentHashMap<>();
    /** Pro Block der Oberfläche, als Palettenindex (Block-Material). */
    private static final Map<Long, short[]>      BLOCKS  = new ConcurrentHashMap<>();
    /** Block-ID → Index; gemeinsame Tabelle für alle Chunks/Regionen der Welt. */
    private static final List<String>            PALETTE = new CopyOnWriteArrayList<>();
    /**
     * Reverse lookup of PALETTE. Both change together in palIndex and loadPalette, and palDirty
     * marks that palette.txt has to be rewritten.
     */
    private static final java.util.Map<String, Integer> PAL_IDX = new ConcurrentHashMap<>();
    private static volatile boolean palDirty;
    /**
     * Chunk key mapped to the millisecond time of its last surface scan, used by tryScan for
     * cooldowns.
     */
    private static final Map<Long, Long>         SCANNED = new ConcurrentHashMap<>();
    /**
     * Regions whose load has been queued. add() serves as the once-per-world guard in
     * ensureRegion.
     */
    private static final Set<Long>        REGIONS      = ConcurrentHashMap.newKeySet();
    /** Regionen mit neuen Daten, die auf die Festplatte müssen. */
    private static final Set<Long>        DIRTY        = ConcurrentHashMap.newKeySet();
    /**
     * Regions whose load has finished or that had no file. tryScan refuses to scan a chunk before
     * its region is in here.
     */
    private static final Set<Long>        DONE  = ConcurrentHashMap.newKeySet();

    /**
     * The empty string means no world. Most public methods and saveDirty do nothing in that state.
     */
    private static volatile String  world = "";
    private static volatile String  dim   = "";
    private static volatile int     version;
    /**
     * Time of the last periodic flush, in milliseconds, used only by tick.
     */
    private static long lastSave;
    /**
     * Position in the ring walk of tick. It is kept across ticks so each tick continues where the
     * previous one stopped.
     */
    private static int  ring;

    public static int version() { return version; }

    public static String dimension() { return dim; }

    /**
     * Packs x into the high 32 bits and z into the low 32 bits. z is masked so that a negative z
     * does not spread sign bits over x; for example key(-1, 2) is 0xFFFFFFFF00000002. saveDirty
     * unpacks the key with >> 32 and (int). The same packing is used for chunk keys and region
     * keys.
     */
    private static long key(int x, int z) {
        return (((long) x) << 32) ^ (z & 0xFFFFFFFFL);
    }

    /**
     * Block coordinates map to the chunk with >> 4 and to a column with & 15, so x = -1 gives
     * chunk -1 and column 15. Unknown chunks give 0, and the call through chunk() queues their
     * region for loading.
     */
    public static int color(int x, int z) {
        int[] col = chunk(x >> 4, z >> 4);
        return col == null ? 0 : col[(z & 15) << 4 | (x & 15)];
    }

    /** Höhenkarte des Chunks (oder {@code null}). */
    public static short[] heights(int cx, int cz) {
        // Returns the stored array itself, so callers must not write into it.
        return HEIGHTS.get(key(cx, cz));
    }

    /** Oberflächenblöcke als Palettenindizes (-1 unbekannt). */
    public static short[] blocks(int cx, int cz) {
        return BLOCKS.get(key(cx, cz));
    }

    /**
     * Returns null for -1 and for any index the palette does not hold.
     */
    public static String blockName(int idx) {
        return idx >= 0 && idx < PALETTE.size() ? PALETTE.get(idx) : null;
    }

    /**
     * The first lookup needs no lock. The second lookup under the PALETTE lock stops two threads
     * from giving one name two indices. The 30000 cap keeps indices positive as shorts; past it,
     * -1 is returned and the column is treated as unknown.
     */
    private static short palIndex(String block) {
        Integer i = PAL_IDX.get(block);
        if (i != null) return i.shortValue();
        synchronized (PALETTE) {
            i = PAL_IDX.get(block);
            if (i == null) {
                if (PALETTE.size() >= 30000) return -1;
                PALETTE.add(block);
                i = PALETTE.size() - 1;
                PAL_IDX.put(block, i);
                palDirty = true;
            }
        }
        return i.shortValue();
    }

    /**
     * Runs on the calling thread. A line's position in the file is its index, and lines are
     * trimmed. If reading fails part way, the entries read so far are kept.
     */
    private static void loadPalette(String world, String dim) {
        PALETTE.clear();
        PAL_IDX.clear();
        palDirty = false;
        if (world.isEmpty()) return;
        try {
            Path f = folder(world, dim).resolve("palette.txt");
            if (Files.exists(f)) {
                for (String l : Files.readAllLines(f, StandardCharsets.UTF_8)) {
                    PAL_IDX.put(l.trim(), PALETTE.size());
                    PALETTE.add(l.trim());
                }
            }
        } catch (Exception e) {
            VexoClient.LOGGER.debug("Karten-Palette nicht lesbar: {}", e.toString());
        }
    }

    public static String worldKey() { return world; }

    /** Geteilter Snapshot: nur Zellen füllen, die lokal noch nichts kennen
     *  (lokales Wissen bleibt maßgeblich). */
    public static void mergeShared(int cx, int cz, int[] colors, short[] hs) {
        if (colors == null || colors.length != 256 || world.isEmpty()) return;
        long k = key(cx, cz);
        int[] col = CHUNKS.get(k);
        short[] h = HEIGHTS.get(k);
        // Working on clones means readers holding the current arrays never see a half-merged
        // chunk.
        int[] nc = col == null ? new int[256] : col.clone();
        short[] nh = h == null ? new short[256] : h.clone();
        // A fresh height array starts as all NO_H, so cells that are not filled stay unknown.
        if (h == null) java.util.Arrays.fill(nh, NO_H);
        boolean changed = false;
        for (int i = 0; i < 256; i++) {
            if (nc[i] == 0 && colors[i] != 0) {
                // Forcing full alpha makes a merged colour nonzero, so it counts as known, and it
                // draws opaque.
                nc[i] = 0xFF000000 | colors[i];
                if (hs != null && hs.length == 256) nh[i] = hs[i];
                changed = true;
            } else if (nh[i] == NO_H && hs != null && hs.length == 256 && hs[i] != NO_H) {
                nh[i] = hs[i];
                changed = true;
            }
        }
        if (changed) {
            CHUNKS.put(k, nc);
            HEIGHTS.put(k, nh);
            // The chunk's region is found by shifting by 5; cx = -1 gives region -1, and cx = 33
            // gives region 1.
            DIRTY.add(key(cx >> 5, cz >> 5));
            version++;
        }
    }

    /** Höhlenkarte: Umgebung des Spielers, solange er unter der Oberfläche ist. */
    public static boolean caveEnabled = true;
    /**
     * These cave caches are kept apart from the surface maps. They are never marked dirty or
     * written to disk.
     */
    private static final Map<Long, int[]> CAVE = new ConcurrentHashMap<>();
    private static final Map<Long, short[]> CAVE_H = new ConcurrentHashMap<>();
    private static final Map<Long, short[]> CAVE_B = new ConcurrentHashMap<>();
    private static boolean caveOn;
    /**
     * Starts at MIN_VALUE so the first band compared always differs and the cache is reset.
     */
    private static int caveBand = Integer.MIN_VALUE;
    private static int caveRing;
    /**
     * Time of the last underground test, in milliseconds.
     */
    private static long caveCheck;

    public static boolean caveActive() { return caveEnabled && caveOn; }

    public static short[] caveHeights(int cx, int cz) { return CAVE_H.get(key(cx, cz)); }

    public static short[] caveBlocks(int cx, int cz) { return CAVE_B.get(key(cx, cz)); }

    public static int[] caveChunk(int cx, int cz) { return CAVE.get(key(cx, cz)); }

    private static void caveTick(class_638 level, class_310 client, long now, int pcx, int pcz) {
        // When caves are disabled, or when the dimension flag comp_643 is set, all cave data is
        // dropped. With that flag set, the surface scan already works in ceiling mode.
        if (!caveEnabled || level.method_8597().comp_643()) {
            caveOn = false;
            CAVE.clear();
            CAVE_H.clear();
            CAVE_B.clear();
            return;
        }
        int py = client.field_1724.method_31478();
        // The test runs at most every 500 ms. The player counts as underground when the column top
        // is more than 6 blocks above the feet; py = 20 with top = 30 gives true. height is called
        // in heightmap mode here.
        if (now - caveCheck > 500) {
            caveCheck = now;
            int top = height(level, new class_2338.class_2339(),
                    client.field_1724.method_31477(), client.field_1724.method_31479(), py, false);
            boolean under = top != Integer.MIN_VALUE && top > py + 6;
            if (under != caveOn) {
                caveOn = under;
                version++;
            }
        }
        if (!caveOn) {
            if (!CAVE.isEmpty()) {
                CAVE.clear();
                CAVE_H.clear();
                CAVE_B.clear();
            }
            return;
        }
        // Springt die Ebene um, den Cache verwerfen (Daten gehören zur alten Ebene).
        int band = py >> 2;
        if (band != caveBand) {
            caveBand = band;
            CAVE.clear();
            CAVE_H.clear();
            CAVE_B.clear();
        }
        int scans = PER_TICK;
        // Walks a 9x9 grid of chunks; idx 0..80 gives dx and dz in -4..4, and idx 40 is the
        // player's chunk. A chunk already cached is skipped unless it is in the inner 3x3 and
        // comes up during the first nine steps of this tick; such chunks are rescanned.
        for (int i = 0; i < 81 && scans > 0; i++) {
            int idx = caveRing++ % 81;
            int dx = idx % 9 - 4, dz = idx / 9 - 4;
            int cx = pcx + dx, cz = pcz + dz;
            if (CAVE.containsKey(key(cx, cz))
                    && (Math.abs(dx) > 1 || Math.abs(dz) > 1 || i >= 9)) continue;
            if (!level.method_8393(cx, cz)) continue;
            scan(level, client, cx, cz, true);
            scans--;
        }
        // Past 400 cached chunks the whole cache is dropped at once, not trimmed.
        if (CAVE.size() > 400) {
            CAVE.clear();
            CAVE_H.clear();
            CAVE_B.clear();
        }
    }

    /** Spaltenfarben des Chunks (Arrayindex = (z&15)<<4 | (x&15)); null = unbekannt. */
    public static int[] chunk(int cx, int cz) {
        int[] c = CHUNKS.get(key(cx, cz));
        if (c == null) ensureRegion(cx >> 5, cz >> 5);
        return c;
    }

    // ---- Scannen -----------------------------------------------------------

    public static void tick(class_310 client) {
        class_638 level = client.field_1687;
        if (level == null || client.field_1724 == null) {
            // Leaving the world goes through switchTo("", ""), which saves dirty regions and
            // empties the maps.
            if (!world.isEmpty()) switchTo("", "");
            return;
        }
        // Without a world key the tick does nothing, because no storage folder can be chosen.
        String w = Waypoints.worldKey(client);
        String d = level.method_27983().method_29177().toString();
        if (w == null) return;
        // switchTo saves the old world's dirty regions before it clears anything.
        if (!w.equals(world) || !d.equals(dim)) switchTo(w, d);

        long now = System.currentTimeMillis();
        MapShare.tick(client.field_1724.method_31477(), client.field_1724.method_31479());
        int pcx = client.field_1724.method_31477() >> 4, pcz = client.field_1724.method_31479() >> 4;
        // The view distance setting is clamped to 2..16 chunks.
        int viewDist = Math.max(2, Math.min(16,
                client.field_1690.method_42503().method_41753()));
        // Both loops draw from this single budget. tryScan returns 1 only when it really scanned,
        // so skipped chunks cost nothing. The 3x3 around the player uses a 1.5 s cooldown and the
        // ring uses 20 s.
        int scans = PER_TICK;

        // Chunk unter und um den Spieler nahezu sofort ergänzen …
        for (int dz = -1; dz <= 1 && scans > 0; dz++)
            for (int dx = -1; dx <= 1 && scans > 0; dx++)
                scans -= tryScan(level, client, pcx + dx, pcz + dz, now, 1500);
        // … dann ringweise bis zur Sichtweite auffüllen.
        for (int tries = 0; tries < 40 && scans > 0; tries++, ring++) {
            // ring wraps at viewDist*8+8. r cycles through 2..viewDist, side%4 picks one edge of
            // that square, and t is an offset along the edge that varies with time, try and side.
            // For example, with viewDist = 8 and ring = 19, r = 2+(2%7) = 4 and side = 3, so the
            // west edge x = pcx-4 is used with z = pcz+4-t, where t is 0..7.
            ring %= viewDist * 8 + 8;
            int r = 2 + (ring / 8) % Math.max(1, viewDist - 1);
            int side = ring % 8, t = (int) (((now / 50) + tries * 7 + side * 13) % (2 * r));
            int cx, cz;
            switch (side % 4) {
                case 0 -> { cx = pcx - r + t; cz = pcz - r; }
                case 1 -> { cx = pcx + r; cz = pcz - r + t; }
                case 2 -> { cx = pcx + r - t; cz = pcz + r; }
                default -> { cx = pcx - r; cz = pcz + r - t; }
            }
            scans -= tryScan(level, client, cx, cz, now, 20000);
        }
        // The cave pass runs after the surface pass, with its own budget.
        caveTick(level, client, now, pcx, pcz);
        if (now - lastSave > 10_000) { lastSave = now; saveDirty(); }
    }

    /**
     * Returns the number of scans used, 0 or 1. If the region is not loaded yet, ensureRegion
     * queues it and 0 is returned, so the chunk is tried again on a later tick. The timestamp is
     * written before scanning, so a discarded scan also waits out the cooldown.
     */
    private static int tryScan(class_638 level, class_310 client,
                               int cx, int cz, long now, long cooldown) {
        long k = key(cx, cz);
        Long last = SCANNED.get(k);
        if (last != null && now - last < cooldown) return 0;
        if (!level.method_8393(cx, cz)) return 0;
        // The scan waits until the region is loaded, so disk data can fill columns the scan leaves unknown.
        ensureRegion(cx >> 5, cz >> 5);
        if (!DONE.contains(key(cx >> 5, cz >> 5))) return 0;
        SCANNED.put(k, now);
        scan(level, client, cx, cz);
        return 1;
    }

    private static void scan(class_638 level, class_310 client, int cx, int cz) {
        scan(level, client, cx, cz, false);
    }

    private static void scan(class_638 level, class_310 client, int cx, int cz, boolean cave) {
        // The cave flag or the comp_643 flag switches height to ceiling mode around the player's
        // y.
        boolean nether = cave || level.method_8597().comp_643();
        int py = client.field_1724.method_31478();
        class_2338.class_2339 pos = new class_2338.class_2339();
        int[] col = new int[256];
        short[] hs = new short[256];
        java.util.Arrays.fill(hs, NO_H);
        short[] bs = new short[256];
        java.util.Arrays.fill(bs, (short) -1);
        int bx = cx << 4, bz = cz << 4;
        // Row z = -1 is filled first, so the first row of the chunk also gets height shading.
        int[] northH = new int[16]; // Höhen der Reihe nördlich des Chunks
        for (int x = 0; x < 16; x++)
            northH[x] = height(level, pos, bx + x, bz - 1, py, nether);

        boolean any = false;
        for (int z = 0; z < 16; z++) {
            for (int x = 0; x < 16; x++) {
                int y = height(level, pos, bx + x, bz + z, py, nether);
                int color = 0;
                if (y != Integer.MIN_VALUE) {
                    // Clamping keeps the value inside a short and clear of NO_H.
                    hs[z << 4 | x] = (short) Math.max(-2048, Math.min(4095, y));
                    // Farbe an der Spalten-Oberfläche.
                    pos.method_10103(bx + x, y, bz + z);
                    class_2680 under = level.method_8320(pos);
                    class_2680 surface = under;
                    int base;
                    float shade;
                    // Water depth is counted up to 12 blocks down. Each block darkens the colour
                    // by 4%, down to a floor of 0.55; depth 5 gives a shade of 0.8.
                    if (surface.method_26227().method_15767(class_3486.field_15517)) {
                        int depth = 0;
                        class_2338.class_2339 dp = new class_2338.class_2339(bx + x, y - 1, bz + z);
                        while (depth < 12 && level.method_8316(dp).method_15767(class_3486.field_15517)) { depth++; dp.method_10100(0, -1, 0); }
                        base = class_3620.field_16019.field_16011;
                        shade = 1.0f - Math.min(0.45f, depth * 0.04f);
                        bs[z << 4 | x] = palIndex("minecraft:water");
                    } else {
                        class_3620 mc = surface.method_26205(level, pos);
                        int guard = 0;
                        // Blöcke ohne Kartenfarbe überspringen (bis zu 48 nach unten).
                        while (mc == class_3620.field_16008 && guard++ < 48 && pos.method_10264() > level.method_31607()) {
                            pos.method_10100(0, -1, 0);
                            surface = level.method_8320(pos);
                            mc = surface.method_26205(level, pos);
                        }
                        // The column keeps colour 0, but its height in hs is already set; the
                        // surface merge later replaces it because the colour is 0. northH still
                        // takes y so the next row has a reference.
                        if (mc == class_3620.field_16008) { northH[x] = y; continue; } // ganz tief → leer
                        base = mc.field_16011;
                        int ref = northH[x]; // Schummerung nach Höhenunterschied zur nördlichen Spalte
                        float delta = ref == Integer.MIN_VALUE ? 0 : (y - ref);
                        // The shade starts at 0.88 and adds 0.07 for each block above the north
                        // neighbour, clamped to 0.62..1.08. Two blocks higher gives 1.02, four
                        // lower gives 0.62, and an unknown neighbour gives 0.88.
                        shade = Math.max(0.62f, Math.min(1.08f, 0.88f + delta * 0.07f));
                        bs[z << 4 | x] = palIndex(class_7923.field_41175
                                .method_10221(surface.method_26204()).toString());
                    }
                    // Each channel is capped at 255 because the shade can go above 1.
                    int r = Math.min(255, Math.round(((base >> 16) & 255) * shade));
                    int gch = Math.min(255, Math.round(((base >> 8) & 255) * shade));
                    int b = Math.min(255, Math.round((base & 255) * shade));
                    color = 0xFF000000 | r << 16 | gch << 8 | b;
                    any = true;
                }
                northH[x] = y;
                col[z << 4 | x] = color;
            }
        }
        // An empty ceiling scan is dropped so it does not overwrite earlier data with a blank
        // chunk.
        if (!any && nether) return;

        // Cave results are stored as they are, with no merge and no save.
        if (cave) {
            CAVE.put(key(cx, cz), col);
            CAVE_H.put(key(cx, cz), hs);
            CAVE_B.put(key(cx, cz), bs);
            version++;
            return;
        }

        long k = key(cx, cz);
        int[] old = CHUNKS.get(k);
        // Unbekannte Spalten mit den bisher bekannten Farben füllen.
        int colored = 0, oldColored = 0;
        for (int i = 0; i < 256; i++) {
            if (col[i] != 0) colored++;
            else if (old != null) col[i] = old[i];
            if (old != null && old[i] != 0) oldColored++;
        }
        if (colored == 0) return;
        // Deutlich weniger bekannte Spalten als bisher → Scan verwerfen.
        if (old != null && colored < oldColored * 0.5) return;
        short[] ohs = HEIGHTS.get(k);
        for (int i = 0; i < 256; i++) {
            // Where the new height or the colour is unknown, the old height is kept.
            if ((hs[i] == NO_H || col[i] == 0) && ohs != null) hs[i] = ohs[i];
        }
        HEIGHTS.put(k, hs);
        short[] obs = BLOCKS.get(k);
        for (int i = 0; i < 256; i++)
            if ((bs[i] < 0 || col[i] == 0) && obs != null) bs[i] = obs[i];
        BLOCKS.put(k, bs);
        int[] prevC = CHUNKS.put(k, col);
        // The region is marked dirty for a new chunk, for changed colours, or when no heights were
        // stored before. In every other case nothing is saved or shared.
        if (prevC == null || !java.util.Arrays.equals(prevC, col) || ohs == null) {
            DIRTY.add(key(cx >> 5, cz >> 5));
            version++;
            MapShare.changed(cx, cz);
        }
    }

    /**
     * Returns Integer.MIN_VALUE when the chunk is not loaded or no block is found.
     */
    private static int height(class_638 level, class_2338.class_2339 pos,
                              int x, int z, int py, boolean nether) {
        if (!level.method_8393(x >> 4, z >> 4)) return Integer.MIN_VALUE;
        if (!nether) {
            // The heightmap value minus one is the top block's y.
            int y = level.method_8624(class_2902.class_2903.field_13202, x, z) - 1;
            return y < level.method_31607() ? Integer.MIN_VALUE : y;
        }
        // Decke/Höhle: erster Nicht-Luft-Block von oben nahe der Spielerhöhe (bis 32 tiefer).
        int minY = level.method_31607();
        // Checks at most 33 positions; with py = 64 it looks at y = 65 down to y = 33, and never
        // goes below minY+1.
        for (int y = py + 1; y > Math.max(minY, py - 32); y--) {
            pos.method_10103(x, y, z);
            if (!level.method_8320(pos).method_26215()) return y;
        }
        return Integer.MIN_VALUE;
    }

    // ---- Welt / Persistenz ---------------------------------------------------

    private static void switchTo(String w, String d) {
        saveDirty();
        CHUNKS.clear();
        HEIGHTS.clear();
        BLOCKS.clear();
        SCANNED.clear();
        REGIONS.clear();
        DONE.clear();
        DIRTY.clear();
        loadPalette(w, d);
        world = w;
        dim = d;
        version++;
    }

    /**
     * Keys are lowercased, and every character outside a-z, 0-9, '.', '_' and '-' becomes '_';
     * "minecraft:the_nether" becomes "minecraft_the_nether".
     */
    private static Path folder(String w, String d) {
        String a = w.toLowerCase(java.util.Locale.ROOT).replaceAll("[^a-z0-9._-]", "_");
        String b = d.toLowerCase(java.util.Locale.ROOT).replaceAll("[^a-z0-9._-]", "_");
        return VexoPaths.shared().resolve("vexomap").resolve(a).resolve(b);
    }

    /**
     * world and dim are captured at call time. The loader compares them again with the live fields
     * so a world switch stops it.
     */
    private static void ensureRegion(int rx, int rz) {
        String w = world, d = dim;
        if (w.isEmpty() || IO.isShutdown() || !REGIONS.add(key(rx, rz))) return;
        Path file = folder(w, d).resolve("r." + rx + "." + rz + ".dat");
        long region = key(rx, rz);
        IO.execute(() -> {
            if (!Files.exists(file)) { DONE.add(region); return; }
            try (DataInputStream in = new DataInputStream(
                    new java.util.zip.GZIPInputStream(Files.newInputStream(file)))) {
                // File layout: the magic, the entry count, then for each entry a slot as a short,
                // 256 colour ints, 256 height shorts (v2 and later) and 256 block shorts (v3
                // only).
                int magic = in.readInt();
                // Returning here still runs the finally block, so an unknown header marks the
                // region done and does not block scanning.
                if (magic != MAGIC && magic != MAGIC2 && magic != MAGIC3) return;
                int count = in.readInt();
                for (int i = 0; i < count && i < 1024; i++) {
                    int slot = in.readShort() & 0xFFFF;
                    int[] col = new int[256];
                    for (int j = 0; j < 256; j++) col[j] = in.readInt();
                    short[] h = null, bl = null;
                    if (magic != MAGIC) {
                        h = new short[256];
                        for (int j = 0; j < 256; j++) h[j] = in.readShort();
                    }
                    if (magic == MAGIC3) {
                        bl = new short[256];
                        for (int j = 0; j < 256; j++) bl[j] = in.readShort();
                    }
                    if (!w.equals(world) || !d.equals(dim)) return; // Welt gewechselt
                    // The slot holds the x offset in its low 5 bits and the z offset above them;
                    // slot 33 is offset (1, 1).
                    long k = key((rx << 5) + (slot & 31), (rz << 5) + (slot >> 5));
                    // Disk data only fills chunks that are not yet in memory, so a fresher scan
                    // wins. Heights and blocks are added only together with their colours.
                    if (CHUNKS.putIfAbsent(k, col) == null) {
                        if (h != null) HEIGHTS.putIfAbsent(k, h);
                        if (bl != null) BLOCKS.putIfAbsent(k, bl);
                    }
                }
                version++;
            } catch (Exception e) {
                VexoClient.LOGGER.debug("Karten-Region {} nicht lesbar: {}", file, e.toString());
            } finally {
                if (w.equals(world) && d.equals(dim)) DONE.add(region);
            }
        });
    }

    /** Schreibt alle veränderten Regionen auf die Festplatte (asynchron). */
    public static void saveDirty() {
        // With nothing to write, DIRTY is still emptied.
        if (world.isEmpty() || DIRTY.isEmpty() || IO.isShutdown()) { DIRTY.clear(); return; }
        String w = world, d = dim;
        if (palDirty) {
            palDirty = false;
            // Each palette snapshot goes to a temp file that is then moved over palette.txt, so a
            // reader never sees a half-written file. It is queued before the region writes.
            List<String> snap = new ArrayList<>(PALETTE);
            Path df = folder(w, d);
            IO.execute(() -> {
                try {
                    Files.createDirectories(df);
                    Path tmp = df.resolve("palette.tmp");
                    Files.write(tmp, snap, StandardCharsets.UTF_8);
                    Files.move(tmp, df.resolve("palette.txt"), StandardCopyOption.REPLACE_EXISTING);
                } catch (Exception e) {
                    VexoClient.LOGGER.debug("Karten-Palette nicht gespeichert: {}", e.toString());
                }
            });
        }
        List<Long> regions = new ArrayList<>(DIRTY);
        // Only the snapshot is removed, so regions marked after it stay queued.
        DIRTY.removeAll(regions);
        for (long region : regions) {
            int rx = (int) (region >> 32), rz = (int) region;
            // Daten jetzt kopieren (aufrufender Thread), Festplatten-Zugriff dann asynchron.
            List<Object[]> out = new ArrayList<>();
            // Slots use the same order as the loader: i & 31 is the x offset and i >> 5 the z
            // offset.
            for (int i = 0; i < 1024; i++) {
                long k = key((rx << 5) + (i & 31), (rz << 5) + (i >> 5));
                int[] col = CHUNKS.get(k);
                if (col != null) {
                    short[] hs = HEIGHTS.get(k);
                    short[] bl = BLOCKS.get(k);
                    out.add(new Object[]{i, col.clone(),
                            hs == null ? null : hs.clone(),
                            bl == null ? null : bl.clone()});
                }
            }
            Path dir = folder(w, d);
            IO.execute(() -> {
                try {
                    Files.createDirectories(dir);
                    Path fin = dir.resolve("r." + rx + "." + rz + ".dat");
                    // Einträge, die im Speicher fehlen, erst von der Festplatte
                    // übernehmen, damit sie beim Überschreiben erhalten bleiben.
                    if (Files.exists(fin)) {
                        // Slots held in memory come first; have.add rejects file entries for those
                        // slots, so memory wins and the file only fills slots that are missing.
                        java.util.Set<Integer> have = new java.util.HashSet<>();
                        for (Object[] o : out) have.add((Integer) o[0]);
                        try (DataInputStream rd = new DataInputStream(
                                new java.util.zip.GZIPInputStream(Files.newInputStream(fin)))) {
                            int magic = rd.readInt();
                            if (magic == MAGIC || magic == MAGIC2 || magic == MAGIC3) {
                                int count = rd.readInt();
                                for (int i = 0; i < count && i < 1024; i++) {
                                    int slot = rd.readShort() & 0xFFFF;
                                    int[] col = new int[256];
                                    for (int j = 0; j < 256; j++) col[j] = rd.readInt();
                                    short[] h = null, bl = null;
                                    if (magic != MAGIC) {
                                        h = new short[256];
                                        for (int j = 0; j < 256; j++) h[j] = rd.readShort();
                                    }
                                    if (magic == MAGIC3) {
                                        bl = new short[256];
                                        for (int j = 0; j < 256; j++) bl[j] = rd.readShort();
                                    }
                                    if (have.add(slot))
                                        out.add(new Object[]{slot, col, h, bl});
                                }
                            }
                        } catch (Exception ignored) { /* defekt → neu schreiben */ }
                    }
                    Path tmp = dir.resolve("r." + rx + "." + rz + ".tmp");
                    try (DataOutputStream ds = new DataOutputStream(
                            new java.util.zip.GZIPOutputStream(Files.newOutputStream(tmp)))) {
                        ds.writeInt(MAGIC3);
                        ds.writeInt(out.size());
                        for (Object[] o : out) {
                            ds.writeShort((Integer) o[0]);
                            for (int c : (int[]) o[1]) ds.writeInt(c);
                            short[] h = (short[]) o[2];
                            for (int j = 0; j < 256; j++)
                                ds.writeShort(h == null ? NO_H : h[j]);
                            short[] bl = (short[]) o[3];
                            for (int j = 0; j < 256; j++)
                                ds.writeShort(bl == null ? -1 : bl[j]);
                        }
                    }
                    // The temp file replaces the region file only after it has been fully written.
                    Files.move(tmp, fin, StandardCopyOption.REPLACE_EXISTING);
                } catch (Exception e) {
                    VexoClient.LOGGER.debug("Karte nicht gespeichert: {}", e.toString());
                }
            });
        }
    }

    /** Vor dem Beenden aufrufen: letztes Speichern abwarten. */
    public static void shutdown() {
        // Writes are queued first; shutdown() still runs queued tasks and then waits up to 5 s.
        // The interrupt flag is restored if the wait is interrupted.
        saveDirty();
        IO.shutdown();
        try { IO.awaitTermination(5, java.util.concurrent.TimeUnit.SECONDS); }
        catch (InterruptedException ignored) { Thread.currentThread().interrupt(); }
    }

    /** Löscht die gespeicherte Karte der aktuellen Welt/Dimension (Festplatte + Speicher). */
    public static void clearWorld() {
        // The files are deleted on the IO thread after any saves queued before them. REGIONS and
        // DONE stay set, so the deleted files are not read back in, and the map is rebuilt by
        // scanning.
        String w = world, d = dim;
        CHUNKS.clear();
        HEIGHTS.clear();
        BLOCKS.clear();
        PALETTE.clear();
        PAL_IDX.clear();
        SCANNED.clear();
        DIRTY.clear();
        version++;
        IO.execute(() -> {
            try (java.util.stream.Stream<Path> list = Files.list(folder(w, d))) {
                list.forEach(p -> { try { Files.deleteIfExists(p); } catch (Exception ignored) {} });
            } catch (Exception ignored) {}
        });
    }
}
