package net.minecraft;

/** SoundInstance: one playing of a sound, with its position, volume, pitch and category. */
public interface class_1113 {
    /** createRandom */
    static class_5819 method_43221() { return class_5819.method_43047(); }

    /** getId */
    class_2960 method_4775();
    /** getCategory */
    class_3419 method_4774();
    /** getVolume */
    float method_4781();
    /** getPitch */
    float method_4782();
    /** getX */
    double method_4784();
    /** getY */
    double method_4779();
    /** getZ */
    double method_4778();

    /** SoundInstance.AttenuationType: how the sound fades with distance. */
    enum class_1114 {
        /** NONE */
        field_5478,
        /** LINEAR */
        field_5476
    }
}
