package net.minecraft;

/** FeatureRenderer: an extra layer a living-entity renderer draws over its model (armor, cape, ...). */
public abstract class class_3887<S extends class_10017, M extends class_583<? super S>> {
    private final class_3883<S, M> context;

    public class_3887(class_3883<S, M> context) {
        this.context = context;
    }

    /** getContextModel */
    public M method_17165() { return context.method_4038(); }

    /** render: submits the layer for the state, with the model already posed */
    public abstract void method_4199(class_4587 matrices, class_11659 queue, int light, S state, float limbAngle,
            float limbDistance);
}
