package net.minecraft;

/** SimpleInventory: a fixed number of slots in a list. */
public class class_1277 implements class_1263 {
    private final class_2371<class_1799> stacks;

    public class_1277(int size) {
        stacks = class_2371.method_10213(size, class_1799.field_8037);
    }

    @Override public int method_5439() { return stacks.size(); }
    @Override public class_1799 method_5438(int slot) { return slot >= 0 && slot < stacks.size() ? stacks.get(slot) : class_1799.field_8037; }
    /**
     * The stack is stored as given, with no count cap and no call to method_5431. The game's
     * SimpleInventory setStack does both.
     */
    @Override public void method_5447(int slot, class_1799 stack) { stacks.set(slot, stack); }

    /** removeStack: taking something out marks the inventory changed */
    @Override
    public class_1799 method_5434(int slot, int amount) {
        class_1799 taken = class_1263.super.method_5434(slot, amount);
        if (!taken.method_7960()) method_5431();
        return taken;
    }
}
