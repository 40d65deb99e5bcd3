package net.minecraft;

public class class_526 extends class_437 {
}
