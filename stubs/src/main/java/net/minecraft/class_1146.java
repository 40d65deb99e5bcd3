package net.minecraft;

/** WeightedSoundSet: the sound files behind a sound id. */
public class class_1146 {
    private final class_2960 id;

    public class_1146(class_2960 id) {
        this.id = id;
    }

    @Override
    public String toString() { return id.toString(); }
}
