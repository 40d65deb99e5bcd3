package net.minecraft;

/** EntityModel: the parts of an entity model under its root, posed from a render state. */
public abstract class class_583<S extends class_10017> {
    private final class_630 root;

    protected class_583(class_630 root) {
        this.root = root;
    }

    /** getRootPart */
    public class_630 method_63512() { return root; }

    /** setAngles: poses the model for the state (the stand-in's models keep their built pose) */
    public void method_2819(S state) {
        root.resetAll();
    }
}
