/*
 * Empty here, unlike Minecraft's WallSkullBlock, which takes block settings and has its own
 * behaviour.
 */
package net.minecraft;

/** WallSkullBlock */
public class class_2549 extends class_2248 {
    class_2549(float hardness, class_2769<?>... properties) {
        super(hardness, properties);
    }
}
