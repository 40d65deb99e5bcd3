package net.minecraft;

import java.util.Optional;

/** SoundEvent: a sound by id, with an optional fixed hearing range. */
public record class_3414(class_2960 comp_3319, Optional<Float> comp_3320) {
    /** of(id): a sound whose range follows its volume */
    public static class_3414 method_47908(class_2960 id) { return new class_3414(id, Optional.empty()); }
}
