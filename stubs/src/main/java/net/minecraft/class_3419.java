package net.minecraft;

public enum class_3419 {
    ;
}
