/*
 * Empty here, unlike Minecraft's LeverBlock, which takes block settings and has the lever's own
 * behaviour.
 */
package net.minecraft;

/** LeverBlock */
public class class_2401 extends class_2248 {
    class_2401(float hardness, class_2769<?>... properties) {
        super(hardness, properties);
    }
}
