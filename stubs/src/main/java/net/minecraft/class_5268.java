package net.minecraft;

/** ServerWorldProperties: a server world's properties with the save's level name. */
public interface class_5268 extends class_5217 {
    /** getLevelName */
    String method_150();
}
