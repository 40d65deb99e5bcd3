package net.minecraft;

/**
 * PlayerInventory: 36 main slots (0-8 the hotbar), then the armor as slots 36-39 (feet, legs, chest, head) and the
 * offhand as slot 40, and the selected hotbar slot.
 */
public class class_1661 implements class_1263 {
    /** the equipment slots behind the inventory slots 36 to 40 */
    static final class_1304[] EQUIPMENT = {class_1304.field_6166, class_1304.field_6172, class_1304.field_6174, class_1304.field_6169, class_1304.field_6171};

    /** player */
    public final class_1657 field_7546;
    private final class_2371<class_1799> main = class_2371.method_10213(36, class_1799.field_8037);
    private final class_2371<class_1799> equipment = class_2371.method_10213(EQUIPMENT.length, class_1799.field_8037);
    private int selectedSlot;

    public class_1661(class_1657 player) {
        this.field_7546 = player;
    }

    /** getSelectedSlot */
    public int method_67532() { return selectedSlot; }

    /** setSelectedSlot: a hotbar index 0-8 */
    public void method_61496(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("Invalid selected slot");
        selectedSlot = slot;
    }

    /** getMainHandStack */
    public class_1799 method_7391() { return main.get(selectedSlot); }

    @Override
    public int method_5439() { return main.size() + equipment.size(); }

    @Override
    public class_1799 method_5438(int slot) {
        if (slot >= 0 && slot < main.size()) return main.get(slot);
        int e = slot - main.size();
        return e >= 0 && e < equipment.size() ? equipment.get(e) : class_1799.field_8037;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        if (slot >= 0 && slot < main.size()) main.set(slot, stack);
        else if (slot - main.size() >= 0 && slot - main.size() < equipment.size()) equipment.set(slot - main.size(), stack);
    }

    /** the inventory slot of an equipment slot (36-40), or -1; the main hand is the selected slot */
    public int standinSlotOf(class_1304 slot) {
        if (slot == class_1304.field_6173) return selectedSlot;
        for (int i = 0; i < EQUIPMENT.length; i++) if (EQUIPMENT[i] == slot) return main.size() + i;
        return -1;
    }

    /** getEmptySlot: the first empty main slot, or -1 */
    public int method_7376() {
        for (int i = 0; i < main.size(); i++) if (main.get(i).method_7960()) return i;
        return -1;
    }

    /** getOccupiedSlotWithRoomForStack: the main hand, the offhand, then the main slots; -1 if none */
    public int method_7390(class_1799 stack) {
        if (fits(method_5438(selectedSlot), stack)) return selectedSlot;
        if (fits(method_5438(40), stack)) return 40;
        for (int i = 0; i < main.size(); i++) if (fits(main.get(i), stack)) return i;
        return -1;
    }

    private boolean fits(class_1799 have, class_1799 stack) {
        return !have.method_7960() && class_1799.method_31577(have, stack) && have.method_7947() < Math.min(have.method_7914(), method_5444());
    }

    /** insertStack: fills stacks of the same item, then empty slots; what fits leaves the given stack */
    public boolean method_7394(class_1799 stack) {
        if (stack.method_7960()) return false;
        int before = stack.method_7947();
        int slot;
        while (!stack.method_7960() && (slot = method_7390(stack)) >= 0) {
            class_1799 have = method_5438(slot);
            int move = Math.min(stack.method_7947(), Math.min(have.method_7914(), method_5444()) - have.method_7947());
            have.method_7933(move);
            stack.method_7934(move);
        }
        while (!stack.method_7960() && (slot = method_7376()) >= 0) {
            main.set(slot, stack.method_7971(Math.min(stack.method_7947(), stack.method_7914())));
        }
        // In creative mode the game's insertStack also empties whatever did not fit and reports
        // success; here the creative state is not checked and the rest stays in the stack.
        return stack.method_7947() < before;
    }

    /** offerOrDrop: what does not fit falls at the player's feet */
    public void method_7398(class_1799 stack) {
        method_7394(stack);
        if (!stack.method_7960()) field_7546.method_7328(stack.method_7972(), false);
        stack.method_7939(0);
    }

    /** getDisplayName */
    public class_2561 method_5476() { return class_2561.method_43471("container.inventory"); }
}
