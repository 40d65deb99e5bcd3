package net.minecraft;

/** ButtonBlock */
public class class_2269 extends class_2248 {
    /**
     * Only base block facts; none of the game's press-and-release behaviour.
     */
    class_2269(float hardness, class_2769<?>... properties) {
        super(hardness, properties);
    }
}
