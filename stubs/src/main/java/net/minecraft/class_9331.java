package net.minecraft;

/** ComponentType: the key of one kind of data a stack (or an enchantment) carries, with its value type. */
public interface class_9331<T> {
}
