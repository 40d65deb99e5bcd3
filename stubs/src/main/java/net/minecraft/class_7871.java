package net.minecraft;

import java.util.Optional;

/** RegistryEntryLookup: finds the registry entry of a key. */
public interface class_7871<T> {
    /** getOptional */
    Optional<class_6880.class_6883<T>> method_46746(class_5321<T> key);
}
