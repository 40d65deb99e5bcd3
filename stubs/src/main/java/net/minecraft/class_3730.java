package net.minecraft;

/** SpawnReason: why an entity is created. */
public enum class_3730 {
    /** LOAD */
    field_52444,
    /** COMMAND */
    field_16462
}
