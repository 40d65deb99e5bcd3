package de.soltazo.vexoclient.twitch;

/** One incoming alert to show, e.g. from a chat USERNOTICE or cheer. */
public record TwitchAlert(Type type, String user, String title, String text, int amount, long at) {

    /**
     * group is shared by several types: SUB and GIFT, POLL and PREDICTION, and STREAM and AD.
     */
    public enum Type {
        FOLLOW("follow", -7256321, "\uf004"),
        SUB("subs", -14275, "\uf005"),
        GIFT("subs", -34106, "\uf06b"),
        BITS("bits", -12722960, "\uf3a5"),
        RAID("raid", -42401, "\uf0c0"),
        REDEEM("redeem", -12723049, "\uf0d0"),
        HYPE("hype", -24765, "\uf0e7"),
        POLL("poll", -13055760, "\uf080"),
        PREDICTION("poll", -7639809, "\uf0eb"),
        STREAM("stream", -47803, "\uf519"),
        AD("stream", -4934968, "\uf144"),
        INFO("info", -7256321, "\uf05a");

        public final String group;
        public final int color;
        public final String glyph;

        Type(String group, int color, String glyph) {
            this.group = group;
            this.color = color;
            this.glyph = glyph;
        }
    }

    /**
     * Null strings become empty strings, and at is set to the current time in milliseconds.
     */
    public static TwitchAlert of(Type type, String user, String title, String text, int amount) {
        return new TwitchAlert(type, user == null ? "" : user, title == null ? "" : title,
                text == null ? "" : text, amount, System.currentTimeMillis());
    }
}
