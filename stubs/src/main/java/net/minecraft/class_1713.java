package net.minecraft;

/** SlotActionType: what a click on a slot of a screen handler does. */
public enum class_1713 {
    /** PICKUP: left click takes or puts the whole stack, right click half or one */
    field_7790,
    /** QUICK_MOVE: shift-click to the other part of the screen */
    field_7794,
    /** SWAP: with a hotbar slot (button 0-8) or the offhand (button 40) */
    field_7791,
    /** CLONE: middle click in creative, a full stack on the cursor */
    field_7796,
    /** THROW: drop one (button 0) or the stack (button 1) */
    field_7795,
    /** PICKUP_ALL: double click gathers the same item onto the cursor */
    field_7793
}
