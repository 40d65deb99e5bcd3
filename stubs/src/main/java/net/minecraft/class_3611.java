package net.minecraft;

/** Fluid: a kind of fluid (empty, water or lava), known by its id. */
public final class class_3611 {
    static final class_3611 EMPTY = new class_3611("empty");
    /**
     * One object covers still and flowing water, unlike the game, which has a separate
     * flowing_water fluid.
     */
    static final class_3611 WATER = new class_3611("water");
    static final class_3611 LAVA = new class_3611("lava");

    private final String id;

    private class_3611(String id) { this.id = id; }

    class_2960 id() { return class_2960.method_60655("minecraft", id); }

    @Override
    public String toString() { return id; }
}
