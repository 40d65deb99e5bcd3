package net.minecraft;

/** EntityRenderer: fills a render state from an entity and submits it for drawing. */
public abstract class class_897<T extends class_1297, S extends class_10017> {
    /** createRenderState */
    public abstract S method_55269();

    /** updateRenderState (the dispatcher has set the squared distance to the camera) */
    public void method_62355(T entity, S state, float tickProgress) {
        // The game interpolates the position between the last and current tick by tickProgress;
        // this stub takes the current position.
        state.field_53325 = entity.method_23317();
        state.field_53326 = entity.method_23318();
        state.field_53327 = entity.method_23321();
        state.field_53328 = entity.field_6012 + tickProgress;
        state.field_53333 = entity.method_5767();
        state.field_53334 = entity.method_5715();
        state.field_53337 = method_3921(entity, state.field_53332) ? entity.method_5476() : null;
        state.field_53338 = new class_243(0, entity.method_17682() + 0.5, 0);
    }

    /** hasLabel: only players get a name label in the stand-in */
    protected boolean method_3921(T entity, double squaredDistanceToCamera) { return false; }

    /** render: submits the entity (the matrices sit at its position) */
    public void method_3936(S state, class_4587 matrices, class_11659 queue, class_12075 camera) {
        if (state.field_53337 != null) method_3926(state, matrices, queue, camera);
    }

    /** renderLabelIfPresent */
    protected void method_3926(S state, class_4587 matrices, class_11659 queue, class_12075 camera) {
        queue.method_73482(matrices, state.field_53338, 0, state.field_53337, !state.field_53334, state.field_61820,
                state.field_53332, camera);
    }
}
