package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * KeyBinding: an action bound to a key or mouse button. It is held while its key is down and
 * counts the presses not yet taken by wasPressed. The host reports key and button events that no
 * screen took through standinOnKey/standinOnMouse.
 */
public class class_304 {
    private static final Map<String, class_304> KEYS_BY_ID = new LinkedHashMap<>();

    private final String translationKey;
    private final class_304.class_11900 category;
    private class_3675.class_306 boundKey;
    private boolean pressed;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, class_304.class_11900 category) {
        this.translationKey = translationKey;
        this.boundKey = type.method_1447(code);
        this.category = category;
        synchronized (KEYS_BY_ID) {
            KEYS_BY_ID.put(translationKey, this);
        }
    }

    public class_304(String translationKey, int code, class_304.class_11900 category) {
        this(translationKey, class_3675.class_307.field_1668, code, category);
    }

    /** A key went down or up: every binding on it follows, and a press is counted. */
    public static void standinOnKey(int glfwKey, boolean pressed) {
        onKey(class_3675.class_307.field_1668.method_1447(glfwKey), pressed);
    }

    /** A mouse button (0 left, 1 right, 2 middle) went down or up. */
    public static void standinOnMouse(int button, boolean pressed) {
        onKey(class_3675.class_307.field_1672.method_1447(button), pressed);
    }

    private static void onKey(class_3675.class_306 key, boolean pressed) {
        synchronized (KEYS_BY_ID) {
            for (class_304 k : KEYS_BY_ID.values()) {
                // Every binding is scanned on each event, so a key set through method_1422 counts
                // at once; the game only uses a new key after its key map is rebuilt.
                if (!k.boundKey.equals(key)) continue;
                k.method_23481(pressed);
                if (pressed) k.timesPressed++;
            }
        }
    }

    /** unpressAll: lets go of every binding and drops the presses not taken, as when a screen opens */
    public static void standinUnpressAll() {
        synchronized (KEYS_BY_ID) {
            for (class_304 k : KEYS_BY_ID.values()) {
                k.timesPressed = 0;
                k.method_23481(false);
            }
        }
    }

    /** getTranslationKey */
    public String method_1431() { return translationKey; }

    /** getBoundKeyTranslationKey */
    public String method_1428() { return boundKey.method_1441(); }

    /** setBoundKey */
    public void method_1422(class_3675.class_306 key) { boundKey = key; }

    /** isPressed */
    public boolean method_1434() { return pressed; }

    /** wasPressed: takes one counted press */
    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    /** setPressed */
    public void method_23481(boolean pressed) { this.pressed = pressed; }

    /** getBoundKeyLocalizedText */
    public class_2561 method_16007() { return boundKey.method_27445(); }

    /** Category: the heading a binding is listed under in the controls. */
    public record class_11900(class_2960 id) {
        /** create */
        public static class_304.class_11900 method_74698(class_2960 id) {
            return new class_11900(id);
        }
    }
}
