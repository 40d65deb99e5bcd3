package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/** InputUtil: keyboard keys and mouse buttons by GLFW code, with their names. */
public class class_3675 {
    /** UNKNOWN_KEY */
    public static final class_3675.class_306 field_16237 = new class_306(class_307.field_1668, -1);

    private static final Map<Integer, String[]> KEYBOARD = new HashMap<>();
    private static final Map<String, class_3675.class_306> BY_TRANSLATION_KEY = new HashMap<>();

    static {
        // GLFW code -> {id in the translation key, shown name}, as the game's English names
        key(32, "space", "Space");
        key(256, "escape", "Escape");
        key(257, "enter", "Enter");
        key(258, "tab", "Tab");
        key(259, "backspace", "Backspace");
        key(260, "insert", "Insert");
        key(261, "delete", "Delete");
        key(262, "right", "Right Arrow");
        key(263, "left", "Left Arrow");
        key(264, "down", "Down Arrow");
        key(265, "up", "Up Arrow");
        key(266, "page.up", "Page Up");
        key(267, "page.down", "Page Down");
        key(268, "home", "Home");
        key(269, "end", "End");
        key(280, "caps.lock", "Caps Lock");
        key(340, "left.shift", "Left Shift");
        key(341, "left.control", "Left Control");
        key(342, "left.alt", "Left Alt");
        key(343, "left.win", "Left Win");
        key(344, "right.shift", "Right Shift");
        key(345, "right.control", "Right Control");
        key(346, "right.alt", "Right Alt");
        key(347, "right.win", "Right Win");
        String punct = "'-./;=[\\]`,";
        String[] punctIds = {"apostrophe", "minus", "period", "slash", "semicolon", "equal", "left.bracket", "backslash",
                "right.bracket", "grave.accent", "comma"};
        for (int i = 0; i < punct.length(); i++) key(punct.charAt(i), punctIds[i], String.valueOf(punct.charAt(i)));
        for (char c = '0'; c <= '9'; c++) key(c, String.valueOf(c), String.valueOf(c));
        for (char c = 'A'; c <= 'Z'; c++) key(c, String.valueOf(Character.toLowerCase(c)), String.valueOf(c));
        for (int i = 1; i <= 25; i++) key(289 + i, "f" + i, "F" + i);
        for (int i = 0; i <= 9; i++) key(320 + i, "keypad." + i, "Keypad " + i);
        key(335, "keypad.enter", "Keypad Enter");
        for (int code : KEYBOARD.keySet()) {
            class_306 k = new class_306(class_307.field_1668, code);
            BY_TRANSLATION_KEY.put(k.method_1441(), k);
        }
        for (int b = 0; b < 8; b++) {
            class_306 k = new class_306(class_307.field_1672, b);
            BY_TRANSLATION_KEY.put(k.method_1441(), k);
        }
    }

    private static void key(int code, String id, String name) {
        KEYBOARD.put(code, new String[] {id, name});
    }

    /** fromTranslationKey: the key a name in options.txt stands for, or the unknown key */
    public static class_3675.class_306 method_1440(String translationKey) {
        // An unlisted name gives the unknown key here. The game's method instead parses names
        // ending in a number, such as key.mouse.9 or scancode names, and throws
        // IllegalArgumentException for any other name.
        return BY_TRANSLATION_KEY.getOrDefault(translationKey, field_16237);
    }

    /** Type: a keyboard key by its GLFW key code, a scancode, or a mouse button */
    public enum class_307 {
        /** KEYSYM */
        field_1668,
        /** SCANCODE */
        field_1671,
        /** MOUSE */
        field_1672;

        /** createFromCode */
        public class_3675.class_306 method_1447(int code) {
            return new class_306(this, code);
        }
    }

    /** Key: one key or button of one type. */
    public static final class class_306 {
        private final class_307 type;
        private final int code;

        class_306(class_307 type, int code) {
            this.type = type;
            this.code = code;
        }

        /** getTranslationKey, such as "key.keyboard.w" or "key.mouse.left" */
        public String method_1441() {
            if (type == class_307.field_1672) {
                return switch (code) {
                    case 0 -> "key.mouse.left";
                    case 1 -> "key.mouse.right";
                    case 2 -> "key.mouse.middle";
                    default -> "key.mouse." + (code + 1);
                };
            }
            // Keyboard codes without a listed name and all scancodes give key.keyboard.unknown
            // here. In the game they get the type's prefix plus the code, such as key.keyboard.99
            // or scancode.42.
            String[] k = type == class_307.field_1668 ? KEYBOARD.get(code) : null;
            return k == null ? "key.keyboard.unknown" : "key.keyboard." + k[0];
        }

        /** getLocalizedText: the key's name as the options show it */
        public class_2561 method_27445() {
            if (type == class_307.field_1672) {
                return class_2561.method_43470(switch (code) {
                    case 0 -> "Left Button";
                    case 1 -> "Right Button";
                    case 2 -> "Middle Button";
                    default -> "Button " + (code + 1);
                });
            }
            String[] k = type == class_307.field_1668 ? KEYBOARD.get(code) : null;
            // Fixed English literals are returned here; the game gives translatable text and, for
            // printable keys, the name GLFW reports for the current keyboard layout.
            return class_2561.method_43470(k == null ? "Not Bound" : k[1]);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof class_306 k && k.type == type && k.code == code;
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, code);
        }
    }
}
