/*
 * Prints with AbstractList's toString, not in the SNBT text of Minecraft's NbtList.
 */
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** NbtList: an ordered list of NBT values; index getters give a default when out of range or of another type. */
public final class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> values = new ArrayList<>();

    @Override
    public byte method_10711() { return LIST; }

    @Override
    public class_2520 get(int index) { return values.get(index); }

    @Override
    public class_2520 set(int index, class_2520 value) { return values.set(index, value); }

    @Override
    public void add(int index, class_2520 value) { values.add(index, value); }

    @Override
    public class_2520 remove(int index) { return values.remove(index); }

    @Override
    public int size() { return values.size(); }

    /** getInt(index, default) */
    public int method_68576(int index, int fallback) {
        return index >= 0 && index < values.size() && values.get(index) instanceof class_2487.Value v && v.value() instanceof Number n
                ? n.intValue() : fallback;
    }

    /** getCompoundOrEmpty(index) */
    public class_2487 method_68582(int index) {
        return index >= 0 && index < values.size() && values.get(index) instanceof class_2487 c ? c : new class_2487();
    }

    /** getListOrEmpty(index) */
    public class_2499 method_68588(int index) {
        return index >= 0 && index < values.size() && values.get(index) instanceof class_2499 l ? l : new class_2499();
    }
}
