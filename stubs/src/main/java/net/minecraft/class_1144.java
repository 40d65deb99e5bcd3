package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * SoundManager: plays and stops sound instances. Nothing is heard; it keeps every sound it was asked to play and
 * the ones still playing: tickable sounds until they are done, repeating ones until stopped, others for one tick.
 */
public class class_1144 {
    private final class_1140 soundSystem = new class_1140();
    private final List<class_1113> played = new ArrayList<>();
    private final List<class_1113> playing = new ArrayList<>();
    private final List<class_1145> listeners = new ArrayList<>();

    /** play */
    public void method_4873(class_1113 sound) {
        if (playing.contains(sound)) return;
        // Sounds are kept even at zero adjusted volume; the game's skips playing those.
        played.add(sound);
        playing.add(sound);
        class_1146 set = new class_1146(sound.method_4775());
        for (class_1145 listener : List.copyOf(listeners)) {
            listener.method_4884(sound, set, Math.max(sound.method_4781(), 1f) * 16f);
        }
    }

    /** stop */
    public void method_4870(class_1113 sound) {
        playing.remove(sound);
    }

    /** registerListener */
    public void method_4878(class_1145 listener) {
        listeners.add(listener);
    }

    /** updateCategoryVolume (the sound options' volume of a category) */
    public void method_76570(class_3419 category, float volume) {
        soundSystem.setVolume(category, volume);
    }

    /** the volume a sound plays at: its own volume times its category volume */
    public float standinVolume(class_1113 sound) { return soundSystem.method_4853(sound); }

    /** every sound asked to play, in order */
    public List<class_1113> standinPlayed() { return Collections.unmodifiableList(played); }

    /** the sounds playing now */
    public List<class_1113> standinPlaying() { return Collections.unmodifiableList(playing); }

    /** one game tick: ticks tickable sounds and drops the finished ones */
    public void standinTick() {
        for (class_1113 sound : List.copyOf(playing)) {
            if (sound instanceof class_1117 tickable) {
                if (!tickable.method_4793()) tickable.method_16896();
                if (tickable.method_4793()) playing.remove(sound);
            } else if (!(sound instanceof class_1102 instance && instance.method_4786())) {
                playing.remove(sound);
            }
        }
    }
}
