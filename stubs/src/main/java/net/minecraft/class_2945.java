package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** DataTracker: an entity's synced values by their tracked-data key. */
public class class_2945 {
    private final Map<class_2940<?>, Object> values = new HashMap<>();

    /** get: the value, or an exception for a key this entity does not track (as the game) */
    @SuppressWarnings("unchecked")
    public <T> T method_12789(class_2940<T> key) {
        if (!values.containsKey(key)) throw new IllegalArgumentException("Entity has no tracked data " + key.method_12713());
        return (T) values.get(key);
    }

    /** set */
    public <T> void method_12778(class_2940<T> key, T value) {
        // Any key is accepted here; the game's set fails for a key the entity does not track.
        values.put(key, value);
    }
}
