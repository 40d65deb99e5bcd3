package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.settings.Setting;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Item-Physik fuer Items am Boden: sie liegen flach, ueberschlagen sich in der
 * Luft und schaukeln im Wasser. Optional bleiben Bloecke aufrecht.
 *
 * Der Zustand je gerendertem Item wird ueber {@link #track} gemerkt und in
 * {@link #pose} ausgewertet.
 */
public final class ItemPhysics extends FeatureModule {
    /**
     * Set by the constructor, and the last instance built wins. Until then the static accessors
     * return false or null.
     */
    private static ItemPhysics instance;

    /** Nur flache Items hinlegen ([true] = Bloecke bleiben wie gewohnt aufrecht). */
    public boolean flatOnly = false;
    /** Drehen ueberhaupt, solange das Item in der Luft ist. */
    public boolean tumble = true;
    /** Wie schnell es dreht, in Prozent (100 = normal). */
    public float tumbleSpeed = 100f;
    /** Im Wasser treiben. */
    public boolean swim = true;
    /** Groesse der Items am Boden, in Prozent (100 = normal). */
    public float size = 100f;

    /** Zustand -> {am Boden, im Wasser, Block}. */
    private static final Map<Object, boolean[]> INFO = new WeakHashMap<>();

    ItemPhysics() {
        super("itemphysics", "Item-Physik");
        instance = this;
        options()
                .add(Setting.toggle("tumble", "In der Luft überschlagen", () -> tumble, v -> tumble = v)
                        .tip("Geworfene und fallende Items drehen sich, bis sie landen - dann liegen sie flach."))
                .add(Setting.slider("tumblespeed", "Drehgeschwindigkeit", 25, 300, 25, " %",
                        () -> tumbleSpeed, v -> tumbleSpeed = v))
                .add(Setting.toggle("swim", "Im Wasser treiben", () -> swim, v -> swim = v)
                        .tip("Items im Wasser schaukeln sanft an der Oberfläche."))
                .add(Setting.toggle("flatonly", "Blöcke aufrecht lassen", () -> flatOnly, v -> flatOnly = v)
                        .tip("Nur flache Items (Werkzeuge, Erze, Essen ...) hinlegen, Blöcke stehen wie gewohnt."))
                .add(Setting.slider("size", "Größe am Boden", 50, 200, 10, " %",
                        () -> size, v -> size = v));
    }

    /** Laeuft das Modul gerade. */
    public static boolean on() {
        return instance != null && instance.enabled;
    }

    public static boolean flatOnlyOn() {
        return instance != null && instance.flatOnly;
    }

    public static ItemPhysics get() {
        return instance;
    }

    /** Merkt sich den Zustand eines gerade gerenderten Items. */
    public static void track(Object state, boolean ground, boolean water, boolean block) {
        // Nothing is recorded while the module is off. WeakHashMap drops an entry once its state
        // object is no longer referenced elsewhere, so entries don't pile up.
        if (!on() || state == null) return;
        boolean[] b = INFO.get(state);
        // The array is reused, so later frames only overwrite the three flags.
        if (b == null) INFO.put(state, b = new boolean[3]);
        b[0] = ground;
        b[1] = water;
        b[2] = block;
    }

    public static boolean[] info(Object state) {
        boolean[] b = INFO.get(state);
        // An unknown state counts as on the ground, not in water and not a block. Callers share
        // the DEFAULT array and must not change it.
        return b != null ? b : DEFAULT;
    }

    private static final boolean[] DEFAULT = {true, false, false};

    /**
     * Die Lage fuer EIN Item.
     *
     * Rueckgabe in {@code out}: {flach (1/0), Drehung in der Luft, Hoehe, Schaukeln, Groesse}.
     */
    public float[] pose(Object state, float realAge, float offset, float[] out) {
        boolean[] i = info(state);
        boolean ground = i[0], water = i[1] && swim, block = i[2];
        // Bloecke bleiben auf Wunsch wie das Spiel sie rendert
        boolean flat = !flatOnly || !block;

        out[0] = flat ? 1f : 0f;  // flach hinlegen
        // Flat items are raised by 0.03.
        out[1] = 0f; out[2] = flat ? 0.03f : 0f; out[3] = 0f; // Drehung, Hoehe, Schaukeln
        out[4] = size / 100f;     // Groesse

        // Water takes priority over tumbling. With swim off, an item in water is treated like one
        // on land or in the air.
        if (water) {
            // schwimmt: schaukelt auf der Oberflaeche
            out[2] += (float) Math.sin(realAge / 9.0 + offset * 3.0) * 0.035f + 0.06f;
            out[3] = (float) Math.sin(realAge / 13.0 + offset * 5.0) * 9f;
        } else if (!ground && tumble) {
            // in der Luft ueberschlagen, ueber offset gestreut
            out[1] = (realAge * 14f * tumbleSpeed / 100f + offset * 57.3f) % 360f;
        }
        return out;
    }
}
