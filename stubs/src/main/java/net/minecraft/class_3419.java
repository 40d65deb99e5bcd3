package net.minecraft;

/** SoundCategory: the volume slider a sound belongs to. */
public enum class_3419 {
    /** MASTER */
    field_15250,
    /** MUSIC */
    field_15253,
    /** RECORDS */
    field_15247,
    /** PLAYERS */
    field_15248
}
