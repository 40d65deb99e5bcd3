package net.minecraft;

public class class_2549 extends class_2248 {
}
