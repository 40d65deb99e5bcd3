package net.minecraft;

/** RaycastContext: a ray from start to end, which block shapes stop it and whether fluids do. */
public class class_3959 {
    private final class_243 start, end;
    private final class_3960 shapeType;
    private final class_242 fluid;
    private final class_3726 shapeContext;

    public class_3959(class_243 start, class_243 end, class_3960 shapeType, class_242 fluid, class_1297 entity) {
        this.start = start;
        this.end = end;
        this.shapeType = shapeType;
        this.fluid = fluid;
        this.shapeContext = class_3726.method_16195(entity);
    }

    /** getStart */
    public class_243 method_17750() { return start; }
    /** getEnd */
    public class_243 method_17747() { return end; }

    /** getBlockShape: the shape of the kind asked for (collision, or outline for the others) */
    public class_265 method_17748(class_2680 state, class_1937 world, class_2338 pos) {
        // VISUAL falls back to the outline shape here, while the game uses the camera-collision
        // shape for it. The shape context is not passed to the state either.
        class_265 s = shapeType == class_3960.field_17558 ? state.method_26220(world, pos) : state.method_26218(world, pos);
        return s != null ? s : state.method_26215() ? class_259.method_1073() : class_259.method_1077();
    }

    /** whether the fluid at a position stops the ray */
    public boolean standinStopsAt(class_3610 fluidState) {
        return fluid != class_242.field_1348 && fluidState != null && !fluidState.method_15769()
                && (fluid != class_242.field_1345 || fluidState.method_15771());
    }

    /** RaycastContext.FluidHandling */
    public enum class_242 {
        /** NONE */
        field_1348,
        /** SOURCE_ONLY */
        field_1345,
        /** ANY */
        field_1347
    }

    /** RaycastContext.ShapeType */
    public enum class_3960 {
        /** COLLIDER */
        field_17558,
        /** OUTLINE */
        field_17559,
        /** VISUAL */
        field_23142
    }
}
