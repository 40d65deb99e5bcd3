package net.minecraft;

/** StatusEffectInstance: an effect on an entity with its remaining duration (-1: infinite) and amplifier. */
public class class_1293 {
    private final class_6880<class_1291> type;
    private int duration;
    private final int amplifier;
    private final boolean ambient;

    /**
     * This stub drops showParticles and showIcon. The game's StatusEffectInstance keeps both flags
     * and has getters for them.
     */
    public class_1293(class_6880<class_1291> type, int duration, int amplifier, boolean ambient, boolean showParticles,
            boolean showIcon) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
    }

    /** getEffectType */
    public class_6880<class_1291> method_5579() { return type; }

    /** getDuration */
    public int method_5584() { return duration; }

    /** getAmplifier */
    public int method_5578() { return amplifier; }

    /** isInfinite */
    public boolean method_48559() { return duration == -1; }

    /** isAmbient */
    public boolean method_5591() { return ambient; }

    /** One tick of the effect: counts the duration down; false once it has run out. */
    public boolean standinTick() {
        if (method_48559()) return true;
        return --duration > 0;
    }
}
