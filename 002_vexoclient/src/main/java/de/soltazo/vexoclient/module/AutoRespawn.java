/*
 * Each tick while the death screen is open, it notes when the screen first appeared and, once the
 * delay has passed, respawns the player and closes the screen; any other state resets the timer.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.settings.Setting;

import net.minecraft.class_310;
import net.minecraft.class_418;

/**
 * Klickt den „Wiederbeleben"-Knopf nach einer einstellbaren Verzögerung von allein.
 */
public final class AutoRespawn extends FeatureModule {

    private float delay = 1.0f;
    /**
     * System millis when the death screen was first seen; 0 means no timer is running.
     */
    private long deadSince;

    AutoRespawn() {
        super("autorespawn", "Auto-Respawn");
        addSetting(Setting.slider("delay", "Verzögerung", 0f, 5f, 0.5f, " s", () -> delay, v -> delay = v)
                .tip("So lange bleibt der Todesbildschirm stehen (z. B. um die Todesnachricht zu lesen)."));
    }

    @Override
    public void tick(class_310 mc) {
        if (!enabled || mc.field_1724 == null || mc.field_1687 == null
                || !(mc.field_1755 instanceof class_418)) {
            deadSince = 0L;
            return;
        }
        if (mc.field_1687.method_28104().method_152()) return; // Hardcore: in Ruhe lassen

        long now = System.currentTimeMillis();
        if (deadSince == 0L) deadSince = now;
        // For example, a delay of 1.5 s becomes 1500 ms, so the respawn fires on the first tick at
        // least 1500 ms after deadSince.
        if (now - deadSince >= Math.round(delay * 1000.0f)) {
            deadSince = 0L;
            mc.field_1724.method_7331();
            mc.method_1507(null);
        }
    }
}
