package net.minecraft;

public class class_500 extends class_437 {
}
