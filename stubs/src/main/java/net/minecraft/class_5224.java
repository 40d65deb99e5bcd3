package net.minecraft;

/** CharacterVisitor: gets each character of an ordered text; false stops. */
@FunctionalInterface
public interface class_5224 {
    boolean accept(int index, class_2583 style, int codePoint);
}
