/*
 * Empty here, unlike Minecraft's LadderBlock, which takes block settings and has the ladder's own
 * behaviour.
 */
package net.minecraft;

/** LadderBlock */
public class class_2399 extends class_2248 {
    class_2399(float hardness, class_2769<?>... properties) {
        super(hardness, properties);
    }
}
