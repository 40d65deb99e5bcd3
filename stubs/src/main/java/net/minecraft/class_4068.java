package net.minecraft;

/** Drawable: something a screen draws each frame. */
public interface class_4068 {
    /** render */
    void method_25394(class_332 context, int mouseX, int mouseY, float delta);
}
