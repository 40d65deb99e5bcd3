/*
 * Loads Litematica, Sponge and vanilla structure files into a Schematic, and writes Litematica and
 * Sponge v3 files from a flat block-state array. load reads the file once through readNbt, which
 * accepts gzip or raw data under a byte limit, then hands the root tag to one reader chosen by the
 * file extension. Each reader builds its own palette with a null slot 0 for empty cells,
 * deduplicates states through id, and fills an int array indexed ((y * sz) + z) * sx + x. One
 * Unknown instance is shared across a single load, so every reader counts names that do not
 * resolve, and load logs the total afterwards. Both writers check the volume, build a palette,
 * serialize to a sibling .tmp file and then move it over the target.
 */
package de.soltazo.vexoclient.schematic;

import de.soltazo.vexoclient.VexoClient;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import net.minecraft.class_2246;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2505;
import net.minecraft.class_2507;
import net.minecraft.class_2512;
import net.minecraft.class_2680;
import net.minecraft.class_2769;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Liest und schreibt Baupläne in diesen Formaten:
 *
 * <ul>
 *   <li><b>.litematic</b> – Litematica. Lesen und Schreiben.</li>
 *   <li><b>.nbt</b> – Strukturdatei (Vanilla-Strukturblöcke). Lesen.</li>
 *   <li><b>.schem</b> – Sponge-Schematic. Lesen und Schreiben.</li>
 * </ul>
 *
 * Das klassische .schematic-Format vor 1.13 wird nicht unterstützt.
 *
 * <p>Alle Formate werden auf einen gemeinsamen Nenner gebracht: ein flaches kartesisches Array
 * <em>y-major, dann z, dann x</em> mit Paletten-Indizes.
 */
public final class SchematicIO {
    /**
     * Private constructor; the class offers only static helpers.
     */
    private SchematicIO() {}

    /** Obergrenze für das Volumen eines Bauplans. */
    public static final long MAX_VOLUME = 64L * 1024 * 1024;
    /** Schutz gegen Zip-Bomben: wie viel entpackte NBT-Daten wir akzeptieren. */
    private static final long MAX_NBT_BYTES = 768L * 1024 * 1024;

    /** Auf Deutsch formulierte, dem Nutzer direkt anzeigbare Fehlermeldung. */
    public static final class SchematicException extends IOException {
        public SchematicException(String message) {
            super(message);
        }
    }

    /** Unterstützt der Lader diese Datei? (anhand der Endung) */
    public static boolean supported(Path file) {
        // The extension test is case-insensitive through Locale.ROOT, so "HAUS.SCHEM" is accepted;
        // the three endings must stay in step with the branches in load.
        String name = file.getFileName().toString().toLowerCase(Locale.ROOT);
        return name.endsWith(".litematic") || name.endsWith(".schem") || name.endsWith(".nbt");
    }

    /** Anzeigename ohne Endung. */
    public static String baseName(Path file) {
        String name = file.getFileName().toString();
        // lastIndexOf strips only the final extension, so "a.b.schem" becomes "a.b"; the dot > 0
        // check keeps a name like ".schem" whole instead of returning an empty string.
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    // ------------------------------------------------------------------
    //  Laden – Einstieg
    // ------------------------------------------------------------------

    /** Lädt einen Bauplan; das Format ergibt sich aus der Dateiendung. */
    public static Schematic load(Path file) throws IOException {
        // The existence check runs before reading, so a missing path gets its own message instead
        // of the generic corruption message from readNbt.
        if (!Files.isRegularFile(file)) throw new SchematicException("Datei nicht gefunden: " + file.getFileName());
        class_2487 root = readNbt(file);
        String n = file.getFileName().toString().toLowerCase(Locale.ROOT);
        // One Unknown per load collects unresolved names across every palette of the file.
        Unknown unknown = new Unknown();
        final Schematic schematic;
        // Dispatch uses the same lowercased name as supported, so the final else is reached only
        // by paths that supported would reject.
        if (n.endsWith(".litematic")) schematic = readLitematic(file, root, unknown);
        else if (n.endsWith(".schem")) schematic = readSponge(file, root, unknown);
        else if (n.endsWith(".nbt")) schematic = readStructure(file, root, unknown);
        else throw new SchematicException("Unbekanntes Dateiformat (erlaubt: .litematic, .schem, .nbt)");
        // Unknown blocks do not fail the load; they are reported once here with the count and the
        // first name seen.
        if (unknown.count > 0) {
            VexoClient.LOGGER.warn("Bauplan {}: {} unbekannte Block-Typen (z. B. {}) werden als Luft behandelt",
                    file.getFileName(), unknown.count, unknown.example);
        }
        return schematic;
    }

    /** NBT lesen; akzeptiert gzip-komprimiert und unkomprimiert. */
    private static class_2487 readNbt(Path file) throws IOException {
        try (InputStream raw = new BufferedInputStream(Files.newInputStream(file))) {
            // mark(2) on the buffered stream lets the two peeked bytes be pushed back with reset,
            // so the chosen reader still starts at the first byte.
            raw.mark(2);
            int b0 = raw.read();
            int b1 = raw.read();
            raw.reset();
            // 0x1F 0x8B is the gzip header; anything else, including a file shorter than two bytes
            // where read returns -1, takes the uncompressed path.
            boolean gzip = b0 == 0x1F && b1 == 0x8B;
            // Both paths share the MAX_NBT_BYTES limit, so a small compressed file cannot expand
            // without bound while it is parsed.
            class_2505 limit = class_2505.method_53899(MAX_NBT_BYTES);
            return gzip
                    ? class_2507.method_10629(raw, limit)
                    : class_2507.method_10625(new DataInputStream(raw), limit);
        } catch (SchematicException e) {
            throw e;
        } catch (IOException | RuntimeException e) {
            // RuntimeException: z. B. fehlerhafte Daten oder Puffer-Probleme.
            throw new SchematicException("Datei ist beschädigt oder kein Bauplan (" + e.getClass().getSimpleName() + ")");
        }
    }

    /** Sammelt unbekannte Block-Namen, damit der Nutzer sofort sieht, dass etwas fehlt. */
    private static final class Unknown {
        /**
         * Counted once per failing palette entry, not per block, so the same missing name in two
         * regions counts twice.
         */
        int count;
        /**
         * Holds only the first failing name, set when count goes from 0 to 1.
         */
        String example = "";
    }

    /** Baut einen Block aus {@code {Name, Properties}} – unbekannte Namen werden zu Luft. */
    private static class_2680 fromNbt(class_2487 tag, Unknown unknown) {
        String name = tag.method_68564("Name", "");
        class_2960 id = class_2960.method_12829(name);
        // Only names registered in class_7923.field_41175 are decoded with their properties
        // through class_2512.method_10681; every other name falls through to the fallback.
        if (id != null && class_7923.field_41175.method_10250(id)) return class_2512.method_10681(class_7923.field_41175, tag);
        // The post-increment records the example exactly on the first miss.
        if (unknown.count++ == 0) unknown.example = name;
        // The fallback state is stored like any other palette entry, so it takes a real index
        // rather than the null slot 0.
        return class_2246.field_10124.method_9564();
    }

    /** Baut einen Block aus einem freien Blockzustands-Text wie {@code minecraft:stone} oder {@code minecraft:oak_log[axis=y]}. */
    static class_2680 fromString(String text, Unknown unknown) {
        String name = text;
        class_2487 tag = new class_2487();
        // Properties are parsed only when a '[' exists and the text ends with ']';
        // "minecraft:oak_log[axis=y" keeps the whole text as the name.
        int br = text.indexOf('[');
        if (br >= 0 && text.endsWith("]")) {
            name = text.substring(0, br);
            class_2487 props = new class_2487();
            // Splits the bracket content on commas: "axis=y, waterlogged=false" yields two trimmed
            // key/value pairs, while pieces without '=' or with an empty key (eq == 0) are
            // dropped.
            for (String kv : text.substring(br + 1, text.length() - 1).split(",")) {
                int eq = kv.indexOf('=');
                if (eq > 0) props.method_10582(kv.substring(0, eq).trim(), kv.substring(eq + 1).trim());
            }
            tag.method_10566("Properties", props);
        }
        // The name is trimmed so surrounding spaces do not reach the registry lookup in fromNbt.
        tag.method_10582("Name", name.trim());
        return fromNbt(tag, unknown);
    }

    /** Ganzzahliger Vektor {@code {x,y,z}} → int[3]. */
    private static int[] size(class_2487 c) {
        // Missing keys default to 0, which callers treat as an empty axis for Size or as the
        // origin for Position.
        return new int[] { c.method_68083("x", 0), c.method_68083("y", 0), c.method_68083("z", 0) };
    }

    /**
     * The parameters are long, so the product of three sizes cannot overflow before the
     * comparison: 65535³ from a Sponge header is about 2.8e14 and is still compared correctly
     * against MAX_VOLUME.
     */
    private static void checkVolume(long sx, long sy, long sz) throws SchematicException {
        // A zero or negative axis is rejected first, which also keeps the later array sizes
        // non-negative.
        if (sx <= 0 || sy <= 0 || sz <= 0) throw new SchematicException("Bauplan ist leer oder hat eine ungültige Größe");
        long volume = sx * sy * sz;
        if (volume > MAX_VOLUME) {
            throw new SchematicException("Bauplan ist zu groß (" + sx + " x " + sy + " x " + sz + ")");
        }
    }

    // ------------------------------------------------------------------
    //  .litematic lesen
    // ------------------------------------------------------------------

    private static Schematic readLitematic(Path file, class_2487 root, Unknown unknown) throws SchematicException {
        // Only versions 4 through 7 pass; the reader uses the same Regions, Position, Size,
        // BlockStatePalette and BlockStates layout for all of them.
        int version = root.method_68083("Version", 0);
        if (version < 4 || version > 7) {
            throw new SchematicException("Litematica-Version " + version + " wird nicht unterstützt (4 bis 7)");
        }
        class_2487 meta = root.method_68568("Metadata");
        class_2487 regions = root.method_68568("Regions");
        // A file with no region keys is rejected before the bounding box is computed.
        if (regions.method_10541().isEmpty()) throw new SchematicException("Bauplan enthält keine Regionen");

        // Gemeinsame Hülle über alle Regionen ermitteln
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        // The names are copied into a list so both passes visit the regions in the same order,
        // which the overlap rule in the second pass depends on.
        List<String> names = new ArrayList<>(regions.method_10541());
        for (String rn : names) {
            class_2487 region = regions.method_68568(rn);
            int[] pos = size(region.method_68568("Position"));
            int[] sz = size(region.method_68568("Size"));
            // Regions with a zero axis hold no blocks and are skipped in both passes.
            if (sz[0] == 0 || sz[1] == 0 || sz[2] == 0) continue;
            for (int axis = 0; axis < 3; axis++) {
                // A negative size extends backwards from Position: Position 5 and Size -3 give lo
                // = 5 + (-3 + 1) = 3 and hi = 3 + 3 - 1 = 5, so blocks 3 to 5; Size 3 at 5 gives 5
                // to 7.
                int lo = pos[axis] + (sz[axis] < 0 ? sz[axis] + 1 : 0);
                int hi = lo + Math.abs(sz[axis]) - 1;
                if (axis == 0) { minX = Math.min(minX, lo); maxX = Math.max(maxX, hi); }
                if (axis == 1) { minY = Math.min(minY, lo); maxY = Math.max(maxY, hi); }
                if (axis == 2) { minZ = Math.min(minZ, lo); maxZ = Math.max(maxZ, hi); }
            }
        }
        // minX keeps its sentinel only when every region was skipped for having a zero axis.
        if (minX == Integer.MAX_VALUE) throw new SchematicException("Bauplan ist leer");
        // The enclosing box spans the union of all regions, so gaps between regions stay at index
        // 0.
        int sx = maxX - minX + 1, sy = maxY - minY + 1, sz = maxZ - minZ + 1;
        checkVolume(sx, sy, sz);
        int[] data = new int[sx * sy * sz];

        // Blöcke aller Regionen ablegen. Regionen können sich überlappen – Luft aus einer
        // späteren Region überschreibt keine bereits gesetzten Blöcke.
        List<class_2680> palette = new ArrayList<>();
        // Slot 0 is a null placeholder for cells no region wrote; id always appends, so real
        // states, including air from the file, start at 1.
        palette.add(null); // Index 0 = Luft
        // Keyed by object identity: one state instance maps to one index, which deduplicates
        // states shared between region palettes.
        Map<class_2680, Integer> ids = new IdentityHashMap<>();
        for (String rn : names) {
            class_2487 region = regions.method_68568(rn);
            int[] pos = size(region.method_68568("Position"));
            int[] rs = size(region.method_68568("Size"));
            if (rs[0] == 0 || rs[1] == 0 || rs[2] == 0) continue;
            int ax = Math.abs(rs[0]), ay = Math.abs(rs[1]), az = Math.abs(rs[2]);
            // Region origin relative to the enclosing box, using the same negative-size correction
            // as the first pass; lo 3 with minX 1 gives ox 2.
            int ox = pos[0] + (rs[0] < 0 ? rs[0] + 1 : 0) - minX;
            int oy = pos[1] + (rs[1] < 0 ? rs[1] + 1 : 0) - minY;
            int oz = pos[2] + (rs[2] < 0 ? rs[2] + 1 : 0) - minZ;

            class_2499 pal = region.method_68569("BlockStatePalette");
            if (pal.isEmpty()) throw new SchematicException("Region '" + rn + "' hat keine Block-Palette");
            // map translates this region's local palette index into the shared palette index.
            int[] map = new int[pal.size()];
            for (int i = 0; i < map.length; i++) {
                class_2680 state = fromNbt(pal.method_68582(i), unknown);
                map[i] = id(state, palette, ids);
            }
            // A missing BlockStates tag becomes an empty array; BitArray decides whether that
            // length fits vol entries, and its IllegalArgumentException becomes a
            // SchematicException naming the region.
            long[] packed = region.method_10565("BlockStates").orElse(new long[0]);
            long vol = (long) ax * ay * az;
            // Passen Bit-Breite und Datenlänge nicht zusammen, ist der Bauplan unbrauchbar.
            BitArray bits;
            try {
                // Bits per entry come from this region's own palette size, not from the shared
                // palette.
                bits = new BitArray(BitArray.bitsFor(pal.size()), vol, packed);
            } catch (IllegalArgumentException e) {
                throw new SchematicException("Region '" + rn + "': " + e.getMessage());
            }
            // Reihenfolge: x schnellst, dann z, dann y
            long i = 0;
            for (int y = 0; y < ay; y++) {
                for (int z = 0; z < az; z++) {
                    for (int x = 0; x < ax; x++) {
                        int paletteIndex = bits.get(i++);
                        // A packed value beyond the region palette is rejected instead of indexing
                        // map out of bounds.
                        if (paletteIndex < 0 || paletteIndex >= map.length) {
                            throw new SchematicException("Region '" + rn + "' enthält ungültige Block-Daten");
                        }
                        // Local coordinates are shifted by the region offset and flattened
                        // y-major: with sx=4 and sz=3, offset 0 and cell x=1, y=2, z=0 lands at
                        // (2*3+0)*4+1 = 25.
                        int target = ((oy + y) * sz + (oz + z)) * sx + (ox + x);
                        int pid = map[paletteIndex];
                        // palette.get(pid) is never null here because map holds only indexes from
                        // 1 up; the test asks method_26215 of the mapped state.
                        boolean sourceAir = palette.get(pid) != null && palette.get(pid).method_26215();
                        // A non-air state always overwrites, so in an overlap the later region's
                        // block wins; an air state writes only into cells still at 0, so it never
                        // erases an earlier block.
                        if (!sourceAir || data[target] == 0) data[target] = pid;
                    }
                }
            }
        }
        // A missing or blank metadata name falls back to the file name without its extension.
        String name = meta.method_68564("Name", baseName(file));
        return new Schematic(name.isBlank() ? baseName(file) : name, meta.method_68564("Author", ""),
                meta.method_68564("Description", ""), file, "Litematica", sx, sy, sz,
                palette.toArray(new class_2680[0]), data);
    }

    // ------------------------------------------------------------------
    //  .schem lesen (Sponge)
    // ------------------------------------------------------------------

    private static Schematic readSponge(Path file, class_2487 root, Unknown unknown) throws SchematicException {
        // v3 verschachtelt alles unter dem Root-Tag "Schematic", ältere Versionen legen Felder lose ab
        class_2487 schematic = root.method_10562("Schematic").orElse(root);
        // Version defaults to 1 when absent and selects where palette and data are looked up
        // below.
        int version = schematic.method_68083("Version", 1);
        // Dimensions are stored as signed shorts; masking with 0xFFFF reads them unsigned, so a
        // stored -1 becomes 65535 instead of a negative size.
        int sx = schematic.method_68565("Width", (short) 0) & 0xFFFF;
        int sy = schematic.method_68565("Height", (short) 0) & 0xFFFF;
        int sz = schematic.method_68565("Length", (short) 0) & 0xFFFF;
        checkVolume(sx, sy, sz);

        class_2487 palTag;
        byte[] blockData;
        // Version 3 nests the palette and a Data array under Blocks; earlier versions keep Palette
        // and BlockData at the top level.
        if (version >= 3) {
            class_2487 blocks = schematic.method_68568("Blocks");
            palTag = blocks.method_68568("Palette");
            blockData = blocks.method_10547("Data").orElse(null);
        } else {
            palTag = schematic.method_68568("Palette");
            blockData = schematic.method_10547("BlockData").orElse(null);
        }
        // An empty palette or an absent data array aborts the load; a pre-1.13 file lacking these
        // tags ends up here.
        if (palTag.method_10541().isEmpty() || blockData == null) {
            throw new SchematicException("Sponge-Bauplan ohne Block-Daten (alte .schematic-Dateien vor 1.13 "
                    + "werden nicht unterstützt)");
        }
        // Paletten-Index → Blockzustand (Name auf Paletten-Index-Abbildung)
        int maxId = 0;
        // The file maps block text to id; this inverts it, and the TreeMap hands out shared
        // indexes in ascending id order. Negative or missing ids (default -1) are ignored.
        Map<Integer, String> byId = new TreeMap<>();
        for (String key : palTag.method_10541()) {
            int v = palTag.method_68083(key, -1);
            if (v >= 0) {
                byId.put(v, key);
                // maxId bounds the ids allowed in the data stream.
                maxId = Math.max(maxId, v);
            }
        }
        List<class_2680> palette = new ArrayList<>();
        palette.add(null);
        Map<class_2680, Integer> ids = new IdentityHashMap<>();
        // Sponge id to shared palette index; a map rather than an array because ids may leave
        // gaps.
        Map<Integer, Integer> map = new HashMap<>();
        for (Map.Entry<Integer, String> e : byId.entrySet()) {
            map.put(e.getKey(), id(fromString(e.getValue(), unknown), palette, ids));
        }

        // Block-Daten sind ein Varint-Strom: je Block 7-Bit-Gruppen (Little-Endian)
        int[] data = new int[sx * sy * sz];
        int pos = 0;
        // Each of the sx*sy*sz cells reads one varint, and i is used directly as the target index
        // in the y-major array.
        for (int i = 0; i < data.length; i++) {
            int value = 0, shift = 0;
            while (true) {
                if (pos >= blockData.length) throw new SchematicException("Block-Daten sind unvollständig");
                byte b = blockData[pos++];
                // The low 7 bits of each byte are added at growing shifts until a byte with a
                // clear top bit: 0xAC 0x02 gives 0x2C + (0x02 << 7) = 44 + 256 = 300.
                value |= (b & 0x7F) << shift;
                if ((b & 0x80) == 0) break;
                shift += 7;
                // A fifth byte that still sets the continuation bit pushes shift to 35, and such a
                // run is treated as corrupt.
                if (shift > 28) throw new SchematicException("Block-Daten sind beschädigt");
            }
            // The fifth byte can make value negative; that case and ids above maxId are both
            // rejected.
            if (value < 0 || value > maxId) {
                throw new SchematicException("Block-Daten verweisen auf einen unbekannten Palette-Eintrag");
            }
            // Ids in range that have no palette entry become 0, the empty slot.
            data[i] = map.getOrDefault(value, 0);
        }
        class_2487 meta = schematic.method_68568("Metadata");
        String name = meta.method_68564("Name", baseName(file));
        // No description is read from Sponge metadata, so an empty one is passed; the format label
        // carries the version.
        return new Schematic(name.isBlank() ? baseName(file) : name, meta.method_68564("Author", ""), "", file,
                "Sponge v" + version, sx, sy, sz, palette.toArray(new class_2680[0]), data);
    }

    // ------------------------------------------------------------------
    //  Strukturdatei .nbt lesen (Vanilla)
    // ------------------------------------------------------------------

    private static Schematic readStructure(Path file, class_2487 root, Unknown unknown) throws SchematicException {
        // An absent size list, or one with fewer than three entries, is rejected.
        Optional<class_2499> sizeList = root.method_10554("size");
        if (sizeList.isEmpty() || sizeList.get().size() < 3) {
            throw new SchematicException("Strukturdatei ohne Größenangabe");
        }
        class_2499 sl = sizeList.get();
        // Missing entries default to 0, which checkVolume then rejects.
        int sx = sl.method_68576(0, 0), sy = sl.method_68576(1, 0), sz = sl.method_68576(2, 0);
        checkVolume(sx, sy, sz);

        class_2499 pal = root.method_68569("palette");
        // Files with several palettes keep them under palettes; only the first is used, and only
        // when the plain palette list is empty.
        if (pal.isEmpty()) {
            class_2499 palettes = root.method_68569("palettes");
            if (!palettes.isEmpty()) pal = palettes.method_68588(0);
        }
        if (pal.isEmpty()) throw new SchematicException("Strukturdatei ohne Block-Palette");
        List<class_2680> palette = new ArrayList<>();
        palette.add(null);
        Map<class_2680, Integer> ids = new IdentityHashMap<>();
        int[] map = new int[pal.size()];
        // map turns the file's palette index into the shared palette index, the same scheme as in
        // readLitematic.
        for (int i = 0; i < map.length; i++) map[i] = id(fromNbt(pal.method_68582(i), unknown), palette, ids);

        // Cells not listed in blocks stay 0, the empty slot.
        int[] data = new int[sx * sy * sz];
        class_2499 blocks = root.method_68569("blocks");
        for (int i = 0; i < blocks.size(); i++) {
            class_2487 block = blocks.method_68582(i);
            class_2499 pos = block.method_68569("pos");
            int state = block.method_68083("state", -1);
            // Entries with a short pos list or a state outside the palette are skipped rather than
            // failing the load.
            if (pos.size() < 3 || state < 0 || state >= map.length) continue;
            int x = pos.method_68576(0, -1), y = pos.method_68576(1, -1), z = pos.method_68576(2, -1);
            // Positions outside the declared size are skipped as well, so no entry writes outside
            // data.
            if (x < 0 || y < 0 || z < 0 || x >= sx || y >= sy || z >= sz) continue;
            // A later entry at the same position overwrites an earlier one.
            data[(y * sz + z) * sx + x] = map[state];
        }
        return new Schematic(baseName(file), root.method_68564("author", ""), "", file, "Struktur (.nbt)",
                sx, sy, sz, palette.toArray(new class_2680[0]), data);
    }

    /**
     * Returns the stored index for a known instance, otherwise appends the state and records
     * palette.size() as its index; list and map must always be passed together so indexes and list
     * positions agree.
     */
    private static int id(class_2680 state, List<class_2680> palette, Map<class_2680, Integer> ids) {
        Integer index = ids.get(state);
        if (index == null) {
            index = palette.size();
            palette.add(state);
            ids.put(state, index);
        }
        return index;
    }

    // ------------------------------------------------------------------
    //  .litematic schreiben
    // ------------------------------------------------------------------

    /** Schreibt die Blockwelt als {@code .litematic}; {@code states} ist y-major als Flachfeld in der Größe sx*sy*sz. */
    public static void saveLitematic(Path file, String name, String author, int sx, int sy, int sz,
                                     class_2680[] states) throws IOException {
        checkVolume(sx, sy, sz);
        // The caller must pass exactly sx*sy*sz states in y-major order; a mismatch is reported as
        // an internal error.
        if (states.length != sx * sy * sz) throw new SchematicException("Interner Fehler: Blockanzahl passt nicht zur Größe");
        List<class_2680> palette = new ArrayList<>();
        Map<class_2680, Integer> ids = new IdentityHashMap<>();
        // Unlike the loaders, the write palette puts a real air state at index 0, and null entries
        // in states are written as that air.
        class_2680 air = class_2246.field_10124.method_9564();
        palette.add(air);
        ids.put(air, 0);
        int total = 0;
        int[] idx = new int[states.length];
        for (int i = 0; i < states.length; i++) {
            class_2680 st = states[i] == null ? air : states[i];
            Integer v = ids.get(st);
            if (v == null) {
                v = palette.size();
                palette.add(st);
                ids.put(st, v);
            }
            idx[i] = v;
            // total counts non-air cells for the TotalBlocks metadata field.
            if (!st.method_26215()) total++;
        }
        // Bits per entry come from the final palette size; indexes are packed in the order of
        // states, which readLitematic reads back with x fastest, then z, then y.
        BitArray bits = new BitArray(BitArray.bitsFor(palette.size()), states.length);
        for (int i = 0; i < idx.length; i++) bits.set(i, idx[i]);

        class_2499 pal = new class_2499();
        for (class_2680 st : palette) pal.add(class_2512.method_10686(st));
        class_2487 region = new class_2487();
        // A single region at the origin with positive Size, so readLitematic recomputes the same
        // bounding box.
        region.method_10566("Position", vec(0, 0, 0));
        region.method_10566("Size", vec(sx, sy, sz));
        region.method_10566("BlockStatePalette", pal);
        region.method_10564("BlockStates", bits.raw());
        region.method_10566("TileEntities", new class_2499());
        region.method_10566("Entities", new class_2499());
        region.method_10566("PendingBlockTicks", new class_2499());
        region.method_10566("PendingFluidTicks", new class_2499());
        class_2487 regions = new class_2487();
        // The region key is the display name itself.
        regions.method_10566(name, region);

        long now = System.currentTimeMillis();
        class_2487 meta = new class_2487();
        meta.method_10582("Name", name);
        meta.method_10582("Author", author == null ? "" : author);
        meta.method_10582("Description", "Gespeichert mit VexoClient");
        meta.method_10569("RegionCount", 1);
        meta.method_10569("TotalBlocks", total);
        // sx*sy*sz fits in an int because checkVolume already limited it to MAX_VOLUME.
        meta.method_10569("TotalVolume", sx * sy * sz);
        meta.method_10544("TimeCreated", now);
        meta.method_10544("TimeModified", now);
        meta.method_10566("EnclosingSize", vec(sx, sy, sz));

        class_2487 root = new class_2487();
        // Version 6 lies inside the range 4 to 7 that readLitematic accepts.
        root.method_10569("Version", 6);
        root.method_10569("SubVersion", 1);
        root.method_10569("MinecraftDataVersion", 4671);
        root.method_10566("Metadata", meta);
        root.method_10566("Regions", regions);

        // Parent directories are created first so the write to the temp file cannot fail on a new
        // folder.
        Files.createDirectories(file.getParent());
        // Writing to a sibling .tmp file and then moving it with ATOMIC_MOVE means an existing
        // file is replaced only after the complete write; where an atomic move is not possible,
        // Files.move throws.
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        class_2507.method_30614(root, tmp);
        Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    // ------------------------------------------------------------------
    //  .schem schreiben (Sponge v3)
    // ------------------------------------------------------------------

    /** Schreibt die Blockwelt als {@code .schem} (Sponge v3). */
    public static void saveSponge(Path file, String name, String author, int sx, int sy, int sz,
                                  class_2680[] states) throws IOException {
        checkVolume(sx, sy, sz);
        if (states.length != sx * sy * sz) throw new SchematicException("Interner Fehler: Blockanzahl passt nicht zur Größe");
        class_2680 air = class_2246.field_10124.method_9564();
        // pal maps state text to its Sponge id; ids caches per instance, so stateString runs once
        // per distinct instance.
        Map<String, Integer> pal = new HashMap<>();
        Map<class_2680, Integer> ids = new IdentityHashMap<>();
        ByteArrayOutputStream data = new ByteArrayOutputStream(states.length);
        for (class_2680 given : states) {
            class_2680 st = given == null ? air : given;
            Integer v = ids.get(st);
            if (v == null) {
                String key = stateString(st);
                // computeIfAbsent assigns pal.size() before insertion, giving ids 0, 1, 2 in
                // first-seen order; instances with the same text share one id.
                v = pal.computeIfAbsent(key, k -> pal.size());
                ids.put(st, v);
            }
            int val = v;
            // Varint encoding, the inverse of readSponge: 300 is written as 0xAC (300 & 0x7F with
            // the top bit set) followed by 0x02.
            while ((val & ~0x7F) != 0) {
                data.write((val & 0x7F) | 0x80);
                val >>>= 7;
            }
            data.write(val);
        }
        class_2487 palette = new class_2487();
        // The palette is written as text-to-id entries, which readSponge inverts.
        for (Map.Entry<String, Integer> e : pal.entrySet()) palette.method_10569(e.getKey(), e.getValue());
        class_2487 blocks = new class_2487();
        blocks.method_10566("Palette", palette);
        blocks.method_10570("Data", data.toByteArray());
        blocks.method_10566("BlockEntities", new class_2499());
        class_2487 meta = new class_2487();
        meta.method_10582("Name", name);
        meta.method_10582("Author", author == null ? "" : author);
        meta.method_10544("Date", System.currentTimeMillis());
        class_2487 sch = new class_2487();
        sch.method_10569("Version", 3);
        sch.method_10569("DataVersion", 4671);
        // Sizes are cast to short; readSponge masks them back to unsigned values.
        sch.method_10575("Width", (short) sx);
        sch.method_10575("Height", (short) sy);
        sch.method_10575("Length", (short) sz);
        sch.method_10539("Offset", new int[] { 0, 0, 0 });
        sch.method_10566("Metadata", meta);
        sch.method_10566("Blocks", blocks);
        class_2487 root = new class_2487();
        // Everything sits under a Schematic root tag, which readSponge checks first; Version 3
        // sends it to the Blocks branch.
        root.method_10566("Schematic", sch);
        // Same temp-file and atomic-move sequence as saveLitematic.
        Files.createDirectories(file.getParent());
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        class_2507.method_30614(root, tmp);
        Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    /** Freier Blockzustands-Text wie {@code minecraft:oak_log[axis=y]} – für .schem-Paletten. */
    static String stateString(class_2680 state) {
        // Starts with the registry id of the state's block and appends each property as name=value
        // inside brackets: no properties gives only the id, one gives minecraft:oak_log[axis=y];
        // fromString parses this text back.
        StringBuilder sb = new StringBuilder(class_7923.field_41175.method_10221(state.method_26204()).toString());
        boolean first = true;
        for (class_2769<?> p : state.method_28501()) {
            sb.append(first ? '[' : ',');
            first = false;
            sb.append(p.method_11899()).append('=').append(value(state, p));
        }
        if (!first) sb.append(']');
        return sb.toString();
    }

    /**
     * Binds the property's value type T to the value fetched from the state, so method_11901
     * accepts it without an unchecked cast.
     */
    private static <T extends Comparable<T>> String value(class_2680 state, class_2769<T> p) {
        return p.method_11901(state.method_11654(p));
    }

    /**
     * Builds the {x, y, z} tag that size reads back.
     */
    private static class_2487 vec(int x, int y, int z) {
        class_2487 c = new class_2487();
        c.method_10569("x", x);
        c.method_10569("y", y);
        c.method_10569("z", z);
        return c;
    }

    /** Dateinamen-sicherer Name aus dem Anzeigenamen. */
    public static String safeFileName(String name) {
        // Replaces backslash, slash, colon, asterisk, question mark, quote, angle brackets, pipe
        // and control characters with '_': "Haus: Nord/2" becomes "Haus_ Nord_2"; null becomes
        // empty.
        String s = name == null ? "" : name.trim().replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
        // The result is cut to 64 characters, and a blank result becomes "bauplan".
        if (s.length() > 64) s = s.substring(0, 64);
        return s.isBlank() ? "bauplan" : s;
    }
}
