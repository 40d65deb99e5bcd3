package net.minecraft;

/** BellBlock */
public class class_3709 extends class_2248 {
    /**
     * Adds no bell behaviour; the game's bell rings when used or powered.
     */
    class_3709(float hardness, class_2769<?>... properties) {
        super(hardness, properties);
    }
}
