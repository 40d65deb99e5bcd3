package net.minecraft;

public class class_9288 {
    public java.util.stream.Stream method_57489() { return null; }
}
