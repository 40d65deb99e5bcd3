package net.minecraft;

public class class_410 extends class_437 {
}
