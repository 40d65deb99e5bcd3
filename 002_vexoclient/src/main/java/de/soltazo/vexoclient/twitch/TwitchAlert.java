/*
 * Immutable record of one alert with its type, user, title, text, amount and creation time in
 * milliseconds. The factory method of replaces null strings with empty ones and stamps the current
 * time.
 */
package de.soltazo.vexoclient.twitch;

/** One incoming alert to show, e.g. from a chat USERNOTICE or cheer. */
public record TwitchAlert(Type type, String user, String title, String text, int amount, long at) {

    /**
     * Each type carries a group key, an ARGB colour with full alpha and a glyph; types can share a
     * group, as SUB and GIFT both use "subs".
     */
    public enum Type {
        FOLLOW("follow", 0xFF9146FF, "\uf004"),
        SUB("subs", 0xFFFFC83D, "\uf005"),
        GIFT("subs", 0xFFFF7AC6, "\uf06b"),
        BITS("bits", 0xFF3DDCF0, "\uf3a5"),
        RAID("raid", 0xFFFF5A5F, "\uf0c0"),
        REDEEM("redeem", 0xFF3DDC97, "\uf0d0"),
        HYPE("hype", 0xFFFF9F43, "\uf0e7"),
        POLL("poll", 0xFF38C8F0, "\uf080"),
        PREDICTION("poll", 0xFF8B6CFF, "\uf0eb"),
        STREAM("stream", 0xFFFF4545, "\uf519"),
        AD("stream", 0xFFB4B2C8, "\uf144"),
        INFO("info", 0xFF9146FF, "\uf05a");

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
     * amount is passed through unchanged; TwitchChat fills it with bits, months, a gift count or
     * viewer numbers, and with 0 for announcements.
     */
    public static TwitchAlert of(Type type, String user, String title, String text, int amount) {
        return new TwitchAlert(type, user == null ? "" : user, title == null ? "" : title,
                text == null ? "" : text, amount, System.currentTimeMillis());
    }
}
