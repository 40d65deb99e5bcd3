package net.minecraft;

/** TickManager: the world's tick rate; the stand-in always runs 20 ticks a second. */
public class class_8921 {
    static final class_8921 NORMAL = new class_8921();

    /** getTickRate */
    public float method_54748() { return 20.0F; }
}
