package net.minecraft;

public class class_525 extends class_437 {
}
