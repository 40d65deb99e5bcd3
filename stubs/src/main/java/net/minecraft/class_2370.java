package net.minecraft;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

/**
 * SimpleRegistry: ids and values in registration order. The class holding the registry's constants
 * is loaded on the first lookup (the game's bootstrap), so a lookup sees every constant.
 */
public class class_2370<T> implements class_2378<T> {
    private final class_5321<? extends class_2378<T>> key;
    private final Map<class_2960, class_6880.class_6883<T>> byId = new LinkedHashMap<>();
    private final Map<T, class_6880.class_6883<T>> byValue = new IdentityHashMap<>();
    private Runnable bootstrap;

    class_2370(class_5321<? extends class_2378<T>> key, Runnable bootstrap) {
        this.key = key;
        this.bootstrap = bootstrap;
    }

    /** Loads the constants' classes once; a lookup during that loading sees what is registered so far. */
    final void boot() {
        Runnable r = bootstrap;
        if (r != null) {
            bootstrap = null;
            r.run();
        }
    }

    class_6880.class_6883<T> add(class_2960 id, T value) {
        // Only a duplicate id throws here. The game also rejects a duplicate value and any add
        // after the registry is frozen, while here a value registered twice keeps its last entry
        // in byValue.
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate id " + id + " in " + key.method_29177());
        class_6880.class_6883<T> ref = new class_6880.class_6883<>(class_5321.method_29179(key, id), value);
        byId.put(id, ref);
        byValue.put(value, ref);
        return ref;
    }

    @Override
    public class_2960 method_10221(T value) {
        boot();
        class_6880.class_6883<T> ref = byValue.get(value);
        return ref == null ? null : ref.method_40237().method_29177();
    }

    @Override
    public Set<class_2960> method_10235() {
        boot();
        return Collections.unmodifiableSet(byId.keySet());
    }

    @Override
    public boolean method_10250(class_2960 id) {
        boot();
        return byId.containsKey(id);
    }

    @Override
    public T method_63535(class_2960 id) {
        boot();
        class_6880.class_6883<T> ref = byId.get(id);
        return ref == null ? null : ref.comp_349();
    }

    @Override
    public Optional<class_6880.class_6883<T>> method_46746(class_5321<T> key) {
        boot();
        return Optional.ofNullable(byId.get(key.method_29177())).filter(r -> r.method_40237() == key);
    }

    @Override
    public Stream<class_6880.class_6883<T>> method_42017() {
        boot();
        return byId.values().stream();
    }

    @Override
    public Iterator<T> iterator() {
        boot();
        return byId.values().stream().map(class_6880.class_6883::comp_349).iterator();
    }
}
