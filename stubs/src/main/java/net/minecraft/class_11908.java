package net.minecraft;

public record class_11908() {
}
