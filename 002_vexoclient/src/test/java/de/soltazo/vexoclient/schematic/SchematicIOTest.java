/*
 * Covers SchematicIO in three ways. Plans written by its own two writers must read back unchanged.
 * Hand-built NBT must be read in the Litematica, Sponge v2 and structure-block layouts. Broken or
 * unsupported files must give the expected German messages. The private helpers build the NBT
 * pieces those layouts use. They make Litematica regions with tightly bit-packed palette indices,
 * x/y/z compounds, palette entries with one property, structure-block entries and NBT int lists.
 */
package de.soltazo.vexoclient.schematic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;

import net.minecraft.class_2246;
import net.minecraft.class_2350;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2507;
import net.minecraft.class_2680;
import net.minecraft.class_2741;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SchematicIOTest {

    /**
     * The tests compare with assertSame, so the readers must return the game's own shared
     * block-state instances, not equal copies.
     */
    private static final class_2680 AIR = class_2246.field_10124.method_9564();
    private static final class_2680 STONE = class_2246.field_10340.method_9564();
    private static final class_2680 GLASS = class_2246.field_10033.method_9564();
    private static final class_2680 FURNACE_EAST_LIT = class_2246.field_10181.method_9564()
            .method_11657(class_2741.field_12481, class_2350.field_11034).method_11657(class_2741.field_12548, true);
    private static final class_2680 BASALT_X = class_2246.field_22091.method_9564()
            .method_11657(class_2741.field_12496, class_2350.class_2351.field_11048);
    private static final class_2680 BASALT_Z = class_2246.field_22091.method_9564()
            .method_11657(class_2741.field_12496, class_2350.class_2351.field_11051);

    @TempDir
    Path dir;

    @Test
    void bothWritersGiveBackTheSameBlocks() throws IOException {
        // 3 x 2 x 2, y-major; null is written as air.
        class_2680[] states = {STONE, FURNACE_EAST_LIT, null, BASALT_X, BASALT_Z, STONE,
                AIR, GLASS, BASALT_X, FURNACE_EAST_LIT, STONE, AIR};
        for (String ext : new String[] {".litematic", ".schem"}) {
            // The file goes into a subfolder that does not exist yet, so saving must create it.
            Path file = dir.resolve("sub/haus" + ext);
            if (ext.equals(".schem")) SchematicIO.saveSponge(file, "Haus", "Tester", 3, 2, 2, states);
            else SchematicIO.saveLitematic(file, "Haus", "Tester", 3, 2, 2, states);

            Schematic s = SchematicIO.load(file);
            assertEquals("Haus", s.name, ext);
            assertEquals("Tester", s.author, ext);
            assertEquals("3 x 2 x 2", s.dimensions(), ext);
            // orAir on both sides, since null is written as air and may read back as either.
            for (int i = 0; i < states.length; i++) assertSame(orAir(states[i]), orAir(s.state(i)), ext + " block " + i);
            assertEquals(9, s.blockCount(), ext);
        }
    }

    @Test
    void readsFilesAsLitematicaWorldEditAndStructureBlocksWriteThem() throws IOException {
        // Litematica v6: region "a" 4x2x3 with five palette entries, so 3 bits per block and entries
        // that cross a long boundary; region "b" has a negative size and lies at x 4..5, y 1, z 2.
        class_2680[] palA = {AIR, STONE, BASALT_X, BASALT_Z, FURNACE_EAST_LIT};
        int[] a = new int[24];
        // Cycles through all five entries. Five entries need 3 bits each, so the 24 values take 72
        // bits, and entry 21 starts at bit 63 and spans both longs.
        for (int i = 0; i < a.length; i++) a[i] = i % 5;
        class_2487 regions = new class_2487();
        regions.method_10566("a", region(0, 0, 0, 4, 2, 3, palA, a));
        // Position (5, 1, 2) with size (-2, -1, -1) covers x 4..5 at y 1, z 2. That widens the
        // plan to 6 x 2 x 3 with both cells glass.
        regions.method_10566("b", region(5, 1, 2, -2, -1, -1, new class_2680[] {AIR, GLASS}, new int[] {1, 1}));
        class_2487 lite = new class_2487();
        lite.method_10569("Version", 6);
        lite.method_10569("MinecraftDataVersion", 4189);
        // An empty metadata compound leaves no name, so the file name is used.
        lite.method_10566("Metadata", new class_2487());
        lite.method_10566("Regions", regions);
        Path litematic = dir.resolve("burg.litematic");
        // Writes the compound gzip-compressed, as the unwrapping of turm.schem further down relies
        // on.
        class_2507.method_30614(lite, litematic);

        Schematic s = SchematicIO.load(litematic);
        assertEquals("burg", s.name, "no name in the metadata: the file name");
        assertEquals("6 x 2 x 3", s.dimensions());
        for (int y = 0; y < 2; y++)
            for (int z = 0; z < 3; z++)
                for (int x = 0; x < 4; x++) assertSame(palA[((y * 3 + z) * 4 + x) % 5], orAir(s.state(s.index(x, y, z))));
        assertSame(GLASS, s.state(s.index(4, 1, 2)));
        assertSame(GLASS, s.state(s.index(5, 1, 2)));
        // Outside both regions, so empty.
        assertSame(AIR, orAir(s.state(s.index(5, 0, 2))));

        // WorldEdit's Sponge v2: fields at the top level, block data as varints; stored uncompressed.
        class_2487 sponge = new class_2487();
        sponge.method_10569("Version", 2);
        sponge.method_10575("Width", (short) 3);
        sponge.method_10575("Height", (short) 1);
        sponge.method_10575("Length", (short) 1);
        class_2487 pal = new class_2487();
        pal.method_10569("minecraft:air", 0);
        pal.method_10569("minecraft:furnace[facing=east,lit=true]", 1);
        pal.method_10569("minecraft:basalt[axis=z]", 2);
        pal.method_10569("anderermod:block", 3);
        sponge.method_10566("Palette", pal);
        // Each value is below 128, so each varint is a single byte.
        sponge.method_10570("BlockData", new byte[] {1, 2, 3});
        Path schem = dir.resolve("turm.schem");
        class_2507.method_30614(sponge, schem);
        // Reads the whole gzip stream before writing the plain bytes back, so the reader must also
        // take an uncompressed file.
        try (GZIPInputStream in = new GZIPInputStream(Files.newInputStream(schem))) {
            Files.write(schem, in.readAllBytes());
        }

        s = SchematicIO.load(schem);
        assertEquals("Sponge v2", s.format);
        assertSame(FURNACE_EAST_LIT, s.state(0));
        assertSame(BASALT_Z, s.state(1));
        // Palette id 3 names a block the game does not have.
        assertSame(AIR, orAir(s.state(2)), "an unknown block becomes air");

        // Structure block .nbt: size and positions as int lists, palette of {Name, Properties}.
        class_2487 nbt = new class_2487();
        nbt.method_10566("size", ints(2, 1, 2));
        class_2499 palette = new class_2499();
        palette.add(blockTag("minecraft:stone", null));
        palette.add(blockTag("minecraft:basalt", "axis=x"));
        nbt.method_10566("palette", palette);
        class_2499 blocks = new class_2499();
        blocks.add(block(1, 0, 1, 1));
        blocks.add(block(0, 0, 0, 0));
        // x 5 is outside the width of 2, so only two of the three entries count.
        blocks.add(block(5, 0, 0, 0));
        nbt.method_10566("blocks", blocks);
        nbt.method_10566("entities", new class_2499());
        nbt.method_10569("DataVersion", 4189);
        Path structure = dir.resolve("brunnen.nbt");
        class_2507.method_30614(nbt, structure);

        s = SchematicIO.load(structure);
        assertEquals("Struktur (.nbt)", s.format);
        assertSame(STONE, s.state(s.index(0, 0, 0)));
        assertSame(BASALT_X, s.state(s.index(1, 0, 1)));
        assertEquals(2, s.blockCount(), "a block outside the size is left out");
    }

    @Test
    void brokenFilesGiveAGermanMessage() throws IOException {
        Path corrupt = dir.resolve("kaputt.litematic");
        // The gzip magic number followed by a truncated stream.
        Files.write(corrupt, new byte[] {0x1F, (byte) 0x8B, 8, 0, 1, 2});
        assertTrue(message(corrupt).startsWith("Datei ist beschädigt oder kein Bauplan ("), message(corrupt));
        Files.writeString(dir.resolve("text.schem"), "kein NBT");
        assertTrue(message(dir.resolve("text.schem")).startsWith("Datei ist beschädigt oder kein Bauplan ("));
        assertEquals("Datei nicht gefunden: fehlt.nbt", message(dir.resolve("fehlt.nbt")));

        class_2487 old = new class_2487();
        old.method_10569("Version", 3);
        class_2507.method_30614(old, dir.resolve("alt.litematic"));
        // The message gives the supported range, versions 4 to 7.
        assertEquals("Litematica-Version 3 wird nicht unterstützt (4 bis 7)", message(dir.resolve("alt.litematic")));

        // Two palette entries but a stored index of 3.
        class_2487 regions = new class_2487();
        // Two entries take the minimum of 2 bits, so index 3 fits in the bits but points past the
        // palette.
        regions.method_10566("r", region(0, 0, 0, 1, 1, 1, new class_2680[] {AIR, STONE}, new int[] {3}));
        class_2487 bad = new class_2487();
        bad.method_10569("Version", 5);
        bad.method_10566("Regions", regions);
        class_2507.method_30614(bad, dir.resolve("bad.litematic"));
        assertEquals("Region 'r' enthält ungültige Block-Daten", message(dir.resolve("bad.litematic")));
    }

    private static String message(Path file) {
        // Fails the test unless loading throws the reader's own exception, and returns its
        // message.
        return assertThrows(SchematicIO.SchematicException.class, () -> SchematicIO.load(file)).getMessage();
    }

    private static class_2680 orAir(class_2680 state) {
        return state == null ? AIR : state;
    }

    /** A Litematica region; values are packed tightly (entries may span two longs), x fastest, then z, then y. */
    private static class_2487 region(int px, int py, int pz, int sx, int sy, int sz, class_2680[] palette, int[] values) {
        class_2487 r = new class_2487();
        r.method_10566("Position", vec(px, py, pz));
        r.method_10566("Size", vec(sx, sy, sz));
        class_2499 pal = new class_2499();
        for (class_2680 st : palette) pal.add(net.minecraft.class_2512.method_10686(st));
        r.method_10566("BlockStatePalette", pal);
        // Bits needed for the highest index, at least 2. Five entries (highest 4) give 3 bits; two
        // entries give 2, not 1.
        int bits = Math.max(2, 32 - Integer.numberOfLeadingZeros(palette.length - 1));
        // Rounds up to whole longs, e.g. 24 values × 3 bits = 72 bits → 2 longs.
        long[] packed = new long[(values.length * bits + 63) / 64];
        for (int i = 0; i < values.length; i++) {
            // Bit position of the entry, split into the long it starts in (bit / 64) and the
            // offset inside it (bit % 64).
            int bit = i * bits, word = bit >> 6, off = bit & 63;
            packed[word] |= (long) values[i] << off;
            // Puts the bits that did not fit into the next long. For i = 21 with 3 bits: off is
            // 63, so word 0 gets the low bit and the shift by 1 puts the other two into word 1.
            if (off + bits > 64) packed[word + 1] |= (long) values[i] >>> (64 - off);
        }
        r.method_10564("BlockStates", packed);
        return r;
    }

    private static class_2487 vec(int x, int y, int z) {
        class_2487 c = new class_2487();
        c.method_10569("x", x);
        c.method_10569("y", y);
        c.method_10569("z", z);
        return c;
    }

    private static class_2487 blockTag(String name, String property) {
        class_2487 c = new class_2487();
        c.method_10582("Name", name);
        if (property != null) {
            class_2487 props = new class_2487();
            // Splits at the first '=' into key and value, e.g. "axis=x".
            props.method_10582(property.substring(0, property.indexOf('=')), property.substring(property.indexOf('=') + 1));
            c.method_10566("Properties", props);
        }
        return c;
    }

    private static class_2487 block(int x, int y, int z, int state) {
        class_2487 c = new class_2487();
        c.method_10566("pos", ints(x, y, z));
        c.method_10569("state", state);
        return c;
    }

    /** An NBT int list; put hands back the replaced element, which gives a lone int tag. */
    private static class_2499 ints(int... values) {
        class_2499 list = new class_2499();
        class_2487 c = new class_2487();
        for (int v : values) {
            c.method_10569("v", v);
            list.add(c.method_10566("v", new class_2487()));
        }
        return list;
    }
}
