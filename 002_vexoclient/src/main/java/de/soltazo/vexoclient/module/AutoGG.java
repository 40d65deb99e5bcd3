package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.settings.Setting;

import java.util.Locale;

import net.minecraft.class_310;

/**
 * Schreibt nach Spielende eine Glückwunsch-Nachricht in den Chat. Weil die Zeilen je nach Server
 * verschieden lauten, erkennt das Modul eine Liste bekannter Phrasen im Chat (ohne die <Namen>-Zeilen)
 * und schickt dann nach der eingestellten Verzögerung die gewählte Nachricht.
 *
 * Sicherheitsgurt: höchstens eine Nachricht alle 15 Sekunden.
 */
public final class AutoGG extends FeatureModule {

    private static final String[] MESSAGES = {"gg", "GG", "gg wp", "Gutes Spiel!"};

    /** Chat-Phrasen, die Spielende signalisieren. */
    private static final String[] TRIGGERS = {
        "1st killer", "winner:", "won the game", "victory!", "you won", "game over",
        "hat das spiel gewonnen", "hat gewonnen", "gewinner:", "sieger:",
        "has won the game", "#1 winner"
    };

    /**
     * Static so that the static onChat can reach the module. The last constructed instance wins.
     */
    private static AutoGG instance;

    private int message = 0;
    private float delay = 1.5f;
    private long lastSent;
    /** Zeitpunkt des geplanten Sendens, 0 = nichts geplant — inklusive Verzögerung nach der Runde. */
    private long pendingAt;

    AutoGG() {
        super("autogg", "Auto-GG");
        planned = true;
        instance = this;

        addSetting(Setting.choice("message", "Nachricht", MESSAGES, () -> message, v -> message = v));
        addSetting(Setting.slider("delay", "Verzögerung", 0f, 5f, 0.5f, " s", () -> delay, v -> delay = v));
    }

    /** Wird für jede Chat-Zeile des Servers aufgerufen. */
    public static void onChat(String plain) {
        AutoGG ag = instance;
        if (ag == null || !ag.enabled || plain == null) return;
        // Spieler-Nachrichten (<Name> Text) lösen niemals einen Glückwunsch aus.
        if (plain.startsWith("<")) return;

        // All triggers are lowercase, so a ROOT lowercase copy gives locale-independent substring
        // matches.
        String low = plain.toLowerCase(Locale.ROOT);
        for (String t : TRIGGERS) {
            if (low.contains(t)) {
                long now = System.currentTimeMillis();
                // Höchstens eine Nachricht alle 15 Sekunden — und gar keine, solange noch eine
                // Verzögerung aussteht.
                if (now - ag.lastSent > 15_000L && ag.pendingAt == 0L) {
                    // A delay of 1.5 s gives now + 1500 ms.
                    ag.pendingAt = now + Math.round(ag.delay * 1000.0f);
                }
                // The first matching phrase ends the search, so one line plans at most one
                // message.
                return;
            }
        }
    }

    @Override
    public void tick(class_310 mc) {
        // The plan is cleared before the checks, so a message skipped while disabled or
        // disconnected is never retried.
        if (pendingAt == 0L || System.currentTimeMillis() < pendingAt) return;
        pendingAt = 0L;
        if (!enabled || mc.field_1724 == null || mc.method_1562() == null) return;

        // The 15-second window starts only when something is actually sent.
        lastSent = System.currentTimeMillis();
        // Clamps the index so a stored value outside MESSAGES cannot throw.
        mc.method_1562().method_45729(MESSAGES[Math.max(0, Math.min(MESSAGES.length - 1, message))]);
    }
}
