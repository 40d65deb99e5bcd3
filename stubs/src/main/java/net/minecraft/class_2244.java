package net.minecraft;

/** BedBlock */
public class class_2244 extends class_2248 {
    /**
     * The game's bed constructor also takes a dye colour.
     */
    class_2244(float hardness, class_2769<?>... properties) {
        super(hardness, properties);
    }

    /** PART */
    public static final class_2754<class_2742> field_9967 = class_2741.field_12483;
}
