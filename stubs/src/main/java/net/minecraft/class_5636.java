package net.minecraft;

/**
 * CameraSubmersionType: what the camera is inside of. The game's constants keep their own names at run time (name()
 * gives WATER, not the intermediary field name), so the stand-in's do too; the intermediary fields are the same
 * constants.
 */
public enum class_5636 {
    LAVA, WATER, POWDER_SNOW, NONE;

    /** LAVA */
    public static final class_5636 field_27885 = LAVA;
    /** WATER */
    public static final class_5636 field_27886 = WATER;
    /** POWDER_SNOW */
    public static final class_5636 field_27887 = POWDER_SNOW;
    /** NONE */
    public static final class_5636 field_27888 = NONE;
}
