package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** LivingEntityRenderer: poses its model from the state, then runs its feature renderers. */
public abstract class class_922<T extends class_1309, S extends class_10034, M extends class_583<? super S>>
        extends class_897<T, S> implements class_3883<S, M> {
    /** model */
    protected final M field_4737;
    /** features */
    protected final List<class_3887<S, M>> field_4738 = new ArrayList<>();

    protected class_922(class_5617.class_5618 context, M model) {
        field_4737 = model;
    }

    /** getModel */
    @Override
    public M method_4038() { return field_4737; }

    /** addFeature */
    public final boolean method_4046(class_3887<S, M> feature) { return field_4738.add(feature); }

    /** the feature renderers, in the order they were added */
    public List<class_3887<S, M>> standinFeatures() { return List.copyOf(field_4738); }

    @Override
    public void method_62355(T entity, S state, float tickProgress) {
        super.method_62355(entity, state, tickProgress);
        state.field_53446 = entity.field_6283;
        state.field_53411 = entity.method_6128();
        state.field_53412 = entity.method_5681();
    }

    @Override
    public void method_3936(S state, class_4587 matrices, class_11659 queue, class_12075 camera) {
        matrices.method_22903();
        // The game's transforms also turn the model for death, sleeping and spin attacks, and it
        // submits the posed model for drawing; here the model is only posed.
        method_4212(state, matrices, state.field_53446, 1f);
        matrices.method_22905(-1f, -1f, 1f);
        matrices.method_46416(0f, -1.501f, 0f);
        field_4737.method_2819(state);
        for (class_3887<S, M> feature : field_4738) {
            feature.method_4199(matrices, queue, state.field_61820, state, 0f, 0f);
        }
        matrices.method_22909();
        super.method_3936(state, matrices, queue, camera);
    }

    /** setupTransforms: turns the model to the body yaw */
    protected void method_4212(S state, class_4587 matrices, float bodyYaw, float baseHeight) {
        matrices.method_22907(class_7833.field_40716.rotationDegrees(180f - bodyYaw));
    }
}
