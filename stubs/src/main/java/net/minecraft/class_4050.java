package net.minecraft;

public enum class_4050 {
    ;
}
