package net.minecraft;

/** TooltipType: whether an item tooltip is the advanced (F3+H) kind and shown in creative. */
public interface class_1836 {
    /** BASIC */
    class_1836 field_41070 = new class_1836.class_1837(false, false);
    /** ADVANCED */
    class_1836 field_41071 = new class_1836.class_1837(true, false);

    /** isAdvanced */
    boolean method_8035();

    /** isCreative */
    boolean method_47370();

    /** Default */
    record class_1837(boolean advanced, boolean creative) implements class_1836 {
        @Override public boolean method_8035() { return advanced; }
        @Override public boolean method_47370() { return creative; }
    }
}
