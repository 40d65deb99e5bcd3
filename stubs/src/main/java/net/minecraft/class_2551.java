/*
 * Empty here, unlike Minecraft's WallSignBlock, which takes block settings and has its own
 * behaviour.
 */
package net.minecraft;

/** WallSignBlock */
public class class_2551 extends class_2248 {
    class_2551(float hardness, class_2769<?>... properties) {
        super(hardness, properties);
    }
}
