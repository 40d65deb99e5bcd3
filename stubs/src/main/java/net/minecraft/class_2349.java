package net.minecraft;

/** FenceGateBlock */
public class class_2349 extends class_2248 {
    /**
     * No opening on use, unlike the game's fence gate.
     */
    class_2349(float hardness, class_2769<?>... properties) {
        super(hardness, properties);
    }
}
