/*
 * Empty here, unlike Minecraft's NoteBlock, which takes block settings and has the note block's
 * own behaviour.
 */
package net.minecraft;

/** NoteBlock */
public class class_2428 extends class_2248 {
    class_2428(float hardness, class_2769<?>... properties) {
        super(hardness, properties);
    }
}
