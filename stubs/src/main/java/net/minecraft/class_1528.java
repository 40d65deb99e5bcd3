/*
 * Unlike the game's, this wither neither flies nor shoots.
 */
package net.minecraft;

/** WitherEntity: the wither boss. */
public class class_1528 extends class_1308 implements class_1569 {
    public class_1528(class_1299<? extends class_1528> type, class_1937 world) {
        super(type, world);
        standinSize(0.9F, 3.5F);
    }
}
