package net.minecraft;

/** HoverEvent: what hovering over a piece of chat shows. */
public interface class_2568 {
    /** ShowText */
    record class_10613(class_2561 value) implements class_2568 {}
}
