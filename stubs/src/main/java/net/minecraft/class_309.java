package net.minecraft;

import org.lwjgl.glfw.GLFW;

/** Keyboard: the clipboard, through GLFW when there is a window, in memory otherwise. */
public class class_309 {
    private final class_310 client;
    private String clipboard = "";

    public class_309(class_310 client) {
        this.client = client;
    }

    private long window() {
        class_1041 w = client.method_22683();
        return w == null ? 0L : w.method_4490();
    }

    /** setClipboard */
    public void method_1455(String text) {
        long handle = window();
        if (handle != 0L) {
            GLFW.glfwSetClipboardString(handle, text);
        } else {
            // Without a window, the text lives only in this object and never reaches the system
            // clipboard.
            clipboard = text == null ? "" : text;
        }
    }

    /** getClipboard: "" when it holds no text */
    public String method_1460() {
        long handle = window();
        if (handle == 0L) return clipboard;
        String s = GLFW.glfwGetClipboardString(handle);
        return s == null ? "" : s;
    }
}
