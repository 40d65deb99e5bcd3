package net.minecraft;

/** SharedConstants: the game version this stand-in plays. */
public class class_155 {
    private static final class_6489 VERSION = new class_6489("1.21.11");

    /** getGameVersion */
    public static class_6489 method_16673() { return VERSION; }
}
