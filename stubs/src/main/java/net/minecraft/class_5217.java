package net.minecraft;

/** WorldProperties: a world's time, weather and difficulty flags. */
public interface class_5217 {
    /** getTime */
    long method_188();
    /** getTimeOfDay */
    long method_217();
    /** isRaining */
    boolean method_156();
    /** isThundering */
    boolean method_203();
    /** isHardcore */
    boolean method_152();
}
