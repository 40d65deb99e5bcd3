package net.minecraft;

/** ItemEntityRenderer: renders dropped items (nothing is drawn). */
public class class_916 extends class_897<class_1542, class_10039> {
    @Override
    public class_10039 method_55269() { return new class_10039(); }

    @Override
    public void method_62355(class_1542 entity, class_10039 state, float tickProgress) {
        method_62470(entity, state, tickProgress);
    }

    /** updateRenderState of a dropped item */
    public void method_62470(class_1542 entity, class_10039 state, float tickProgress) {
        super.method_62355(entity, state, tickProgress);
    }

    @Override
    public void method_3936(class_10039 state, class_4587 matrices, class_11659 queue, class_12075 camera) {
        method_3996(state, matrices, queue, camera);
    }

    /** render of a dropped item (the stack itself is not drawn) */
    public void method_3996(class_10039 state, class_4587 matrices, class_11659 queue, class_12075 camera) {
        super.method_3936(state, matrices, queue, camera);
    }
}
