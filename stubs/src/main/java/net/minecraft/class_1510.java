/*
 * Unlike the game's, this dragon neither flies nor attacks.
 */
package net.minecraft;

/** EnderDragonEntity: the dragon boss. */
public class class_1510 extends class_1308 implements class_1569 {
    public class_1510(class_1299<? extends class_1510> type, class_1937 world) {
        super(type, world);
        standinSize(16.0F, 8.0F);
    }
}
