package net.minecraft;

/** Inventory: numbered slots that hold item stacks. */
public interface class_1263 {
    /** size */
    int method_5439();
    /** getStack */
    class_1799 method_5438(int slot);
    /** setStack */
    void method_5447(int slot, class_1799 stack);

    /** removeStack(slot, amount): splits off up to amount */
    default class_1799 method_5434(int slot, int amount) {
        class_1799 s = method_5438(slot);
        return s.method_7960() || amount <= 0 ? class_1799.field_8037 : s.method_7971(amount);
    }

    /** removeStack(slot): takes the whole stack out */
    default class_1799 method_5441(int slot) {
        class_1799 s = method_5438(slot);
        method_5447(slot, class_1799.field_8037);
        return s;
    }

    /** isEmpty */
    default boolean method_5442() {
        for (int i = 0; i < method_5439(); i++) if (!method_5438(i).method_7960()) return false;
        return true;
    }

    /** getMaxCountPerStack */
    default int method_5444() { return 99; }

    /** isValid: whether the stack may go into the slot */
    default boolean method_5437(int slot, class_1799 stack) { return true; }

    /** markDirty */
    default void method_5431() { }

    /** count: how many of the item all slots hold */
    default int method_18861(class_1792 item) {
        int n = 0;
        for (int i = 0; i < method_5439(); i++) {
            class_1799 s = method_5438(i);
            if (s.method_7909() == item) n += s.method_7947();
        }
        return n;
    }
}
