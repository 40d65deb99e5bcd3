package net.minecraft;

public class class_2458 extends class_2248 {
}
