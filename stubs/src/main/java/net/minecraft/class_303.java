package net.minecraft;

/** ChatHudLine: a chat message as the chat keeps it; comp_892 = creationTick (HUD ticks), comp_893 = content. */
public record class_303(int comp_892, class_2561 comp_893) {
    /**
     * Visible: one drawn line of a wrapped message; comp_895 = addedTime, comp_896 = content,
     * comp_898 = endOfEntry (the message's last line, which the chat keeps first).
     */
    public record class_7590(int comp_895, class_5481 comp_896, boolean comp_898) {
    }
}
