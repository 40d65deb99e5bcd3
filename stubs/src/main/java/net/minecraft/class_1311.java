package net.minecraft;

public enum class_1311 {
    ;
}
