package net.minecraft;

import java.util.function.Supplier;

/** NativeImageBackedTexture: a texture drawn from a picture in memory. */
public class class_1043 extends class_1044 {
    private final Supplier<String> label;
    private class_1011 image;

    public class_1043(Supplier<String> label, class_1011 image) {
        this.label = label;
        this.image = image;
    }

    public class_1043(Supplier<String> label, int width, int height, boolean zero) {
        this(label, new class_1011(width, height, zero));
    }

    /** upload: the picture's changes become visible (the draw context reads the picture directly) */
    public void method_4524() { }

    /** getImage */
    public class_1011 method_4525() { return image; }

    @Override
    public String toString() { return label.get(); }
}
