package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.settings.Setting;
import de.soltazo.vexoclient.social.JoinServer;

import java.util.Locale;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_4185;
import net.minecraft.class_419;
import net.minecraft.class_437;

/**
 * Baut die Verbindung zum zuletzt besuchten Server neu auf, wenn der Trennbildschirm erscheint,
 * und hängt dort die Knöpfe „Neu verbinden" und „Abbrechen" an.
 *
 * Kein Stur-Modus: nach der eingestellten Zahl vergeblicher Versuche in Folge gibt das Modul auf.
 * Bei Bann- oder Whitelist-Meldungen wird nicht automatisch neu verbunden.
 */
public final class AutoReconnect extends FeatureModule {

    /**
     * Static so the screen hook can reach the module.
     */
    private static AutoReconnect instance;

    private float delay = 5.0f;
    private float maxTries = 5f;
    private boolean auto = true;

    private String lastServer;
    private int tries;
    /** System-Millis des Neuverbindens, 0 = nicht geplant. */
    private long reconnectAt;
    private class_4185 button;
    private class_437 screen;

    AutoReconnect() {
        super("autoreconnect", "Auto-Reconnect");
        instance = this;

        addSetting(Setting.toggle("auto", "Automatisch neu verbinden", () -> auto, v -> auto = v)
                .tip("Aus = nur der Knopf \u201eNeu verbinden\u201c im Fehler-Bildschirm."));
        addSetting(Setting.slider("delay", "Wartezeit (Sekunden)", 2f, 60f, 1f, " s",
                () -> delay, v -> delay = v));
        addSetting(Setting.slider("tries", "Versuche hintereinander", 1f, 20f, 1f, "",
                () -> maxTries, v -> maxTries = v));
    }

    /** Erkennt jeden Trennbildschirm. */
    public static void registerHooks() {
        // Runs after every screen init. Each run plans the reconnect time again, counted from that
        // moment.
        ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
            if (instance == null || !instance.enabled) return;
            if (!(screen instanceof class_419)) return;
            instance.onDisconnected(client, screen, width, height);
        });
    }

    /** Kompletter Text des Titels plus aller schon vorhandenen Knöpfe, klein geschrieben. */
    private static String reasonText(class_437 s) {
        // The ban keywords are matched as substrings of this combined text.
        StringBuilder sb = new StringBuilder(s.method_25440().getString());
        for (class_339 w : Screens.getButtons(s)) {
            sb.append(' ').append(w.method_25369().getString());
        }
        return sb.toString().toLowerCase(java.util.Locale.ROOT);
    }

    private void onDisconnected(class_310 mc, class_437 current, int width, int height) {
        if (lastServer == null) return; // noch nie mit einem Server verbunden

        // Gebannt oder nicht auf der Whitelist? Dann nicht automatisch neu verbinden.
        String why = reasonText(current);
        boolean banned = why.contains("banned") || why.contains("gebannt") || why.contains("gesperrt")
                || why.contains("whitelist");

        this.screen = current;
        // tries counts attempts since the last real connection. With maxTries 5, the fifth failed
        // attempt ends automatic reconnecting.
        boolean go = auto && !banned && tries < Math.round(maxTries);
        // A delay of 5.0 s gives now + 5000 ms. 0 means nothing is planned.
        reconnectAt = go ? System.currentTimeMillis() + Math.round(delay * 1000.0f) : 0L;
        // Captured so the button joins the server known when the disconnect happened.
        String server = lastServer;

        // An das Ende der existierenden Knöpfe anhängen.
        button = class_4185.method_46430(class_2561.method_43470(label()), b -> connect(mc, server))
                .method_46434(width / 2 - 100, height - 52, 98, 20).method_46431();
        // Abbruch-Knopf direkt daneben. Nach Abbruch bleibt ein manuelles „Neu verbinden" übrig.
        class_4185 cancel = class_4185.method_46430(class_2561.method_43470(go ? "Abbrechen"
                        : (banned ? "Gebannt - kein Auto" : "Kein Auto mehr")),
                btn -> {
                    // Cancelling also resets tries, so a later disconnect may reconnect
                    // automatically again. The label loses its countdown.
                    reconnectAt = 0L;
                    tries = 0;
                    if (button != null) button.method_25355(class_2561.method_43470(label()));
                }).method_46434(width / 2 + 2, height - 52, 98, 20).method_46431();
        Screens.getButtons(current).add(button);
        Screens.getButtons(current).add(cancel);
    }

    private String label() {
        if (reconnectAt <= 0L) return "Neu verbinden";
        // Rounds up. 4001 ms left shows 5 and 1 ms shows 1.
        long left = Math.max(0L, (reconnectAt - System.currentTimeMillis() + 999) / 1000L);
        return "Neu verbinden (" + left + ")";
    }

    private void connect(class_310 mc, String server) {
        // The plan is cleared first so tick cannot fire again. Manual and automatic joins both
        // count as tries.
        reconnectAt = 0L;
        tries++;
        JoinServer.join(mc, server);
    }

    @Override
    public void tick(class_310 mc) {
        // Echte Verbindung = alles gut → Zähler zurück (auch wenn das Modul mittendrin aus ist).
        if (mc.method_1558() != null && mc.field_1687 != null) {
            // Any tick with a world and server data counts as success. It records the address and
            // resets the counter.
            lastServer = mc.method_1558().field_3761;
            tries = 0;
        }

        // Acts only while the captured disconnect screen is the current one.
        if (enabled && screen != null && mc.field_1755 == screen) {
            if (button != null) button.method_25355(class_2561.method_43470(label()));

            if (reconnectAt > 0L && System.currentTimeMillis() >= reconnectAt && lastServer != null) {
                connect(mc, lastServer);
            }
            return;
        }
        // Leaving that screen drops the references and the plan.
        if (screen != null && mc.field_1755 != screen) { screen = null; button = null; reconnectAt = 0L; }
    }
}
