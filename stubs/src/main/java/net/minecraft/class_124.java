package net.minecraft;

public enum class_124 {
    ;
}
