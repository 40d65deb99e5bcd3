package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.api.Products;
import de.soltazo.vexoclient.settings.Setting;

import java.util.ArrayList;
import java.util.List;

/**
 * Ein TEILFEATURE eines Moduls: Es hat einen Kippschalter (= ein
 * {@code Toggle}-Setting) und dazu seine eigenen Einstellungen darunter.
 * Beim Anlegen registriert es den Schalter und hinzugefügte Settings
 * beim Besitzer-Modul.
 *
 * <p>Ein Team-Update kann das Teilfeature sperren (abgeschaltet / Vexo+ /
 * Beta / Freischaltcode). Dann ist es nicht aktiv und lässt sich nicht
 * einschalten.</p>
 */
public final class SubFeature {

    public final String id;
    public final String label;
    public final String desc;
    /** true = immer an, kein eigener Schalter. */
    public final boolean alwaysOn;
    /** Angekündigt, aber noch nicht verfügbar → nie aktiv, nicht schaltbar. */
    public boolean soon;

    public boolean on;
    private final List<Setting<?>> shown = new ArrayList<>();
    private final Module owner;
    private Setting.Toggle toggle;

    SubFeature(Module owner, String id, String label, String desc, boolean alwaysOn, boolean defaultOn) {
        this.owner = owner;
        this.id = id;
        this.label = label;
        this.desc = desc;
        this.alwaysOn = alwaysOn;
        // alwaysOn forces on to true whatever defaultOn says.
        this.on = alwaysOn || defaultOn;
        // alwaysOn features get no toggle. toggle stays null, and setOn returns early for them.
        if (!alwaysOn) {
            // The setting id is prefixed, e.g. id "x" becomes "feat.x". The owner is notified on
            // every set, even when the value does not change.
            this.toggle = Setting.toggle("feat." + id, label, () -> on, v -> {
                on = v;
                owner.onFeatureChanged(this);
            });
            owner.register(toggle);
        }
    }

    /** Hängt ein eigenes Setting ans Teilfeature — angezeigt und beim
     *  Modul registriert. Rückgabe für Verkettung. */
    public SubFeature add(Setting<?> setting) {
        // Unlike show(), this also registers the setting with the owner.
        owner.register(setting);
        shown.add(setting);
        return this;
    }

    /** Zeigt ein anderswo registriertes Setting im Teilfeature an — rein
     *  optisch, es wird hier nicht registriert. {@code null} wird ignoriert. */
    public SubFeature show(Setting<?> setting) {
        if (setting != null) shown.add(setting);
        return this;
    }

    /** Markiert das Teilfeature als ANGEKÜNDIGT: aus und nicht schaltbar. */
    public SubFeature soon() {
        soon = true;
        // Set directly, not through the toggle, so onFeatureChanged is not called here.
        on = false; // auch direkte Abfragen von on sehen es als aus
        return this;
    }

    /** Der Schalter, oder {@code null} bei {@link #alwaysOn}. */
    public Setting.Toggle toggle() {
        return toggle;
    }

    /** Die angezeigten Settings in Anzeige-Reihenfolge. */
    public List<Setting<?>> settings() {
        // Returns the internal list itself, so changes by callers alter what is shown.
        return shown;
    }

    // ----

    /** Gesperrt: vom Team abgeschaltet oder ein Zugangsrecht fehlt. */
    public boolean locked() {
        return Products.featureOff(owner.id, id) || accessLock() != null;
    }

    /**
     * Fehlendes Zugangsrecht für das Teilfeature (z. B. Vexo+, Beta,
     * Freischaltcode).
     *
     * @return die Art der Sperre ("plus", "beta", "code", …) oder {@code null}
     */
    public String accessLock() {
        return Products.featureLock(owner.id, id);
    }

    /** Badge wie ihn die Karte zeigt. Gibt es immer, wenn {@link #locked()} wahr ist. */
    public String lockBadge() {
        // No access lock means the team disabled the feature. That case and any unknown kind get
        // the generic badge.
        String l = accessLock();
        if (l == null) return "GESPERRT";
        switch (l) {
            case "plus": return "VEXO+";
            case "beta": return "BETA";
            case "code": return "CODE";
            default: return "GESPERRT";
        }
    }

    /** Warum? — für Tooltip/Hinweistext des gesperrten Teilfeatures. */
    public String lockInfo() {
        String l = accessLock();
        if (l == null) return "Vom VexoClient-Team deaktiviert.";
        switch (l) {
            case "plus": return "Diese Option gibt es nur mit Vexo+.";
            case "beta": return "Diese Option ist nur für Beta-Tester.";
            case "code": return "Diese Option braucht einen Freischaltcode (Launcher > Kosmetik > Code einlösen).";
            // Any unrecognised lock kind gets the offline text.
            default: return "Offline: Freischaltung kann nicht geprüft werden.";
        }
    }

    /** Wirkt das Teilfeature gerade? (angekündigt → nein; gesperrt/Recht fehlt → nein.) */
    public boolean active() {
        // soon and locks override on; even alwaysOn features are inactive while locked.
        return !soon && !locked() && (alwaysOn || on);
    }

    /** Schaltet das Teilfeature. Sperren gewinnt: dann bleibt es unverändert. */
    public void setOn(boolean v) {
        if (alwaysOn || soon || locked() || toggle == null) return;
        // Goes through the toggle so the owner receives onFeatureChanged.
        toggle.set(v);
    }
}
