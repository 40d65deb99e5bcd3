package net.minecraft;

/** The font a style draws with. */
public interface class_11719 {
    /** A font given by its id. */
    record class_11721(class_2960 id) implements class_11719 {}
}
