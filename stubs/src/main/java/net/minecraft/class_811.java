package net.minecraft;

public class class_811 {
}
