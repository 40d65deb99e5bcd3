/*
 * Toggles brightness with a key and reapplies it on every tick while enabled. In gamma mode it
 * writes the slider value (2 to 15) straight into the gamma option through a mixin accessor,
 * bypassing its validation; in the other mode it gives the player its own night vision effect. The
 * gamma found before the first change is kept in the static field saved, where NaN means there is
 * nothing to restore. restore removes this module's effect and writes saved back. ours holds the
 * effect instance this class added, so removal and isOurs only ever match that object.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.mixin.SimpleOptionAccessor;
import de.soltazo.vexoclient.settings.Setting;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_7172;
import net.minecraft.class_746;

/** Macht dunkle Orte hell - per Gamma oder per clientseitigem Nachtsicht-Effekt. */
public final class Fullbright extends FeatureModule {

    private int key = 66;              // Taste B
    private boolean message = true;
    private float gamma = 15;          // nur Gamma-Modus
    private int mode = 0;              // 0 = Gamma, 1 = Nachtsicht-Effekt

    /**
     * Static so that the static methods restore, nightVision and isOurs can reach it.
     */
    private static class_1293 ours;   // der von uns gesetzte Effekt
    private final KeyPoll poll = new KeyPoll();
    /**
     * Static as well, so restoreOnExit works without an instance.
     */
    private static double saved = Double.NaN;

    Fullbright() {
        super("fullbright", "Fullbright");
        addSetting(Setting.key("key", "Taste zum Umschalten", () -> key, v -> key = v));
        addSetting(Setting.choice("mode", "Art", new String[]{"Helligkeit (Gamma)", "Nachtsicht-Effekt"},
                () -> mode, v -> mode = v)
                .tip("Nachtsicht: wie der Trank (auch unter Wasser hell), nur auf deinem Client. "
                        + "Gamma: hebt die Helligkeit an."));
        addSetting(Setting.toggle("message", "Meldung in der Actionbar", () -> message, v -> message = v));
        addSetting(Setting.slider("gamma", "Helligkeit (Gamma)", 2, 15, 1, "", () -> gamma, v -> gamma = v));
    }

    @Override
    public void tick(class_310 mc) {
        // apply and restore both read mc.field_1690, so nothing runs until it exists.
        if (mc.field_1690 == null) return;

        // The key is only checked when a player is present, since the message is sent to it.
        if (mc.field_1724 != null && poll.pressed(mc, key)) {
            setEnabled(mc, !enabled);
            if (message) mc.field_1724.method_7353(
                    class_2561.method_43470("Fullbright: " + (enabled ? "AN" : "AUS")), true);
        }

        if (enabled) {
            apply(mc);
        } else if (!Double.isNaN(saved)) {
            restore(mc);
        }
    }

    @Override
    public void onToggle(class_310 mc, boolean nowEnabled) { if (nowEnabled) apply(mc); else restore(mc); }

    private void apply(class_310 mc) {
            if (mode == 1) {
                // Switching from gamma mode to night vision first puts the saved gamma back.
                if (!Double.isNaN(saved)) restore(mc);                // erst Gamma zuruecksetzen
                nightVision(mc, true);
            } else {
                nightVision(mc, false);
                class_7172<Double> opt = mc.field_1690.method_42473();
                if (Double.isNaN(saved)) {
                    double cur = opt.method_41753();
                    // Example: a current gamma of 15 is recorded as 0.5, while 0.8 is recorded as
                    // it is, so restore never returns to a value above 1.0.
                    saved = cur > 1.0 ? 0.5 : cur;     // nie mit ueberhelligtem Wert zurueckflackern
                }
                // The write is skipped when the option already matches the slider value within
                // 0.001, so the call made on every tick usually does nothing.
                if (Math.abs(opt.method_41753() - gamma) > 0.001) raw(opt, gamma);
            }
    }

    private static void restore(class_310 mc) {
        nightVision(mc, false);
        if (mc.field_1690 != null && !Double.isNaN(saved)) raw(mc.field_1690.method_42473(), saved);
        saved = Double.NaN;
    }

    /** Setzt Gamma und Effekt beim Beenden zurueck. */
    public static void restoreOnExit(class_310 mc) { restore(mc); }

    // Gamma direkt setzen, an der Wertepruefung vorbei - Vanilla bietet nichts ueber 1.0 an.
    @SuppressWarnings("unchecked")
    private static void raw(class_7172<Double> opt, double v) {
        ((SimpleOptionAccessor) (Object) opt).vexo$setRawValue(v);
    }

    /** Setzt oder entfernt den eigenen Nachtsicht-Effekt (ohne Partikel und Symbol). */
    private static void nightVision(class_310 mc, boolean on) {
        class_746 p = mc.field_1724;
        // Without a player there is nothing to add or remove, and ours keeps its value.
        if (p == null) return;
        class_1293 cur = p.method_6112(class_1294.field_5925);
        if (on) {
            // An existing night vision effect, whether this module's or any other, is left in
            // place rather than replaced.
            if (cur == null) {
                ours = new class_1293(class_1294.field_5925, -1, 0, false, false, false);
                p.method_26082(ours, null);
            }
        } else if (cur != null && cur == ours) {
            p.method_6111(class_1294.field_5925);
            ours = null;
        }
    }

    /** Ob der Effekt der von Fullbright gesetzte ist. */
    public static boolean isOurs(Object effect) { return effect != null && effect == ours; }
}
