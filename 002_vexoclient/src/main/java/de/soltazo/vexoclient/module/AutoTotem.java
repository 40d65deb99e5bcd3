package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.settings.Setting;

import net.minecraft.class_1661;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_746;

/**
 * Legt Totems in die Offhand, sobald dort keines (mehr) liegt. Fremde Container-Menüs werden nie
 * benutzt, und vor dem Nachlegen wird die eingestellte Zahl Ticks gewartet.
 */
public final class AutoTotem extends FeatureModule {

    private int mode = 0; // 0 = nur wenn die Offhand leer ist, 1 = immer ein Totem halten
    private float delay = 2f; // Ticks Wartezeit vor dem Nachlegen
    private boolean useHotbar = true;
    private boolean message = false;
    private boolean warn = true;
    private float warnAt = 1f;
    private boolean warnSound = true;

    /** Wie viele Totems du hast, im letzten Tick gezählt — für den „fast leer"-Alarm. */
    private int lastCount = -1;

    private int wait;

    AutoTotem() {
        super("autototem", "AutoTotem");
        addSetting(Setting.choice("mode", "Wann nachlegen",
                new String[]{"Nur wenn Offhand leer", "Immer Totem halten"}, () -> mode, v -> mode = v));
        addSetting(Setting.slider("delay", "Verzoegerung (Ticks)", 0f, 10f, 1f, "",
                () -> delay, v -> delay = v));
        addSetting(Setting.toggle("hotbar", "Totems aus der Hotbar nehmen", () -> useHotbar, v -> useHotbar = v));
        addSetting(Setting.toggle("message", "Meldung in der Actionbar", () -> message, v -> message = v));
        addSetting(Setting.toggle("warn", "Warnung, wenn die Totems knapp werden",
                () -> warn, v -> warn = v));
        addSetting(Setting.slider("warnat", "Warnen ab (Totems übrig)", 0f, 5f, 1f, "",
                () -> warnAt, v -> warnAt = v));
        addSetting(Setting.toggle("warnsound", "Warnung mit Ton", () -> warnSound, v -> warnSound = v));
    }

    @Override
    public void tick(class_310 mc) {
        class_746 p = mc.field_1724;
        if (!enabled || p == null || mc.field_1761 == null || mc.field_1687 == null) {
            // Resetting here means rejoining a world does not warn on the first count.
            wait = 0;
            lastCount = -1;
            return;
        }

        // Counted before the menu check, so the alarm still works with a container open.
        countTotems(mc, p);

        // Nur aus dem eigenen Inventar heraus, nicht bei offenem fremdem Container-Menü.
        if (p.field_7512 != p.field_7498) return;

        class_1799 off = p.method_6079();
        // Nothing to do. The wait restarts so it only counts ticks where a totem is needed.
        if (off.method_31574(class_1802.field_8288) || (mode == 0 && !off.method_7960())) {
            // Die Wartezeit fängt erst an zu laufen, sobald wirklich eines nachgelegt werden muss.
            wait = 0;
            return;
        }

        // Nur nachlegen, wenn nichts am Mauszeiger hängt.
        if (++wait > Math.round(delay) && p.field_7498.method_34255().method_7960()) {
            // Einen Stapel Totems suchen (erst Inventar ab Slot 9, dann Hotbar).
            class_1661 inv = p.method_31548();
            int found = -1;
            // Slots 9-35 are searched first. Hotbar slots 0-8 are used only with useHotbar on.
            for (int i = 9; i < 36 && found < 0; i++) {
                if (inv.method_5438(i).method_31574(class_1802.field_8288)) found = i;
            }
            for (int i = 0; i < 9 && found < 0 && useHotbar; i++) {
                if (inv.method_5438(i).method_31574(class_1802.field_8288)) found = i;
            }
            if (found < 0) return; // keines mehr da (der Alarm oben weiß das schon)
            // Inventar-Slot → Menü-Slot; Hotbar 0-8 → 36-44
            int slotId = found < 9 ? 36 + found : found;

            // Tausch-Klick mit der Offhand (Taste 40).
            mc.field_1761.method_2906(p.field_7498.field_7763, slotId, 40, class_1713.field_7791, p);
            wait = 0;
            if (message) p.method_7353(class_2561.method_43470("AutoTotem: neues Totem in der Offhand"), true);
        }
    }

    /**
     * Zählt die Totems und meldet es, wenn es weniger geworden ist. Gezählt wird immer, nicht nur
     * beim Nachlegen — so geht der Alarm auch los, wenn eines im Einsatz draufgeht.
     */
    private void countTotems(class_310 mc, class_746 p) {
        var inv = p.method_31548();
        // Counts slots holding a totem, not item amounts.
        int count = p.method_6079().method_31574(class_1802.field_8288) ? 1 : 0;
        for (int i = 0; i < 36; i++) if (inv.method_5438(i).method_31574(class_1802.field_8288)) count++;

        // Warns only on a decrease at or below the threshold. With warnAt 1, going 2→1 and 1→0
        // warn, but staying at 1 does not repeat.
        if (warn && lastCount >= 0 && count < lastCount && count <= Math.round(warnAt)) {
            Alerts.warn(mc, "Wenige Totems", count == 0 ? "Du hast kein Totem mehr!"
                    : "Nur noch " + count + (count == 1 ? " Totem" : " Totems") + " übrig.", warnSound);
        }
        lastCount = count;
    }
}
