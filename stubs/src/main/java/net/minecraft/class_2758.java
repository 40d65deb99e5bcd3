package net.minecraft;

import java.util.stream.IntStream;

/** IntProperty: the integers from min to max. */
public final class class_2758 extends class_2769<Integer> {
    class_2758(String name, int min, int max) {
        // There is no range check here, unlike the game's IntProperty.
        super(name, Integer.class, IntStream.rangeClosed(min, max).boxed().toList());
    }

    @Override
    public String method_11901(Integer value) { return value.toString(); }
}
