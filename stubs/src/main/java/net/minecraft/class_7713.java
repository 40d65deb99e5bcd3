package net.minecraft;

public class class_7713 extends class_2248 {
}
