package net.minecraft;

/** SpawnGroup: the group an entity type spawns in. */
public enum class_1311 {
    /** MONSTER */
    field_6302,
    /** CREATURE */
    field_6294,
    /** MISC */
    field_17715
}
