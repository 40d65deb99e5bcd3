/*
 * Lets other code ask through the static hides whether one part of the game's HUD should be
 * hidden. Five sub-features are registered under fixed keys, and hides maps each key to its
 * sub-feature's active state. The answer is true only when an instance exists, the module is
 * enabled and that sub-feature is active.
 */
package de.soltazo.vexoclient.module;

/**
 * Hides parts of Minecraft's own HUD that cost both screen space and attention.
 */
public final class HudCleanup extends FeatureModule {
    /**
     * The constructor sets this field. Until then hides finds null and returns false.
     */
    private static HudCleanup instance;

    private final SubFeature scoreboard;
    private final SubFeature bossbar;
    private final SubFeature effects;
    private final SubFeature itemName;
    private final SubFeature title;

    HudCleanup() {
        super("hudclean", "HUD aufräumen");
        instance = this;
        scoreboard = feature("scoreboard", "Scoreboard ausblenden",
                "Die Tabelle rechts (Punkte, Infos des Servers).", true);
        bossbar = feature("bossbar", "Bossleiste ausblenden",
                "Die Leiste oben (Boss, Server-Werbung).", false);
        effects = feature("effects", "Trank-Symbole oben rechts",
                "Vanilla-Effekt-Symbole (die Trank-Anzeige von VexoClient bleibt).", false);
        itemName = feature("itemname", "Item-Name über der Hotbar",
                "Der Name, der beim Wechseln des Items erscheint.", false);
        title = feature("title", "Titel ausblenden",
                "Große Titel in der Bildmitte.", false);
    }

    /** Whether the HUD part named by the key should be hidden. */
    public static boolean hides(String key) {
        HudCleanup h = instance;
        if (h == null || !h.enabled) return false;
        // The keys here must match the ids passed to feature() in the constructor. Any other key
        // returns false.
        return switch (key) {
            case "scoreboard" -> h.scoreboard.active();
            case "bossbar" -> h.bossbar.active();
            case "effects" -> h.effects.active();
            case "itemname" -> h.itemName.active();
            case "title" -> h.title.active();
            default -> false;
        };
    }
}
