package net.minecraft;

/** BlockEntity: extra data of a block at a position (container contents, sign text, comparator output). */
public class class_2586 {
    private final class_2338 pos;

    public class_2586(class_2338 pos, class_2680 state) {
        this.pos = pos;
    }

    /** getPos */
    public class_2338 method_11016() { return pos; }

    /**
     * The block entity the stand-in world gives a newly set block, by the block's id: containers (chests, barrels,
     * shulker boxes, hoppers, dispensers, droppers), signs and comparators; null for other blocks.
     */
    static class_2586 standinCreate(class_2338 pos, class_2680 state) {
        class_2960 id = class_7923.field_41175.method_10221(state.method_26204());
        String path = id == null ? "" : id.method_12832();
        class_2624.Kind kind = class_2624.Kind.of(path);
        if (kind != null) return new class_2624(pos, state, kind);
        if (path.equals("comparator")) return new class_2599(pos, state);
        if (path.endsWith("_sign")) return new class_2625(pos, state);
        return null;
    }
}
