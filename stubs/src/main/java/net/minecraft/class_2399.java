package net.minecraft;

public class class_2399 extends class_2248 {
}
