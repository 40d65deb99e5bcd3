package net.minecraft;

public class class_4604 {
}
