package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** DefaultedList: a list whose empty places hold a default value (or a growable list without one). */
public class class_2371<E> extends AbstractList<E> {
    private final List<E> list;

    private class_2371(List<E> list) {
        this.list = list;
    }

    /** of: an empty list that grows */
    public static <E> class_2371<E> method_10211() { return new class_2371<>(new ArrayList<>()); }

    /** ofSize: a fixed size, filled with the default */
    public static <E> class_2371<E> method_10213(int size, E defaultValue) {
        // The game's ofSize list is fixed-size and rejects add and remove; this one can grow and
        // shrink.
        return new class_2371<>(new ArrayList<>(Collections.nCopies(size, defaultValue)));
    }

    @Override public E get(int index) { return list.get(index); }
    @Override public E set(int index, E element) { return list.set(index, element); }
    @Override public void add(int index, E element) { list.add(index, element); }
    @Override public E remove(int index) { return list.remove(index); }
    @Override public int size() { return list.size(); }
}
