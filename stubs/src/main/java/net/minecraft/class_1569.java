package net.minecraft;

/** Monster: marks hostile mobs. */
public interface class_1569 {
}
