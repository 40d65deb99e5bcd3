/*
 * Empty here, unlike Minecraft's WallRedstoneTorchBlock, which takes block settings and has its
 * own behaviour.
 */
package net.minecraft;

/** WallRedstoneTorchBlock */
public class class_2458 extends class_2248 {
    class_2458(float hardness, class_2769<?>... properties) {
        super(hardness, properties);
    }
}
