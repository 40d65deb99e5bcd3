package net.minecraft;

/** ParticlesMode: the "Particles" video setting. */
public enum class_4066 {
    /**
     * The game's constants also carry an id and a translation key.
     */
    ALL, DECREASED, MINIMAL
}
