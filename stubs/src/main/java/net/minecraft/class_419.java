package net.minecraft;

public class class_419 extends class_437 {
}
