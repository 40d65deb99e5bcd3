package net.minecraft;

import java.util.Optional;

/** RegistryEntry: a value as held by a registry; references carry the value's key. */
public interface class_6880<T> {
    /** value */
    T comp_349();

    /** getKey */
    Optional<class_5321<T>> method_40230();

    /** getIdAsString */
    default String method_55840() {
        return method_40230().map(k -> k.method_29177().toString()).orElse("[unregistered]");
    }

    /** Reference: the registry's one entry for a key; equal only to itself. */
    final class class_6883<T> implements class_6880<T> {
        private final class_5321<T> key;
        private final T value;

        class_6883(class_5321<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public T comp_349() { return value; }

        @Override
        public Optional<class_5321<T>> method_40230() { return Optional.of(key); }

        /** registryKey */
        public class_5321<T> method_40237() { return key; }

        @Override
        public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
