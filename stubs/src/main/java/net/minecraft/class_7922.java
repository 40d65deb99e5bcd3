package net.minecraft;

/** DefaultedRegistry: a registry that answers unknown ids with its default value. */
public interface class_7922<T> extends class_2378<T> {
}
