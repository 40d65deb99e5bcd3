package net.minecraft;

/** ComparatorBlockEntity: the comparator's output signal; the stand-in runs no redstone, so it stays 0. */
public class class_2599 extends class_2586 {
    public class_2599(class_2338 pos, class_2680 state) {
        super(pos, state);
    }

    /** getOutputSignal */
    public int method_11071() { return 0; }
}
