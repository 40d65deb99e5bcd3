/*
 * Remembers the id of the last attacked living entity for a limited time, and lines() rebuilds HUD
 * text from it on every call. The text shows the name, health, armor, distance, totem pops and
 * shield label from other modules, and a health comparison with the local player. When the window
 * has expired, or the entity is missing, not a class_1309, or fails method_5805, a single
 * placeholder line is shown.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.settings.Setting;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_310;

/** PvP-Targetwindow: Leben, Ruestung, Abstand, Totems, Schild und Vorteil des zuletzt Getroffenen als kleines Daten-HUD. */
public final class PvpTarget extends LinesModule {

    /**
     * A value of -1 means no target has been recorded yet.
     */
    private int targetId = -1;
    /**
     * This is an absolute epoch time in milliseconds.
     */
    private long until;
    private boolean playersOnly = true;
    private float showSeconds = 5f;

    PvpTarget() {
        super("pvptarget", "Gegner-HUD", 6, 300);
        addSetting(Setting.toggle("players", "Nur Spieler", () -> playersOnly, v -> playersOnly = v));
        addSetting(Setting.slider("time", "Anzeigedauer", 2, 15, 1, " s", () -> showSeconds, v -> showSeconds = v));
    }

    /** Wird gerufen, wenn du jemanden angreifst. */
    public void onAttack(class_1297 target) {
        if (!enabled || !(target instanceof class_1309)) return;
        if (playersOnly && !(target instanceof class_1657)) return;
        targetId = target.method_5628();
        // Each attack restarts the window; with the slider at 5 the target stays until now + 5000
        // ms.
        until = System.currentTimeMillis() + Math.round(showSeconds * 1000f);
    }

    @Override protected List<String> lines(class_310 mc) {
        List<String> out = new ArrayList<>();
        // The target is looked up by id in the current world each time, so one that has left or
        // been unloaded yields null.
        class_1297 e = targetId >= 0 && mc.field_1687 != null && System.currentTimeMillis() <= until
                ? mc.field_1687.method_8469(targetId) : null;
        if (!(e instanceof class_1309 t) || mc.field_1724 == null
                || !t.method_5805()) {
            out.add("Gegner: -");
            return out;
        }
        float hp = t.method_6032(), abs = t.method_6067();
        out.add(t.method_5477().getString());
        // Values are halved into hearts, e.g. health 17, max 20 and absorption 4 give "Leben: 8.5
        // / 10 (+2.0) ❤".
        out.add(String.format(Locale.ROOT, "Leben: %.1f / %.0f%s",
                hp / 2f, t.method_6063() / 2f,
                abs > 0 ? String.format(Locale.ROOT, " (+%.1f)", abs / 2f) : "") + " ❤");
        out.add("Rüstung: " + t.method_6096() + "  ·  "
                + String.format(Locale.ROOT, "%.1f m", t.method_5739(mc.field_1724)));
        // Totem-Pops des Gegners
        int pops = ModuleManager.TOTEM_POPS.count(t.method_5628());
        // Zero pops and an empty shield label add no line.
        if (pops > 0) out.add("Totems benutzt: " + pops);
        String sh = ModuleManager.SHIELD_STATUS.label(t.method_5628());
        if (!sh.isEmpty()) out.add(sh);
        // Vorteil: wer steht besser (Leben + Absorption)
        boolean ahead = hp + abs < mc.field_1724.method_6032() + mc.field_1724.method_6067();
        out.add(String.format(Locale.ROOT, "Du: %.1f ❤  ·  %s",
                (mc.field_1724.method_6032() + mc.field_1724.method_6067()) / 2f, ahead ? "vorne" : "hinten"));
        return out;
    }
}
