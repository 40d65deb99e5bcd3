package net.minecraft;

import java.util.Map;
import java.util.Optional;

/** DynamicRegistryManager: the registries a world's data packs define (enchantments, jukebox songs). */
public interface class_5455 extends class_7225.class_7874 {
    /** getOptional */
    <E> Optional<class_2378<E>> method_33310(class_5321<? extends class_2378<? extends E>> key);

    /** getOrThrow */
    default <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key) {
        return this.<E>method_33310(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    @Override
    default <T> Optional<class_7225.class_7226<T>> method_46759(class_5321<? extends class_2378<? extends T>> key) {
        return this.<T>method_33310(key).map(r -> r);
    }

    /** The stand-in game's registries: the vanilla enchantments and (no) jukebox songs. */
    static class_5455 standinInstance() { return Standin.INSTANCE; }

    /** The one stand-in instance. */
    final class Standin implements class_5455 {
        private static final Standin INSTANCE = new Standin();
        private final Map<class_5321<?>, class_2378<?>> registries;

        private Standin() {
            class_2370<class_1887> enchantments = new class_2370<>(class_7924.field_41265, null);
            class_1887.bootstrap(enchantments);
            // Only these two registries exist, so any other key gives an empty Optional and makes
            // method_30530 throw, unlike the game, which holds every registry its data packs
            // define.
            registries = Map.of(class_7924.field_41265, enchantments,
                    class_7924.field_52176, new class_2370<class_9793>(class_7924.field_52176, null));
        }

        @Override
        @SuppressWarnings("unchecked")
        public <E> Optional<class_2378<E>> method_33310(class_5321<? extends class_2378<? extends E>> key) {
            return Optional.ofNullable((class_2378<E>) registries.get(key));
        }
    }
}
