package net.minecraft;

/** ShapeContext: who asks for a block's shape; here only the entity is kept. */
public interface class_3726 {
    /** the entity, or null when none */
    class_1297 standinEntity();

    /** of */
    static class_3726 method_16195(class_1297 entity) {
        // Keeps only the entity; the game's context also answers descending, held-item and
        // fluid-walking queries.
        return () -> entity;
    }
}
