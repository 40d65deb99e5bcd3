package net.minecraft;

public class class_745 extends class_742 {
}
