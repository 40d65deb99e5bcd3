package net.minecraft;

/** EntityPose: the pose an entity is in. */
public enum class_4050 {
    /** STANDING */
    field_18076,
    /** CROUCHING */
    field_18081
}
