package net.minecraft;

public class class_2272 extends class_2248 {
}
