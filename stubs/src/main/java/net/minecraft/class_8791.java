package net.minecraft;

public class class_8791 {
}
