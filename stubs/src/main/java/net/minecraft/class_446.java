package net.minecraft;

public class class_446 extends class_437 {
}
