package net.minecraft;

import java.util.stream.Collectors;

/** BlockArgumentParser: block states written as "minecraft:oak_log[axis=y]". */
public final class class_2259 {
    private class_2259() {}

    /** stringifyBlockState */
    public static String method_9685(class_2680 state) {
        String props = state.method_11656().entrySet().stream()
                .map(e -> e.getKey().method_11899() + "=" + class_2680.name(e.getKey(), e.getValue()))
                .collect(Collectors.joining(","));
        return class_7923.field_41175.method_10221(state.method_26204()) + (props.isEmpty() ? "" : "[" + props + "]");
    }
}
