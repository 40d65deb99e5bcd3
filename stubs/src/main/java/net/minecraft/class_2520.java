package net.minecraft;

/** NbtElement: one value of the NBT tree (number, string, array, list or compound). */
public interface class_2520 {
    /**
     * Minecraft gives these constants a _TYPE suffix, as in COMPOUND_TYPE.
     */
    byte END = 0, BYTE = 1, SHORT = 2, INT = 3, LONG = 4, FLOAT = 5, DOUBLE = 6, BYTE_ARRAY = 7, STRING = 8, LIST = 9,
            COMPOUND = 10, INT_ARRAY = 11, LONG_ARRAY = 12;

    /** getType: the NBT type id */
    byte method_10711();
}
