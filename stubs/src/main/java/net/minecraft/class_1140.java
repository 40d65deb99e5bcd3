package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

/** SoundSystem: the sound engine's volume per category; nothing is heard in the stand-in. */
public class class_1140 {
    private final Map<class_3419, Float> volumes = new EnumMap<>(class_3419.class);

    /** getAdjustedVolume: the sound's volume times its category volume, within 0..1 */
    public float method_4853(class_1113 sound) {
        return Math.max(0f, Math.min(1f, sound.method_4781() * volumes.getOrDefault(sound.method_4774(), 1f)));
    }

    /** updateCategoryVolume */
    void setVolume(class_3419 category, float volume) {
        volumes.put(category, volume);
    }
}
