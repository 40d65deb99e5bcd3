package net.minecraft;

import java.util.List;
import java.util.function.BiConsumer;

/** AttributeModifiersComponent: the attribute modifiers an item gives while in a slot. */
public final class class_9285 {
    /** One modifier and the slot it applies in. */
    record Entry(class_6880<class_1320> attribute, class_1322 modifier, class_1304 slot) {
    }

    private final List<Entry> modifiers;

    class_9285(List<Entry> modifiers) { this.modifiers = List.copyOf(modifiers); }

    /** applyModifiers: each modifier for that slot */
    public void method_57482(class_1304 slot, BiConsumer<class_6880<class_1320>, class_1322> consumer) {
        // The game matches slot groups such as any hand; here slots must be equal.
        for (Entry e : modifiers) if (e.slot() == slot) consumer.accept(e.attribute(), e.modifier());
    }
}
