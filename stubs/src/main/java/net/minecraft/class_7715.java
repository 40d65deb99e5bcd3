package net.minecraft;

public class class_7715 extends class_2248 {
}
