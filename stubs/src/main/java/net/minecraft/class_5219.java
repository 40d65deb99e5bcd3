package net.minecraft;

/** SaveProperties: a single-player save's name and flags. */
public interface class_5219 {
    /** getLevelName */
    String method_150();
    /** isHardcore */
    boolean method_152();
}
