package net.minecraft;

/** DoorBlock */
public class class_2323 extends class_2248 {
    /**
     * No opening or two-half logic of the game's doors.
     */
    class_2323(float hardness, class_2769<?>... properties) {
        super(hardness, properties);
    }
}
