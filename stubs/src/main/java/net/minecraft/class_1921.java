package net.minecraft;

/** RenderLayer: names how geometry is drawn (shader, texture, blending); the stand-in keeps only the name. */
public class class_1921 {
    private final String name;

    public class_1921(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return name; }
}
