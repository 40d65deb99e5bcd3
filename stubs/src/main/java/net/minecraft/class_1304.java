package net.minecraft;

public enum class_1304 {
    ;
}
