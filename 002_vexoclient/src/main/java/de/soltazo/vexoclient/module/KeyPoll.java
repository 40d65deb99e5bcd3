package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.settings.Setting;

import net.minecraft.class_310;

/**
 * Tastenabfrage fuer Module: drueckst du eine Taste, waehrend gerade ein
 * Screen offen ist (Hud-Editor, Chat, Menue), soll ein Modul nicht ausloesen.
 * Die Raw-Varianten fragen die Taste auch bei offenem Screen ab.
 */
final class KeyPoll {
    /**
     * One flag per instance, shared by pressed and pressedRaw. Use separate instances for the two,
     * or one call eats the other's edge.
     */
    private boolean was;

    /** Taste direkt am Fenster abgefragt, aber nur wenn kein Screen offen ist. */
    static boolean down(class_310 mc, int key) {
        // A negative key means unbound. While a screen is open this returns false, so pressed
        // fires again if the key is still held when the screen closes.
        if (key < 0 || mc.method_22683() == null || mc.field_1755 != null) return false;
        return Setting.Key.isDown(mc.method_22683().method_4490(), key);
    }

    /** True genau in dem Aufruf, in dem die Taste neu gedrueckt wurde - fuer Umschalter. */
    boolean pressed(class_310 mc, int key) {
        boolean now = down(mc, key);
        // True once per press. Holding the key returns false until it is released.
        boolean edge = now && !was;
        was = now;
        return edge;
    }

    /** Wie {@link #down}, aber auch bei offenem Screen wirksam. */
    static boolean rawDown(class_310 mc, int key) {
        return key >= 0 && mc.method_22683() != null
                && Setting.Key.isDown(mc.method_22683().method_4490(), key);
    }

    /** Die Flanken-Variante von {@link #rawDown}. */
    boolean pressedRaw(class_310 mc, int key) {
        boolean now = rawDown(mc, key);
        boolean edge = now && !was;
        was = now;
        return edge;
    }
}
