package net.minecraft;

/** GameVersion: comp_4025 is its name, such as "1.21.11". */
public record class_6489(String comp_4025) {
}
