package de.soltazo.vexoclient.gui;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;

/** Input as the window gives it (GUI pixels times the GUI scale), and a look at what a screen keeps to itself. */
final class Ui {
    private Ui() {
    }

    static void move(class_310 mc, double x, double y) {
        int s = mc.method_22683().method_4495();
        mc.standinCursor(x * s + 0.5, y * s + 0.5);
    }

    static void click(class_310 mc, double x, double y, int button) {
        move(mc, x, y);
        mc.standinMouseButton(button, GLFW.GLFW_PRESS, 0);
        mc.standinMouseButton(button, GLFW.GLFW_RELEASE, 0);
    }

    static void click(class_310 mc, double x, double y) {
        click(mc, x, y, 0);
    }

    static void drag(class_310 mc, double x0, double y0, double x1, double y1) {
        move(mc, x0, y0);
        mc.standinMouseButton(0, GLFW.GLFW_PRESS, 0);
        move(mc, (x0 + x1) / 2, (y0 + y1) / 2);
        move(mc, x1, y1);
        mc.standinMouseButton(0, GLFW.GLFW_RELEASE, 0);
    }

    static void key(class_310 mc, int key) {
        mc.standinKey(key, 0, GLFW.GLFW_PRESS, 0);
        mc.standinKey(key, 0, GLFW.GLFW_RELEASE, 0);
    }

    /** The key pressed while the modifier key is held. */
    static void chord(class_310 mc, int modifier, int key) {
        mc.standinKey(modifier, 0, GLFW.GLFW_PRESS, 0);
        key(mc, key);
        mc.standinKey(modifier, 0, GLFW.GLFW_RELEASE, 0);
    }

    static void type(class_310 mc, String text) {
        text.codePoints().forEach(c -> mc.standinChar(c, 0));
    }

    /** Titles of the toasts on screen, oldest first. */
    static List<String> toasts() {
        List<String> out = new ArrayList<>();
        for (Object t : (List<?>) get(null, VexoToasts.class, "TOASTS")) out.add((String) call(t, "title"));
        return out;
    }

    static Object get(Object o, String field) {
        return get(o, o.getClass(), field);
    }

    static Object get(Object o, Class<?> c, String field) {
        try {
            for (Class<?> k = c; k != null; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    if (f.getName().equals(field)) {
                        f.setAccessible(true);
                        return f.get(o);
                    }
                }
            }
            throw new NoSuchFieldException(field);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static Object call(Object o, String method) {
        try {
            Method m = o.getClass().getDeclaredMethod(method);
            m.setAccessible(true);
            return m.invoke(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
