package net.minecraft;

import java.util.Set;

/** Registry: ids to values and back, iterable over its values in registration order. */
public interface class_2378<T> extends class_7225.class_7226<T>, Iterable<T> {
    /** getId: the value's id, or null when it isn't registered */
    class_2960 method_10221(T value);

    /** getIds */
    Set<class_2960> method_10235();

    /** containsId */
    boolean method_10250(class_2960 id);

    /** get(Identifier): the value, or null when the id isn't registered */
    T method_63535(class_2960 id);

    /** register */
    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
        ((class_2370<V>) registry).add(id, value);
        return value;
    }

    /** registerReference */
    static <T> class_6880.class_6883<T> method_47985(class_2378<T> registry, class_2960 id, T value) {
        return ((class_2370<T>) registry).add(id, value);
    }
}
