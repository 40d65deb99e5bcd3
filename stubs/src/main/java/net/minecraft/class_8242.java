package net.minecraft;

import java.util.Arrays;

/** SignText: the four lines of one side of a sign; changing a line gives a new SignText. */
public class class_8242 {
    private final class_2561[] messages;

    public class_8242() {
        this(new class_2561[] {class_2561.method_43473(), class_2561.method_43473(), class_2561.method_43473(), class_2561.method_43473()});
    }

    private class_8242(class_2561[] messages) {
        this.messages = messages;
    }

    /** getMessage(line, filtered): the stand-in filters nothing */
    public class_2561 method_49859(int line, boolean filtered) { return messages[line]; }

    /** withMessage */
    public class_8242 method_49857(int line, class_2561 message) {
        class_2561[] copy = Arrays.copyOf(messages, 4);
        copy[line] = message;
        return new class_8242(copy);
    }
}
