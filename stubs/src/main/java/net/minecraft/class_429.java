package net.minecraft;

public class class_429 extends class_437 {
}
