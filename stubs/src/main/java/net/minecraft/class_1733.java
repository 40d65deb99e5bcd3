package net.minecraft;

public class class_1733 extends class_1703 {
}
