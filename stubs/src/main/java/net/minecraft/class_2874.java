package net.minecraft;

/** DimensionType: what a dimension is like (only the two flags the mod reads). */
public record class_2874(boolean comp_642, boolean comp_643) {
    /** the overworld: sky light, no ceiling */
    static final class_2874 OVERWORLD = new class_2874(true, false);
    /** the Nether: a ceiling, no sky light */
    static final class_2874 NETHER = new class_2874(false, true);
    /** the End: neither */
    static final class_2874 END = new class_2874(false, false);
}
