package net.minecraft;

/** Input: the player's movement input; this plain one holds still (the keyboard one reads the keys). */
public class class_744 {
    /** playerInput */
    public class_10185 field_54155 = class_10185.field_54098;
    /** movementVector: x sideways (left positive), y forward */
    protected class_241 field_55868 = class_241.field_1340;

    /** tick: updates the input for this tick */
    public void method_3129() { }
}
