package net.minecraft;

import java.util.Optional;
import java.util.stream.Stream;

/** RegistryWrapper: a registry's entries as a stream; lookups of several registries. */
public interface class_7225<T> extends class_7871<T> {
    /** streamEntries */
    Stream<class_6880.class_6883<T>> method_42017();

    /** Impl: the wrapper of one registry. */
    interface class_7226<T> extends class_7225<T> {
    }

    /** WrapperLookup: the wrappers of several registries by registry key. */
    interface class_7874 {
        /** getOptional */
        <T> Optional<class_7226<T>> method_46759(class_5321<? extends class_2378<? extends T>> registryKey);

        /** getOrThrow */
        default <T> class_7226<T> method_46762(class_5321<? extends class_2378<? extends T>> registryKey) {
            return this.<T>method_46759(registryKey).orElseThrow(() -> new IllegalStateException("Registry " + registryKey.method_29177() + " not found"));
        }
    }
}
