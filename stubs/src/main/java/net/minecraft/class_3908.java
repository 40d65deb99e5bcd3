package net.minecraft;

/** NamedScreenHandlerFactory: something that opens a titled screen handler (a container block entity). */
public interface class_3908 {
    /** getDisplayName */
    class_2561 method_5476();

    /** createMenu */
    class_1703 method_17357(int syncId, class_1661 playerInventory, class_1657 player);
}
