package net.minecraft;

public interface class_11659 {
}
