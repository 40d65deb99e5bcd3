package net.minecraft;

/** RegistryKeys: keys of the registries 002 looks up by key. */
public final class class_7924 {
    private class_7924() {}

    /** WORLD */
    public static final class_5321<class_2378<class_1937>> field_41223 = key("dimension");
    /** ENCHANTMENT */
    public static final class_5321<class_2378<class_1887>> field_41265 = key("enchantment");
    /** JUKEBOX_SONG */
    public static final class_5321<class_2378<class_9793>> field_52176 = key("jukebox_song");

    private static <T> class_5321<class_2378<T>> key(String id) {
        return class_5321.method_29180(class_2960.method_60655("minecraft", id));
    }
}
