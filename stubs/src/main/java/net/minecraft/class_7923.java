package net.minecraft;

/** Registries: the game's static registries; each loads the class of its constants on first lookup. */
public final class class_7923 {
    private class_7923() {}

    /** SOUND_EVENT (filled by class_3417 SoundEvents) */
    public static final class_2378<class_3414> field_41172 = new class_2370<>(key("sound_event"), () -> load(class_3417.class));
    /** STATUS_EFFECT */
    public static final class_2378<class_1291> field_41174 = new class_2370<>(key("mob_effect"), () -> load(class_1294.class));
    /** BLOCK */
    public static final class_7922<class_2248> field_41175 = new class_2348<>("air", key("block"), () -> load(class_2246.class));
    /** ENTITY_TYPE */
    public static final class_7922<class_1299<?>> field_41177 = new class_2348<>("pig", key("entity_type"), () -> load(class_1299.class));
    /** ITEM */
    public static final class_7922<class_1792> field_41178 = new class_2348<>("air", key("item"), () -> load(class_1802.class));

    private static <T> class_5321<class_2378<T>> key(String id) {
        return class_5321.method_29180(class_2960.method_60655("minecraft", id));
    }

    /**
     * Initialising the constants class runs its static registrations on first lookup; the game
     * fills these registries at bootstrap instead.
     */
    private static void load(Class<?> constants) {
        try {
            Class.forName(constants.getName(), true, constants.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
