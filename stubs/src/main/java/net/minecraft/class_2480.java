/*
 * Empty here, unlike Minecraft's ShulkerBoxBlock, which takes block settings and has its own
 * behaviour.
 */
package net.minecraft;

/** ShulkerBoxBlock */
public class class_2480 extends class_2248 {
    class_2480(float hardness, class_2769<?>... properties) {
        super(hardness, properties);
    }
}
