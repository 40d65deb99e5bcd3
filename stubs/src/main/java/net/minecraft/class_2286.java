package net.minecraft;

public class class_2286 extends class_2312 {
}
