package net.minecraft;

import java.util.List;
import java.util.Locale;

/** EnumProperty: some constants of an enum, named by their {@link class_3542} name. */
public final class class_2754<T extends Enum<T>> extends class_2769<T> {
    @SafeVarargs
    class_2754(String name, Class<T> type, T... values) {
        super(name, type, List.of(values.length == 0 ? type.getEnumConstants() : values));
    }

    @Override
    public String method_11901(T value) {
        return value instanceof class_3542 s ? s.method_15434() : value.toString().toLowerCase(Locale.ROOT);
    }
}
