package net.minecraft;

public class class_3709 extends class_2248 {
}
