package net.minecraft;

/** MessageIndicator: the coloured mark beside a chat line (e.g. "not secure"); the stand-in marks none. */
public record class_7591() {
}
