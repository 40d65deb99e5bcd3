package net.minecraft;

/** Object contents of a text showing a player's head. */
public record class_11885(class_9296 profile, boolean hat) {
}
