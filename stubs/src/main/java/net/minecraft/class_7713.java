package net.minecraft;

/** HangingSignBlock */
public class class_7713 extends class_2248 {
    class_7713(float hardness, class_2769<?>... properties) {
        super(hardness, properties);
    }
}
