package net.minecraft;

/** ItemDisplayContext: where an item is shown (hand, head, ground, ...). */
public enum class_811 {
}
