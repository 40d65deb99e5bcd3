/*
 * Empty here, unlike Minecraft's WallBannerBlock, which takes block settings and has its own
 * behaviour.
 */
package net.minecraft;

/** WallBannerBlock */
public class class_2546 extends class_2248 {
    class_2546(float hardness, class_2769<?>... properties) {
        super(hardness, properties);
    }
}
