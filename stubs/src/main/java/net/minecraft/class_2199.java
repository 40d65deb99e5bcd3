package net.minecraft;

/** AnvilBlock */
public class class_2199 extends class_2346 {
    /**
     * The game's constructor takes block settings instead.
     */
    class_2199(float hardness, class_2769<?>... properties) {
        super(hardness, properties);
    }
}
