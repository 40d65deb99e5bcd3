package net.minecraft;

public class class_2323 extends class_2248 {
}
