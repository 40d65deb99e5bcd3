package net.minecraft;

/** SoundInstanceListener: told about every sound that starts playing. */
public interface class_1145 {
    /** onSoundPlayed */
    void method_4884(class_1113 sound, class_1146 soundSet, float range);
}
