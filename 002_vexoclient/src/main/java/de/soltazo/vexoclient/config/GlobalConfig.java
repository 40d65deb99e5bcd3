package de.soltazo.vexoclient.config;

import java.util.UUID;

/** Geteilte globale Einstellungen des Clients. */
public final class GlobalConfig {
    public static boolean vexoMainMenu = true; // Hauptmenü ersetzen
    /**
     * load() clamps this to 1.0–1.5 and falls back to 1.0 on unreadable values.
     */
    public static float hudBoost = 1.0f;       // Schriftgröße-Boost 100–150%
    public static boolean highContrast;        // stärkere Panel-Rahmen/Akzente
    public static String lastSeenVersion = ""; // letzte gesehene Version (Was-ist-neu)
    /**
     * load() clamps this to 0..3.
     */
    public static int menuBg = 0;              // Hintergrund-Modus des Menüs (0..3)
    public static boolean sortActiveFirst = false; // Aktive Module oben
    public static boolean listView = false;        // Listen- statt Kartenansicht im Klick-Menue
    // Ansicht, die das Klick-Menue beim Oeffnen zeigt (0..2).
    public static int menuView = 2;
    /**
     * load() clamps this to 0..4.
     */
    public static int emoteSort = 4;               // Sortiermodus des Emote-Rasters (0..4)
    // Emote-Raster je Slot frei belegbar: "" = leer. Standard = Emotes.NAMES der Reihe nach.
    public static final String[] emoteSlots = defaultEmoteSlots();

    /**
     * Returns a new array of 32 slots each call: the first Emotes.NAMES entries in order, and ""
     * for any slot beyond them.
     */
    public static String[] defaultEmoteSlots() {
        String[] out = new String[32];
        java.util.Arrays.fill(out, "");
        for (int i = 0; i < de.soltazo.vexoclient.module.Emotes.NAMES.length && i < out.length; i++) {
            out[i] = de.soltazo.vexoclient.module.Emotes.NAMES[i];
        }
        return out;
    }
    /**
     * Insertion order is kept, and duplicate names in the config collapse to one entry on load.
     */
    public static final java.util.LinkedHashSet<String> emoteFavs = new java.util.LinkedHashSet<>();   // Emote-Favoriten
    public static final java.util.ArrayList<String> emoteRecent = new java.util.ArrayList<>();         // zuletzt gespielte Emotes
    public static String description = "";          // Profil-Beschreibung
    public static String relayUrl = "";             // optionale eigene Relay-Adresse
    /**
     * A fresh 32-character hex value at each start. It is replaced only when the config holds a
     * "token", and save() writes it back.
     */
    public static String token = UUID.randomUUID().toString().replace("-", "");  // geheimer Account-Token
    // Sichtbarkeit der VexoClient-eigenen Kosmetik-Effekte
    public static boolean showCosmetics = true;       // Kosmetik gesamt
    public static boolean showOwnCosmetics = true;    // davon: Kosmetik auf dem eigenen Spieler
    public static boolean showAuras = true;           // Aura-Partikel
    public static boolean showNametagFx = true;       // Farb-/Glow-Namensschild
    public static boolean showWings = true;           // Flügel
    public static boolean showIngameOverlay = true;   // Ingame-Overlay
    public static boolean showCustomEmotes = true;    // eigene Emotes
    public static boolean friendToasts = true;        // "X ist jetzt online"-Toasts
    public static boolean vexoJoinMessage = true;    // Willkommens-Hinweis auf VexoClient-Servern
    public static boolean pauseBranding = true;       // VexoClient-Schriftzug am Pausenmenü
    public static boolean showOwnNametag = true;      // eigenes Namensschild anzeigen
    public static boolean showVexoBadges = true;      // VexoClient-Nutzer-Abzeichen
    public static boolean showRoleTags = true;        // Rollen-Tag ueber dem Namen
    public static boolean shareServer = true;         // aktuellen Server teilen

    private GlobalConfig() {
    }
}
