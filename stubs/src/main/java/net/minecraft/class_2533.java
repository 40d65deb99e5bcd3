/*
 * Empty here, unlike Minecraft's TrapdoorBlock, which takes block settings and has the trapdoor's
 * own behaviour.
 */
package net.minecraft;

/** TrapdoorBlock */
public class class_2533 extends class_2248 {
    class_2533(float hardness, class_2769<?>... properties) {
        super(hardness, properties);
    }
}
