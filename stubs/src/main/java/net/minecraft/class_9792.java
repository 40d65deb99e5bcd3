package net.minecraft;

/** JukeboxPlayableComponent: the song (by key) a disc plays in a jukebox. */
public final class class_9792 {
    final class_5321<class_9793> song;

    class_9792(class_5321<class_9793> song) { this.song = song; }
}
