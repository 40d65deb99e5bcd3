package net.minecraft;

public record class_8685() {
}
