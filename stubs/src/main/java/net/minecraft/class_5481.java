package net.minecraft;

/** OrderedText: a text as styled characters, handed one by one to a visitor. */
@FunctionalInterface
public interface class_5481 {
    boolean accept(class_5224 visitor);

    /** styled: one character */
    static class_5481 method_30741(int codePoint, class_2583 style) {
        return visitor -> visitor.accept(0, style, codePoint);
    }
}
