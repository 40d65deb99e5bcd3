package net.minecraft;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * OrderedRenderCommandQueueImpl: runs each custom submission at once into a vertex consumer provider and draws its
 * layer; text and labels are not drawn in the 3D world of the stand-in.
 */
public class class_11661 implements class_11659 {
    private final class_4597.class_4598 consumers;

    public class_11661(class_4597.class_4598 consumers) {
        this.consumers = consumers;
    }

    /**
     * The game's queue records each text submission and draws it later in the frame, but here the
     * call is dropped.
     */
    @Override
    public void method_73478(class_4587 matrices, float x, float y, class_5481 text, boolean dropShadow,
            class_327.class_6415 layerType, int light, int color, int backgroundColor, int outlineColor) {
    }

    @Override
    public void method_73482(class_4587 matrices, class_243 pos, int yOffset, class_2561 label, boolean notSneaking,
            int light, double squaredDistanceToCamera, class_12075 camera) {
    }

    @Override
    public void method_73483(class_4587 matrices, class_1921 layer, class_11659.class_11660 custom) {
        // a copy of the pose, as the queue keeps it while the submitter goes on changing its stack
        class_4587 copy = new class_4587();
        copy.method_23760().method_23761().set(new Matrix4f(matrices.method_23760().method_23761()));
        copy.method_23760().method_23762().set(new Matrix3f(matrices.method_23760().method_23762()));
        custom.render(copy.method_23760(), consumers.method_73477(layer));
        // Each submission is drawn on its own. The game's queue instead collects submissions and
        // draws them together later in the frame.
        consumers.method_22994(layer);
    }
}
