package net.minecraft;

public record class_9296() {
}
