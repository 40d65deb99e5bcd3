package net.minecraft;

import java.util.List;

/** BooleanProperty: true or false. */
public final class class_2746 extends class_2769<Boolean> {
    class_2746(String name) {
        super(name, Boolean.class, List.of(true, false));
    }

    @Override
    public String method_11901(Boolean value) { return value.toString(); }
}
