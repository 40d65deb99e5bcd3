package net.minecraft;

/** WallHangingSignBlock */
public class class_7715 extends class_2248 {
    class_7715(float hardness, class_2769<?>... properties) {
        super(hardness, properties);
    }
}
