package net.minecraft;

public record class_9285() {
    public void method_57482(class_1304 p0, java.util.function.BiConsumer p1) { }
}
