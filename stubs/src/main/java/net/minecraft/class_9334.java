package net.minecraft;

public class class_9334 {
}
