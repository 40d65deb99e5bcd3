package net.minecraft;

public class class_2462 extends class_2312 {
}
