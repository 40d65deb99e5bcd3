package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * TagKey: a named group of registry values. The stand-in keeps each tag's members (ids) beside the key,
 * filled by BlockTags, ItemTags and FluidTags.
 */
public record class_6862<T>(class_5321<? extends class_2378<T>> comp_326, class_2960 comp_327) {
    /**
     * The game's TagKey holds no members, since a registry's tag bindings say which values a tag
     * has; here a static map keyed by the record, equal by registry and id, holds them.
     */
    private static final Map<class_6862<?>, Set<class_2960>> MEMBERS = new HashMap<>();

    /** of(registryKey, id) */
    public static <T> class_6862<T> method_40092(class_5321<? extends class_2378<T>> registry, class_2960 id) {
        return new class_6862<>(registry, id);
    }

    /** A tag of the named registry with the given member paths (namespace minecraft). */
    static <T> class_6862<T> standinOf(String registry, String id, String... members) {
        class_6862<T> tag = method_40092(class_5321.method_29180(class_2960.method_60655("minecraft", registry)),
                class_2960.method_60655("minecraft", id));
        Set<class_2960> set = new java.util.HashSet<>();
        for (String m : members) set.add(class_2960.method_60655("minecraft", m));
        MEMBERS.put(tag, set);
        return tag;
    }

    /** Whether the value with this id is in the tag. */
    boolean contains(class_2960 id) {
        Set<class_2960> set = MEMBERS.get(this);
        return set != null && id != null && set.contains(id);
    }
}
