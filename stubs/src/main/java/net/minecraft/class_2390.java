package net.minecraft;

public class class_2390 implements class_2394 {
}
