package net.minecraft;

/** FluidState: the fluid in a block state (empty, water or lava) and whether it is a source. */
public final class class_3610 {
    static final class_3610 EMPTY = new class_3610(class_3611.EMPTY, false);

    private final class_3611 fluid;
    private final boolean still;

    /**
     * Keeps no level or falling property, unlike the game's fluid states.
     */
    class_3610(class_3611 fluid, boolean still) {
        this.fluid = fluid;
        this.still = still;
    }

    /** isIn(TagKey) */
    public boolean method_15767(class_6862<class_3611> tag) { return !method_15769() && tag.contains(fluid.id()); }

    /** isEmpty */
    public boolean method_15769() { return fluid == class_3611.EMPTY; }

    /** isStill: a source block */
    public boolean method_15771() { return still; }
}
