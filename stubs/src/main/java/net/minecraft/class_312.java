package net.minecraft;

import org.lwjgl.glfw.GLFW;

/**
 * Mouse: where the cursor is, whether the game holds it (in a world with no screen open), and what the scroll wheel
 * does: scrolls the open screen or picks the hotbar slot.
 */
public class class_312 {
    private final class_310 client;
    private double x, y;
    private boolean cursorLocked;

    public class_312(class_310 client) {
        this.client = client;
    }

    /**
     * onCursorPos: the host reports the cursor in window pixels. In a world with no screen open the movement turns the
     * player, as the game's mouse update does (at the default sensitivity one count per pixel).
     */
    public void method_1600(long window, double x, double y) {
        // The window argument is never checked and an open screen gets no mouse-move call here.
        // Minecraft's Mouse ignores events from other windows, passes cursor moves to the screen,
        // and turns the player in its per-frame update rather than in this callback.
        if (client.field_1755 == null && client.field_1724 != null) client.field_1724.method_5872(x - this.x, y - this.y);
        this.x = x;
        this.y = y;
    }

    /**
     * lockCursor: the game takes the cursor from the window's middle into GLFW's disabled mode (hidden, and it moves
     * without end, so turning never stops at the window's edge).
     */
    public void method_1612() {
        if (cursorLocked) return;
        cursorLocked = true;
        setCursor(GLFW.GLFW_CURSOR_DISABLED);
    }

    /** unlockCursor: the cursor is given back, in the window's middle. */
    public void method_1610() {
        if (!cursorLocked) return;
        cursorLocked = false;
        setCursor(GLFW.GLFW_CURSOR_NORMAL);
    }

    /** the cursor to the window's middle, then into that mode (the game's InputUtil.setCursorParameters) */
    private void setCursor(int mode) {
        class_1041 w = client.method_22683();
        x = w.method_4489() / 2;
        y = w.method_4506() / 2;
        if (w.method_4490() == 0) return;
        GLFW.glfwSetCursorPos(w.method_4490(), x, y);
        GLFW.glfwSetInputMode(w.method_4490(), GLFW.GLFW_CURSOR, mode);
    }

    /** getX */
    public double method_1603() { return x; }

    /** getY */
    public double method_1604() { return y; }

    /** onMouseScroll */
    public void method_1598(long window, double horizontal, double vertical) {
        class_1041 w = client.method_22683();
        if (client.field_1755 != null) {
            double gx = w == null ? x : x * w.method_4486() / w.method_4489();
            double gy = w == null ? y : y * w.method_4502() / w.method_4506();
            client.field_1755.method_25401(gx, gy, horizontal, vertical);
        } else if (client.field_1724 != null && vertical != 0) {
            class_1661 inv = client.field_1724.method_31548();
            int slot = inv.method_67532() - (int) Math.signum(vertical);
            inv.method_61496(Math.floorMod(slot, 9));
        }
    }
}
