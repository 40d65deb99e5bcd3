package net.minecraft;

/** TickableSoundInstance: a sound instance ticked while it plays, until it is done. */
public interface class_1117 extends class_1113 {
    /** isDone */
    boolean method_4793();

    /** tick */
    void method_16896();
}
