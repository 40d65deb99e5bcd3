package net.minecraft;

/** OrderedRenderCommandQueue: takes what entity and feature renderers submit for drawing. */
public interface class_11659 {
    /** submitText */
    void method_73478(class_4587 matrices, float x, float y, class_5481 text, boolean dropShadow,
            class_327.class_6415 layerType, int light, int color, int backgroundColor, int outlineColor);

    /** submitLabel: an entity's name label */
    void method_73482(class_4587 matrices, class_243 pos, int yOffset, class_2561 label, boolean notSneaking, int light,
            double squaredDistanceToCamera, class_12075 camera);

    /** submitCustom: geometry that the custom renderer writes into the layer's consumer */
    void method_73483(class_4587 matrices, class_1921 layer, class_11659.class_11660 custom);

    /** OrderedRenderCommandQueue.Custom: writes vertices for a pose. */
    @FunctionalInterface
    interface class_11660 {
        void render(class_4587.class_4665 matrices, class_4588 consumer);
    }
}
