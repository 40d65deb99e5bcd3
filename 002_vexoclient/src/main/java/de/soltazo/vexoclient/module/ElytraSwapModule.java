/*
 * Combines three features in one tick: a chest-slot durability warning, a key that swaps via
 * ElytraSwap, and an automatic pitch cycle for gliding. checkElytra runs first, then the swap key,
 * then glideTick. glideTick keeps glideOn, climbing, lowWarned and autoBlocked across ticks, and
 * startGlide resets them when a flight begins.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.gui.VexoToasts;
import de.soltazo.vexoclient.inventory.ElytraSwap;
import de.soltazo.vexoclient.settings.Setting;

import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_746;

/**
 * Tauscht auf Knopfdruck Elytra und Brustplatte, warnt vor einer fast kaputten Elytra und
 * bietet einen Endlos-Flug mit automatischem Neigungswechsel.
 */
public final class ElytraSwapModule extends FeatureModule {
    public int key = -1;
    private final KeyPoll poll = new KeyPoll();

    private boolean warn = true;
    /**
     * Percent threshold from 2 to 40. Half of it, rounded down, is the second warning level.
     */
    private float warnAt = 10;
    private boolean warnSound = true;

    /** 0 = OK, 1 = unter der Warnschwelle gemeldet, 2 = unter der Hälfte gemeldet. */
    private int warned;

    /* ---- Endlos-Flug: Ein-Knopf-Neigungstakt ---- */

    public int glideKey = -1;
    private final KeyPoll glidePoll = new KeyPoll();
    private boolean glideAuto = false;
    /**
     * Used negated as the target pitch, so 49 means looking 49° upward.
     */
    private float upPitch = 49f;  // Steigwinkel (nach oben ist negativ)
    private float downPitch = 37f;
    /**
     * slowAt and fastAt form a hysteresis band. Between them the current climb or dive mode is
     * kept.
     */
    private float slowAt = 0.75f; // darunter wird abgetaucht
    private float fastAt = 2.2f;  // darüber wird gestiegen
    /**
     * Three heights derive from this value: the low warning below it, re-arming above it plus 10,
     * and auto-start above it plus 20.
     */
    private float minHeight = 120;
    private boolean glideOn;
    private boolean climbing = true;
    private boolean lowWarned;
    /** Nach manuellem Ausschalten kein Auto-Start mehr, bis der Flug endet. */
    private boolean autoBlocked;

    ElytraSwapModule() {
        super("elytraswap", "Elytra-Tausch");
        enabled = true;
        addSetting(Setting.key("key", "Taste: Elytra <-> Brustplatte", () -> key, v -> key = v)
                .tip("Tauscht sofort - auch beim Fliegen praktisch (Vorsicht in der Luft!)."));
        addSetting(Setting.toggle("warn", "Warnung, wenn die Elytra fast kaputt ist", () -> warn, v -> warn = v));
        addSetting(Setting.slider("warnat", "Warnen ab (Haltbarkeit)", 2, 40, 1, " %",
                () -> warnAt, v -> warnAt = v));
        addSetting(Setting.toggle("warnsound", "Warnung mit Ton", () -> warnSound, v -> warnSound = v));

        addSetting(Setting.key("glidekey", "Taste: Endlos-Flug an/aus", () -> glideKey, v -> glideKey = v)
                .tip("Beim Gleiten dr\u00fccken: die Neigung wechselt automatisch zwischen Abtauchen und Steigen - so kommst du mit einer Rakete unendlich weit. Lenken mit der Maus bleibt frei."));
        addSetting(Setting.toggle("glideauto", "Endlos-Flug automatisch nach einer Rakete", () -> glideAuto, v -> glideAuto = v)
                .tip("Startet von selbst, sobald du gleitest und hoch genug bist."));
        addSetting(Setting.slider("glidemin", "Endlos-Flug: Mindesth\u00f6he (Warnung)", 60, 300, 10, " Y",
                () -> minHeight, v -> minHeight = v).tip("Darunter warnt der Flug - mit einer Rakete wieder hoch."));
        addSetting(Setting.slider("glideup", "Endlos-Flug: Steigwinkel", 30, 60, .5f, "\u00b0",
                () -> upPitch, v -> upPitch = v).tip("Standard 49\u00b0 - steiler = mehr H\u00f6he pro Zyklus, aber langsamer."));
        addSetting(Setting.slider("glidedown", "Endlos-Flug: Sinkwinkel", 20, 50, .5f, "\u00b0",
                () -> downPitch, v -> downPitch = v));
    }

    @Override
    public boolean isAction() {
        return true;
    }

    @Override
    public void act(class_310 mc) {
        // swap returns an error text or null. Only an error shows a toast.
        String error = ElytraSwap.swap(mc);
        if (error != null) VexoToasts.push(VexoToasts.Kind.ERROR, "Elytra-Tausch", error);
    }

    @Override
    public void tick(class_310 mc) {
        checkElytra(mc);
        // The swap key is ignored while a screen is open or there is no player.
        if (mc.field_1755 == null && mc.field_1724 != null && poll.pressed(mc, key)) act(mc);
        glideTick(mc);
    }

    /** Läuft der Endlos-Flug gerade? */
    public boolean gliding() {
        return glideOn;
    }

    private void glideTick(class_310 mc) {
        class_746 player = mc.field_1724;
        if (player == null) {
            glideOn = false;
            return;
        }
        boolean flying = player.method_6128();
        // Landing lifts the manual block, so auto-start can fire again on the next flight.
        if (!flying) autoBlocked = false;

        if (mc.field_1755 == null && glidePoll.pressed(mc, glideKey)) {
            if (glideOn) {
                glideOn = false;
                autoBlocked = true;
                VexoToasts.push(VexoToasts.Kind.INFO, "Endlos-Flug aus", "Du steuerst wieder selbst.");
            } else if (!flying) {
                VexoToasts.push(VexoToasts.Kind.ERROR, "Endlos-Flug", "Erst mit der Elytra gleiten, dann einschalten.");
            } else {
                startGlide(player);
            }
        }

        // Auto-Start: erster Beschleunigungsschub nach einer Rakete.
        if (!glideOn && !autoBlocked && glideAuto && flying && player.method_23318() > minHeight + 20
                && player.method_18798().method_1033() > fastAt) {
            // Example with defaults: auto-start needs Y above 140 and a speed over 2.2, which a
            // rocket boost typically gives.
            startGlide(player);
        }

        if (!glideOn) return;
        // Ending here covers landing as well as any other end of flying.
        if (!flying) {
            // Gelandet oder abgebrochen.
            glideOn = false;
            VexoToasts.push(VexoToasts.Kind.INFO, "Endlos-Flug beendet", "Gelandet.");
            return;
        }

        double speed = player.method_18798().method_1033();
        // Climbs until speed drops below 0.75, then dives until it exceeds 2.2, then climbs again.
        if (climbing && speed < slowAt) climbing = false;
        else if (!climbing && speed > fastAt) climbing = true;

        float target = climbing ? -upPitch : downPitch;
        float cur = player.method_36455();
        // Flüssiges Drehen statt Sprung: höchstens 9° pro Tick.
        float step = 9f;
        // Turns at most 9° per tick. Example: from pitch 0 toward -49, five ticks of -9 reach -45,
        // then the sixth step of -4 reaches -49.
        player.method_36457(cur + Math.max(-step, Math.min(step, target - cur)));

        // Warns once on dropping below minHeight and re-arms only above minHeight + 10, so small
        // oscillations do not repeat the warning.
        if (player.method_23318() < minHeight) {
            if (!lowWarned) {
                lowWarned = true;
                Alerts.warn(mc, "Endlos-Flug: zu tief",
                        "Unter Y " + Math.round(minHeight) + " - Rakete z\u00fcnden oder landen.", warnSound);
            }
        } else if (player.method_23318() > minHeight + 10) {
            lowWarned = false;
        }
    }

    private void startGlide(class_746 player) {
        glideOn = true;
        // At over 1.2 the flight starts climbing, otherwise diving.
        climbing = player.method_18798().method_1033() > 1.2;
        lowWarned = false;
        VexoToasts.push(VexoToasts.Kind.SUCCESS, "Endlos-Flug an",
                "Lenken mit der Maus. Gleiche Taste = aus.");
    }

    /** Warnt rechtzeitig, damit du noch landen kannst, bevor die Elytra bricht. */
    private void checkElytra(class_310 mc) {
        // Resetting to 0 re-arms both warning levels for when the feature or player returns.
        if (!warn || mc.field_1724 == null) {
            warned = 0;
            return;
        }
        class_1799 chest = mc.field_1724.method_6118(class_1304.field_6174);
        // The stack must match class_1802.field_8833, pass method_7963 and have a positive
        // method_7936. The last check also guards the division below.
        if (!chest.method_31574(class_1802.field_8833) || !chest.method_7963() || chest.method_7936() <= 0) {
            warned = 0;
            return;
        }
        int left = chest.method_7936() - chest.method_7919();
        // Integer division rounds down. Example: max 432, damage 400 gives left 32 and 7 %. With
        // warnAt 10 the limit is 10 and half is 5, so the level is 1.
        int percent = left * 100 / chest.method_7936();
        int limit = Math.round(warnAt);
        int level = percent <= limit / 2 ? 2 : percent <= limit ? 1 : 0;
        // A warning fires only when the level rises, from 0 to 1 or 2, or from 1 to 2.
        if (level > warned) {
            Alerts.warn(mc, "Elytra fast kaputt", "Noch " + left + " Haltbarkeit (" + percent + " %). Lande bald!", warnSound);
        }
        // Also follows the level downward, so repairing or swapping the stack re-arms the
        // warnings.
        warned = level;
    }
}
