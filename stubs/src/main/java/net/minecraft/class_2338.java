package net.minecraft;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** BlockPos: integer block coordinates; equal positions are equal objects, the Mutable kind can be moved. */
public class class_2338 implements Comparable<class_2338> {
    /** ORIGIN */
    public static final class_2338 field_10980 = new class_2338(0, 0, 0);

    protected int x, y, z;

    public class_2338(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** getX */
    public int method_10263() { return x; }
    /** getY */
    public int method_10264() { return y; }
    /** getZ */
    public int method_10260() { return z; }

    /** ofFloored */
    public static class_2338 method_49637(double x, double y, double z) {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** ofFloored */
    public static class_2338 method_49638(class_2374 p) { return method_49637(p.method_10216(), p.method_10214(), p.method_10215()); }

    /** asLong: 26 bits x, 26 bits z, 12 bits y, as the game packs them */
    public static long method_10064(int x, int y, int z) {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | ((long) y & 0xFFFL);
    }

    /** asLong */
    public long method_10063() { return method_10064(x, y, z); }
    /** unpackLongX */
    public static int method_10061(long l) { return (int) (l >> 38); }
    /** unpackLongY */
    public static int method_10071(long l) { return (int) (l << 52 >> 52); }
    /** unpackLongZ */
    public static int method_10083(long l) { return (int) (l << 26 >> 38); }
    /** fromLong */
    public static class_2338 method_10092(long l) { return new class_2338(method_10061(l), method_10071(l), method_10083(l)); }

    /** add */
    public class_2338 method_10069(int dx, int dy, int dz) { return new class_2338(x + dx, y + dy, z + dz); }
    /** up */
    public class_2338 method_10084() { return method_10069(0, 1, 0); }
    /** up(n) */
    public class_2338 method_10086(int n) { return method_10069(0, n, 0); }
    /** down */
    public class_2338 method_10074() { return method_10069(0, -1, 0); }
    /** down(n) */
    public class_2338 method_10087(int n) { return method_10069(0, -n, 0); }

    /** offset */
    public class_2338 method_10093(class_2350 d) {
        return method_10069(d.method_10148(), d.method_10164(), d.method_10165());
    }

    /** toImmutable */
    public class_2338 method_10062() { return this; }

    /** getSquaredDistance(Vec3i) */
    public double method_10262(class_2338 o) { return method_40081(o.x, o.y, o.z); }

    /** getSquaredDistance(x, y, z) */
    public double method_40081(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    /** toShortString */
    public String method_23854() { return x + ", " + y + ", " + z; }

    /** iterate: every position of the box between two corners, x fastest; one Mutable is reused */
    public static Iterable<class_2338> method_10097(class_2338 a, class_2338 b) {
        int x0 = Math.min(a.x, b.x), y0 = Math.min(a.y, b.y), z0 = Math.min(a.z, b.z);
        int x1 = Math.max(a.x, b.x), y1 = Math.max(a.y, b.y), z1 = Math.max(a.z, b.z);
        long total = (long) (x1 - x0 + 1) * (y1 - y0 + 1) * (z1 - z0 + 1);
        return () -> new Iterator<>() {
            private final class_2339 m = new class_2339();
            private long i;

            @Override public boolean hasNext() { return i < total; }

            @Override
            public class_2338 next() {
                if (i >= total) throw new NoSuchElementException();
                int w = x1 - x0 + 1, h = y1 - y0 + 1;
                long k = i++;
                return m.method_10103(x0 + (int) (k % w), y0 + (int) (k / w % h), z0 + (int) (k / w / h));
            }
        };
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2338 p && p.x == x && p.y == y && p.z == z;
    }

    @Override
    public int hashCode() { return (y + z * 31) * 31 + x; }

    @Override
    public int compareTo(class_2338 o) {
        if (y != o.y) return Integer.compare(y, o.y);
        if (z != o.z) return Integer.compare(z, o.z);
        return Integer.compare(x, o.x);
    }

    @Override
    public String toString() { return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}"; }

    /** BlockPos.Mutable */
    public static class class_2339 extends class_2338 {
        public class_2339() { super(0, 0, 0); }

        public class_2339(int x, int y, int z) { super(x, y, z); }

        /** set */
        public class_2339 method_10103(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        /** move */
        public class_2339 method_10100(int dx, int dy, int dz) { return method_10103(x + dx, y + dy, z + dz); }

        /** setY */
        public class_2339 method_33098(int y) {
            this.y = y;
            return this;
        }

        /** toImmutable */
        @Override
        public class_2338 method_10062() { return new class_2338(x, y, z); }
    }
}
