/*
 * Holds a loaded schematic: metadata, dimensions, a palette and a flat array of palette indices.
 * The constructor checks the size, then records the indices of every non-air block in ascending
 * order. index, x, y and z convert between a flat index and coordinates, with x varying fastest,
 * then z, then y.
 */
package de.soltazo.vexoclient.schematic;

import java.nio.file.Path;

import net.minecraft.class_2680;

/** Ein geladener Bauplan: Groesse, Palette und Blockdaten. */
public final class Schematic {
    public final String name;
    public final String author;
    public final String description;
    public final Path file;
    public final String format;

    public final int sizeX;
    public final int sizeY;
    public final int sizeZ;

    /** Palette: Index -> Blockzustand. Index 0 und leere Eintraege gelten als Luft. */
    public final class_2680[] palette;
    /** Je Position ein Palette-Index, in der Reihenfolge x, dann z, dann y. */
    public final int[] data;
    /** Indizes aller Nicht-Luft-Blöcke, vorberechnet. */
    public final int[] solid;

    public Schematic(String name, String author, String description, Path file, String format,
                     int sizeX, int sizeY, int sizeZ, class_2680[] palette, int[] data) {
        // The product is computed in long, so an overflowing size cannot falsely match
        // data.length.
        if (sizeX <= 0 || sizeY <= 0 || sizeZ <= 0)
            throw new IllegalArgumentException("Ungültige Größe " + sizeX + " x " + sizeY + " x " + sizeZ);
        if ((long) sizeX * sizeY * sizeZ != data.length)
            throw new IllegalArgumentException("Blockanzahl passt nicht zur Größe");
        this.name = name;
        // Null author and description become "", while name and format are stored as given.
        this.author = author == null ? "" : author;
        this.description = description == null ? "" : description;
        this.file = file;
        this.format = format;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.sizeZ = sizeZ;
        this.palette = palette;
        this.data = data;

        // Two passes, one to count and one to fill, so solid has exactly the right length and
        // ascending order.
        int n = 0;
        for (int v : data) if (isSolid(v)) n++;
        int[] s = new int[n];
        int k = 0;
        for (int i = 0; i < data.length; i++) if (isSolid(data[i])) s[k++] = i;
        this.solid = s;
    }

    private boolean isSolid(int v) {
        // Ids of zero or less, out-of-range ids, null entries and air states are not solid.
        if (v <= 0 || v >= palette.length) return false;
        class_2680 st = palette[v];
        return st != null && !st.method_26215();
    }

    public int index(int x, int y, int z) {
        // With sizeX 4 and sizeZ 3, the position (x 1, y 2, z 1) gives (2 * 3 + 1) * 4 + 1 = 29.
        return (y * sizeZ + z) * sizeX + x;
    }

    public int x(int index) {
        return index % sizeX;
    }

    public int z(int index) {
        // Inverting 29 with sizeX 4 and sizeZ 3 gives x = 29 % 4 = 1, z = 7 % 3 = 1 and y = 29 /
        // 12 = 2.
        return index / sizeX % sizeZ;
    }

    public int y(int index) {
        return index / (sizeX * sizeZ);
    }

    public class_2680 state(int index) {
        int v = data[index];
        return v > 0 && v < palette.length ? palette[v] : null;
    }

    public long volume() {
        return (long) sizeX * sizeY * sizeZ;
    }

    public int blockCount() {
        return solid.length;
    }

    public String dimensions() {
        return sizeX + " x " + sizeY + " x " + sizeZ;
    }
}
