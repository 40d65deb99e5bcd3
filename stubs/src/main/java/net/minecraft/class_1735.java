/*
 * Unlike Minecraft's Slot, onTakeItem here has an empty body, so taking an item out does not mark
 * the inventory dirty.
 */
package net.minecraft;

/** Slot: one place of an inventory as a screen shows it, with its position in the screen. */
public class class_1735 {
    /** inventory */
    public final class_1263 field_7871;
    /** id: the index in the handler's slot list */
    public int field_7874;
    /** x */
    public final int field_7873;
    /** y */
    public final int field_7872;
    private final int index;

    public class_1735(class_1263 inventory, int index, int x, int y) {
        this.field_7871 = inventory;
        this.index = index;
        this.field_7873 = x;
        this.field_7872 = y;
    }

    /** getIndex: the index in its inventory */
    public int method_34266() { return index; }
    /** getStack */
    public class_1799 method_7677() { return field_7871.method_5438(index); }
    /** hasStack */
    public boolean method_7681() { return !method_7677().method_7960(); }
    /** setStack */
    public void method_48931(class_1799 stack) { field_7871.method_5447(index, stack); }
    /** canInsert */
    public boolean method_7680(class_1799 stack) { return field_7871.method_5437(index, stack); }
    /** canTakeItems */
    public boolean method_7674(class_1657 player) { return true; }
    /** getMaxItemCount */
    public int method_7675() { return field_7871.method_5444(); }
    /** getMaxItemCount(stack) */
    public int method_7676(class_1799 stack) { return Math.min(method_7675(), stack.method_7914()); }
    /** takeStack: splits up to amount off the slot */
    public class_1799 method_7671(int amount) { return field_7871.method_5434(index, amount); }
    /** onTakeItem: called when the player takes the stack out */
    public void method_7667(class_1657 player, class_1799 stack) { }
    /** markDirty */
    public void method_7668() { field_7871.method_5431(); }
}
