package net.minecraft;

import org.lwjgl.glfw.GLFW;

/** KeyInput: a key press with its GLFW key code, scan code and modifier bits. */
public record class_11908(int comp_4795, int scancode, int modifiers) {
    /** isEscape */
    public boolean method_74231() { return comp_4795 == GLFW.GLFW_KEY_ESCAPE; }

    public boolean standinCtrl() { return (modifiers & GLFW.GLFW_MOD_CONTROL) != 0; }
}
