package net.minecraft;

/** TextContent: what a text says before its siblings (a literal, or a translation key). */
public interface class_7417 {
    /** The content as plain text in the current language. */
    String standinString();
}
