package net.minecraft;

/** AbstractRedstoneGateBlock: repeaters and comparators. */
public abstract class class_2312 extends class_2248 {
    /**
     * No delay or powering logic of the game's gates.
     */
    class_2312(float hardness, class_2769<?>... properties) {
        super(hardness, properties);
    }
}
