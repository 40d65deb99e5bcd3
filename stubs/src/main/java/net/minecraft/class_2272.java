package net.minecraft;

/** CakeBlock */
public class class_2272 extends class_2248 {
    /**
     * No eating bites on use, unlike the game's cake.
     */
    class_2272(float hardness, class_2769<?>... properties) {
        super(hardness, properties);
    }
}
