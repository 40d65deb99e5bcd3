package net.minecraft;

public record class_10192() {
}
