package net.minecraft;

/** EntityAttributes: the attributes 002 reads and the hits go by, as registry entries. */
public final class class_5134 {
    private class_5134() {}

    private static final class_2370<class_1320> REGISTRY = new class_2370<>(
            class_5321.method_29180(class_2960.method_60655("minecraft", "attribute")), null);

    /** ARMOR */
    public static final class_6880<class_1320> field_23724 = register("armor", 0);
    /** ARMOR_TOUGHNESS */
    public static final class_6880<class_1320> field_23725 = register("armor_toughness", 0);
    /** ATTACK_DAMAGE */
    public static final class_6880<class_1320> field_23721 = register("attack_damage", 2);
    /** ATTACK_SPEED */
    public static final class_6880<class_1320> field_23723 = register("attack_speed", 4);

    /**
     * Attributes here have no lower or upper bound, where the game clamps each, and only these
     * four exist.
     */
    private static class_6880<class_1320> register(String id, double fallback) {
        return class_2378.method_47985(REGISTRY, class_2960.method_60655("minecraft", id),
                new class_1320("attribute.name." + id, fallback));
    }
}
