package net.minecraft;

public class class_2312 extends class_2248 {
}
