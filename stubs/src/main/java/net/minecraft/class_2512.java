package net.minecraft;

import java.util.Map;

/** NbtHelper: block states to and from {Name, Properties} compounds. */
public final class class_2512 {
    private class_2512() {}

    private static final class_5321<class_2378<class_2248>> BLOCKS = class_5321.method_29180(class_2960.method_60655("minecraft", "block"));

    /** toBlockState: unknown blocks give air; unknown properties or values are left at the default */
    public static class_2680 method_10681(class_7871<class_2248> blocks, class_2487 nbt) {
        class_2960 id = nbt.method_10558("Name").map(class_2960::method_12829).orElse(null);
        if (id == null) return class_2246.field_10124.method_9564();
        class_2680 state = blocks.method_46746(class_5321.method_29179(BLOCKS, id)).map(r -> r.comp_349().method_9564())
                .orElse(class_2246.field_10124.method_9564());
        class_2487 props = nbt.method_68568("Properties");
        for (String key : props.method_10541()) {
            for (class_2769<?> p : state.method_28501()) {
                if (p.method_11899().equals(key)) state = with(state, p, props.method_68564(key, ""));
            }
        }
        return state;
    }

    /**
     * An unreadable value leaves the state unchanged with no log entry, where Minecraft's
     * NbtHelper logs a warning.
     */
    private static <T extends Comparable<T>> class_2680 with(class_2680 state, class_2769<T> p, String value) {
        return p.method_11900(value).map(v -> state.method_11657(p, v)).orElse(state);
    }

    /** fromBlockState */
    public static class_2487 method_10686(class_2680 state) {
        class_2487 nbt = new class_2487();
        nbt.method_10582("Name", class_7923.field_41175.method_10221(state.method_26204()).toString());
        if (!state.method_11656().isEmpty()) {
            class_2487 props = new class_2487();
            for (Map.Entry<class_2769<?>, Comparable<?>> e : state.method_11656().entrySet()) {
                props.method_10582(e.getKey().method_11899(), class_2680.name(e.getKey(), e.getValue()));
            }
            nbt.method_10566("Properties", props);
        }
        return nbt;
    }
}
