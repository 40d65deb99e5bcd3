/*
 * Stores size unsigned values of one fixed width back to back in a long array, so entry i occupies
 * the bits from i*bits up to (i+1)*bits-1 across the words. get() and set() find the one or two
 * words an entry touches and shift and mask within them. An array passed to the constructor is
 * used directly rather than copied, and raw() returns the backing array itself, so changes through
 * set() show up in that array.
 */
package de.soltazo.vexoclient.schematic;

/**
 * Gepacktes Index-Feld: n Bit pro Eintrag, Einträge dürfen über die Grenze zweier long-Wörter laufen, Index 0 im niedrigsten Bit.
 */
public final class BitArray
{
    private final long[] data;
    private final int bits;
    /**
     * Low bits ones, for example 0x1F for a width of 5.
     */
    private final long mask;
    private final long size;

    public BitArray(int bits, long size)
    {
        this(bits, size, null);
    }

    /** {@code existing} null = neu anlegen, sonst die vorhandenen Wörter wrappen. */
    public BitArray(int bits, long size, long[] existing)
    {
        if (bits < 1 || bits > 32)
        {
            throw new IllegalArgumentException("Ungültige Bit-Breite: " + bits);
        }
        if (size < 0)
        {
            throw new IllegalArgumentException("Ungültige Größe: " + size);
        }
        this.bits = bits;
        this.size = size;
        this.mask = (1L << bits) - 1L;
        // Rounds up to whole words; 100 entries of 5 bits make 500 bits and need 8 words.
        long words = (size * bits + 63L) / 64L;
        if (words > Integer.MAX_VALUE)
        {
            throw new IllegalArgumentException("Bauplan zu gross");
        }
        if (existing != null)
        {
            if (existing.length < words)
            {
                throw new IllegalArgumentException("Block-Daten zu kurz (" + existing.length + " statt " + words + " Werte)");
            }
            this.data = existing;
        }
        else
        {
            this.data = new long[(int) words];
        }
    }

    /** Bit-Breite, die eine Palette mit so vielen Einträgen braucht (mindestens 2). */
    public static int bitsFor(int paletteSize)
    {
        // A palette of 5 needs indices 0..4, so max(1, 4) = 4 gives 3 bits; palettes of 1 or 2
        // give 1 bit, which is raised to 2.
        int b = 32 - Integer.numberOfLeadingZeros(Math.max(1, paletteSize - 1));
        return Math.max(2, b);
    }

    public int get(long index)
    {
        long start = index * (long) this.bits;
        int startWord = (int) (start >> 6);
        // Word of the entry's last bit; with 5 bits, index 12 spans bits 60..64, so startWord is
        // 0, endWord is 1 and off is 60.
        int endWord = (int) (((index + 1L) * (long) this.bits - 1L) >> 6);
        int off = (int) (start & 63L);
        if (startWord == endWord)
        {
            return (int) ((this.data[startWord] >>> off) & this.mask);
        }
        int endOff = 64 - off;
        // Low part from the top of the first word and the rest from the bottom of the next; in the
        // example, 4 bits come from word 0 and 1 bit from word 1, shifted left by 4.
        return (int) (((this.data[startWord] >>> off) | (this.data[endWord] << endOff)) & this.mask);
    }

    public void set(long index, int value)
    {
        long start = index * (long) this.bits;
        int startWord = (int) (start >> 6);
        int endWord = (int) (((index + 1L) * (long) this.bits - 1L) >> 6);
        int off = (int) (start & 63L);
        // Masking keeps values wider than bits from spilling into neighbouring entries.
        long v = (long) value & this.mask;
        this.data[startWord] = (this.data[startWord] & ~(this.mask << off)) | (v << off);
        if (startWord != endWord)
        {
            // Rest des Eintrags in die unteren Bits des nächsten Worts schreiben
            int endOff = 64 - off;
            int high = this.bits - endOff;
            // Clears the low high bits of the next word and writes the value's upper bits there;
            // in the 5-bit example endOff is 4, high is 1, and v >> 4 supplies the fifth bit.
            this.data[endWord] = (this.data[endWord] >>> high << high) | (v >> endOff);
        }
    }

    public long size()
    {
        return this.size;
    }

    public long[] raw()
    {
        return this.data;
    }
}
