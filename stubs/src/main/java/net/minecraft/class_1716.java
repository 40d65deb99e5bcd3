package net.minecraft;

public class class_1716 extends class_1703 {
}
