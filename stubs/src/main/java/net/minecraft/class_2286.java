package net.minecraft;

/** ComparatorBlock */
public class class_2286 extends class_2312 {
    /**
     * No comparator modes or output strength, unlike the game.
     */
    class_2286(float hardness, class_2769<?>... properties) {
        super(hardness, properties);
    }
}
