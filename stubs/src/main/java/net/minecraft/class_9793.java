package net.minecraft;

/** JukeboxSong: a disc's song with its length in seconds and its comparator output. */
public record class_9793(class_2561 comp_2836, float comp_2837, int comp_2838) {
}
