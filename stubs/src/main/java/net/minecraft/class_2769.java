package net.minecraft;

import java.util.List;
import java.util.Optional;

/** Property: a named block-state property with a fixed list of values. */
public abstract class class_2769<T extends Comparable<T>> {
    private final String name;
    private final Class<T> type;
    private final List<T> values;

    class_2769(String name, Class<T> type, List<T> values) {
        this.name = name;
        this.type = type;
        this.values = List.copyOf(values);
    }

    /** getName */
    public String method_11899() { return name; }

    /** getType */
    public Class<T> method_11902() { return type; }

    /** getValues */
    public List<T> method_11898() { return values; }

    /** name(value): the value as written in a block-state string */
    public abstract String method_11901(T value);

    /** parse: the value with that name, if the property has one */
    public Optional<T> method_11900(String text) {
        return values.stream().filter(v -> method_11901(v).equals(text)).findFirst();
    }

    @Override
    public String toString() { return name; }
}
