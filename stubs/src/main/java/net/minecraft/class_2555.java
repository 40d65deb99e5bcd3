package net.minecraft;

public class class_2555 extends class_2248 {
}
