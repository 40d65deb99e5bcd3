package net.minecraft;

/** CloudRenderMode: the "Clouds" video setting. */
public enum class_4063 {
    /**
     * The game's constants also carry an id and a translation key.
     */
    OFF, FAST, FANCY
}
