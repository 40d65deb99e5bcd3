package net.minecraft;

public record class_3414() {
}
