package net.minecraft;

/** NbtSizeTracker: counts the bytes and nesting depth while NBT is read and stops at the limits. */
public final class class_2505 {
    private final long maxBytes;
    private final int maxDepth;
    private long allocated;
    private int depth;

    private class_2505(long maxBytes, int maxDepth) {
        this.maxBytes = maxBytes;
        this.maxDepth = maxDepth;
    }

    /** of(maxBytes): at most that many bytes, nested at most 512 deep */
    public static class_2505 method_53899(long maxBytes) { return new class_2505(maxBytes, 512); }

    /**
     * Throws IllegalStateException here, where Minecraft's tracker throws
     * NbtSizeValidationException.
     */
    void add(long bytes) {
        allocated += bytes;
        if (allocated > maxBytes) {
            throw new IllegalStateException("Tried to read NBT tag that was too big; tried to allocate: " + allocated
                    + " bytes where max allowed: " + maxBytes);
        }
    }

    void push() {
        if (++depth > maxDepth) throw new IllegalStateException("Tried to read NBT tag with too high complexity, depth > " + maxDepth);
    }

    void pop() { depth--; }
}
