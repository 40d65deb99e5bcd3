package net.minecraft;

public record class_7591() {
}
