package net.minecraft;

public enum class_2470 {
    ;
}
