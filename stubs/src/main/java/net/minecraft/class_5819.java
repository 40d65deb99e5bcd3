/*
 * The game's Random also has nextLong, nextFloat, nextGaussian and split; only these four exist
 * here.
 */
package net.minecraft;

/** Random: the game's random source, backed here by java.util.Random. */
public interface class_5819 {
    /** create: seeded from the clock */
    static class_5819 method_43047() { return new class_5819.Backed(new java.util.Random()); }

    /** create(seed) */
    static class_5819 method_43049(long seed) { return new class_5819.Backed(new java.util.Random(seed)); }

    /** setSeed */
    void method_43052(long seed);

    /** nextInt(bound) */
    int method_43048(int bound);

    /** nextBoolean */
    boolean method_43056();

    /** nextDouble */
    double method_43058();

    /** The java.util.Random-backed random source. */
    final class Backed implements class_5819 {
        private final java.util.Random random;

        Backed(java.util.Random random) { this.random = random; }

        @Override public void method_43052(long seed) { random.setSeed(seed); }
        @Override public int method_43048(int bound) { return random.nextInt(bound); }
        @Override public boolean method_43056() { return random.nextBoolean(); }
        @Override public double method_43058() { return random.nextDouble(); }
    }
}
