package net.minecraft;

/** Heightmap: the highest block of each column. */
public class class_2902 {
    /** Heightmap.Type */
    public enum class_2903 {
        /** WORLD_SURFACE */
        field_13202,
        /** MOTION_BLOCKING */
        field_13197
    }
}
