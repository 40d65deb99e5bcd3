package net.minecraft;

public class class_2499 implements class_2520 {
}
