package net.minecraft;

public class class_1528 extends class_1308 implements class_1569 {
}
