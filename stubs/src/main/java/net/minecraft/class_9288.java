package net.minecraft;

import java.util.List;
import java.util.stream.Stream;

/** ContainerComponent: the stacks stored in an item (a shulker box), slot by slot. */
public final class class_9288 {
    private final List<class_1799> stacks;

    private class_9288(List<class_1799> stacks) { this.stacks = stacks; }

    /** fromStacks */
    public static class_9288 method_57493(List<class_1799> stacks) {
        // Keeps trailing empty stacks, which Minecraft's fromStacks trims off.
        return new class_9288(stacks.stream().map(class_1799::method_7972).toList());
    }

    /** stream: copies of the stacks */
    public Stream<class_1799> method_57489() { return stacks.stream().map(class_1799::method_7972); }
}
