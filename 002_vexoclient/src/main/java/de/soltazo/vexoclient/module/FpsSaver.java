/*
 * Temporarily lowers the game's framerate-limit option through GameOpts.setTemp, either when the
 * window is not focused or when the player has neither moved nor turned for a set time. It later
 * writes back the value it read before stepping in. tick records the user's limit only while
 * nothing of its own is applied, so its own lowered value is never taken for the user's. restore
 * writes the recorded value back; it runs when no lower limit is wanted any more or when the
 * module is disabled. setTemp does not schedule the delayed options save that GameOpts.set does.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.settings.Setting;

import net.minecraft.class_310;
import net.minecraft.class_746;

/**
 * Senkt das Spiel-Framelimit voruebergehend, wenn das Fenster nicht im Fokus ist oder du AFK bist,
 * und stellt danach den vorherigen Wert wieder her.
 */
public final class FpsSaver extends FeatureModule {

    private static final String FPS = "options.framerateLimit";

    private boolean background = true;
    private float bgFps = 10;
    private boolean afk = false;
    private float afkFps = 30;
    private float afkSeconds = 60;

    private float userFps = -1;    // vorheriger (nutzer-eigener) Wert, dorthin kehren wir zurueck
    /**
     * -1 means no lowered value of this module is in place; otherwise this holds the limit last
     * written.
     */
    private int applied = -1;      // was wir selbst gesetzt haben
    /**
     * NaN marks that no position has been recorded yet, so the first tick that has a player counts
     * as input.
     */
    private double lastX = Double.NaN, lastZ;
    private float lastYaw, lastPitch;
    private long lastInput = System.currentTimeMillis();

    FpsSaver() {
        super("fpssaver", "FPS sparen");
        enabled = true;            // standardmaessig aktiv
        addSetting(Setting.toggle("bg", "Weniger FPS im Hintergrund", () -> background, v -> background = v)
                .tip("Wenn du ein anderes Fenster benutzt (Discord, Browser ...) oder Minecraft minimiert ist."));
        addSetting(Setting.slider("bgfps", "FPS im Hintergrund", 10, 60, 10, "", () -> bgFps, v -> bgFps = v)
                .tip("Minecraft erlaubt nur Zehnerschritte (10, 20, 30 ...)."));
        addSetting(Setting.toggle("afk", "Weniger FPS wenn AFK", () -> afk, v -> afk = v)
                .tip("Wenn du dich eine Weile nicht bewegst und nicht umsiehst (z. B. AFK-Farm)."));
        addSetting(Setting.slider("afkfps", "FPS wenn AFK", 10, 60, 10, "", () -> afkFps, v -> afkFps = v));
        addSetting(Setting.slider("afksec", "AFK ab", 15, 600, 15, " s", () -> afkSeconds, v -> afkSeconds = v));
    }

    @Override
    public void onToggle(class_310 mc, boolean nowEnabled) {
        if (!nowEnabled) restore();
    }

    private void restore() {
        // Writes back only when a lowered value is in place and a user value was recorded; applied
        // is cleared in either case.
        if (applied >= 0 && userFps > 0) GameOpts.setTemp(FPS, Math.round(userFps));
        applied = -1;
    }

    @Override
    public void tick(class_310 mc) {
        if (!enabled) return;
        // Falls back to 120 when the option is missing or its value is not a number.
        int current = GameOpts.getInt(FPS, 120);
        // While applied >= 0 the option holds this module's value, so userFps is left untouched.
        if (applied < 0) userFps = current;          // den echten (nutzer-eigenen) Wert merken

        // AFK-Erkennung: jede Bewegung oder jeder offene Bildschirm setzt den Zaehler zurueck
        class_746 p = mc.field_1724;
        if (p != null) {
            // Movement of more than 0.02 in X or Z, a turn of more than 0.3 in yaw or pitch, or a
            // non-null mc.field_1755 restarts the AFK timer.
            if (Double.isNaN(lastX) || Math.abs(p.method_23317() - lastX) > 0.02 || Math.abs(p.method_23321() - lastZ) > 0.02
                    || Math.abs(p.method_36454() - lastYaw) > 0.3f || Math.abs(p.method_36455() - lastPitch) > 0.3f
                    || mc.field_1755 != null) lastInput = System.currentTimeMillis();
            lastX = p.method_23317(); lastZ = p.method_23321(); lastYaw = p.method_36454(); lastPitch = p.method_36455();
        } else lastInput = System.currentTimeMillis();

        int want = -1;
        // The background case takes precedence over AFK. With afkSeconds at 60, more than 60000 ms
        // without input are needed.
        if (background && !mc.method_1569()) want = Math.round(bgFps);          // Fenster nicht im Fokus
        else if (afk && (System.currentTimeMillis() - lastInput) > afkSeconds * 1000) want = Math.round(afkFps);

        // Only lowers the limit: with a user limit of 30 and bgFps of 30, want is not below it, so
        // any applied value is restored instead. When userFps is not positive, 260 is used as the
        // ceiling.
        if (want > 0 && want < (userFps > 0 ? userFps : 260)) {
            // Writes only when the target changes; for example, moving from background 10 to AFK
            // 30 writes once.
            if (applied != want) { GameOpts.setTemp(FPS, want); applied = want; }   // nur setzen, wenn es weniger ist
        } else if (applied >= 0) {
            restore();
        }
    }
}
