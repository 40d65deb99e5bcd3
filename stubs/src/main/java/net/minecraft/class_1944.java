package net.minecraft;

/** LightType: sky light or block light. */
public enum class_1944 {
    /** SKY */
    field_9284,
    /** BLOCK */
    field_9282
}
