package net.minecraft;

/** Element: something on a screen that takes mouse and key input. */
public interface class_364 {
    /** mouseClicked */
    default boolean method_25402(class_11909 click, boolean doubled) { return false; }
    /** mouseReleased */
    default boolean method_25406(class_11909 click) { return false; }
    /** mouseDragged */
    default boolean method_25403(class_11909 click, double dx, double dy) { return false; }
    /** mouseScrolled */
    default boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) { return false; }
    /** keyPressed */
    default boolean method_25404(class_11908 input) { return false; }
    /** charTyped */
    default boolean method_25400(char chr, int modifiers) { return false; }
    /** isMouseOver */
    default boolean method_25405(double mouseX, double mouseY) { return false; }
    /** setFocused */
    default void method_25365(boolean focused) { }
    /** isFocused */
    default boolean method_25370() { return false; }
}
