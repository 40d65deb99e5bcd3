package net.minecraft;

/** StringIdentifiable: a value with a lower-case name, as written in block states and data files. */
public interface class_3542 {
    /** asString */
    String method_15434();
}
