/*
 * Empty here, unlike Minecraft's WallTorchBlock, which takes block settings and has its own
 * behaviour.
 */
package net.minecraft;

/** WallTorchBlock */
public class class_2555 extends class_2248 {
    class_2555(float hardness, class_2769<?>... properties) {
        super(hardness, properties);
    }
}
