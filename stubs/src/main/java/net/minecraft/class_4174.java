package net.minecraft;

public record class_4174() {
}
