/*
 * Empty here, unlike Minecraft's RepeaterBlock, which takes block settings and has the repeater's
 * own behaviour.
 */
package net.minecraft;

/** RepeaterBlock */
public class class_2462 extends class_2312 {
    class_2462(float hardness, class_2769<?>... properties) {
        super(hardness, properties);
    }
}
