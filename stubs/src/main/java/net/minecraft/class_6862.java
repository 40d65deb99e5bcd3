package net.minecraft;

public record class_6862<T>() {
}
