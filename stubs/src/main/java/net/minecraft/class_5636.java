package net.minecraft;

/** CameraSubmersionType: what the camera is inside of. */
public enum class_5636 {
    /** LAVA */
    field_27885,
    /** WATER */
    field_27886,
    /** POWDER_SNOW */
    field_27887,
    /** NONE */
    field_27888
}
