package de.soltazo.vexoclient.module;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.soltazo.vexoclient.VexoClient;
import de.soltazo.vexoclient.config.VexoPaths;
import de.soltazo.vexoclient.settings.Setting;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Groesse, Position und Drehung der Items in der Hand, als Standard je Hand
 * und optional eigene Werte je Item. Standard ist "Klein (Edit-Look)".
 */
public final class ItemScale extends FeatureModule {
    // Indizes in der Slider-Reihenfolge
    public static final int SIZE = 0, X = 1, Y = 2, Z = 3, RX = 4, RY = 5, RZ = 6;
    /**
     * These parallel arrays are indexed by SIZE to RZ. They must stay at length 7, in the same
     * order as VALUES and the per-item arrays.
     */
    public static final String[] LABELS = {"Größe", "Links / Rechts", "Unten / Oben", "Nah / Weit", "Kippen", "Drehen", "Neigen"};
    public static final float[] MIN = {10, -50, -50, -50, -180, -180, -180};
    public static final float[] MAX = {200, 50, 50, 50, 180, 180, 180};
    public static final float[] STEP = {5, 1, 1, 1, 5, 5, 5};
    public static final String[] SUFFIX = {" %", "", "", "", "°", "°", "°"};

    // Namen der Vorlagen - die Werte stehen in VALUES am gleichen Index
    private static final String[] PRESETS = {"Eigene Werte", "Klein (Edit-Look)", "Sehr klein", "Klein + tief", "Normal", "Groß"};
    // Vorlagen: {size, x, y, z, rx, ry, rz}
    private static final float[][] VALUES = {
            null, // Eigene Werte
            {75, 0, 0, 0, 0, 0, 0},      // Klein (Edit-Look)
            {50, 4, -2, 0, 0, 0, 0},     // Sehr klein
            {70, 2, -12, 0, 0, 0, 0},    // Klein + tief
            {100, 0, 0, 0, 0, 0, 0},     // Normal
            {130, -4, 2, 0, 0, 0, 0},    // Groß
    };

    // Standardwerte fuer beide Haende, kommen aus dem gewaehlten Preset
    public float mSize = 75, mX = 0, mY = 0, mZ = 0, mRx = 0, mRy = 0, mRz = 0;
    public float oSize = 75, oX = 0, oY = 0, oZ = 0, oRx = 0, oRy = 0, oRz = 0;
    public boolean mirror = true;
    public boolean emptyHand = false;
    /** Eigene Werte je Item ({@link #editItem}) benutzen. */
    public boolean perItem = true;
    /** Gewaehltes Preset (Index in PRESETS); "Eigene Werte" = 0. */
    private int preset = 1;

    // Wiederverwendete Ergebnis-Buffer, einer pro Hand - spart Allokationen pro Frame.
    private final float[] bufMain = new float[7], bufOff = new float[7];

    // Eigene Werte je Item: Item-id -> {size,x,y,z,rx,ry,rz} (die Slider-Reihenfolge).
    private final Map<String, float[]> items = new HashMap<>();
    /**
     * Set before reading, so a failed read is not retried on every call.
     */
    private boolean loaded;

    /** Aktuelles Vorschau-Objekt, wird von aussen gesetzt und gelesen. */
    public static volatile Object preview;

    private static ItemScale instance;

    ItemScale() {
        super("itemscale", "Item-Größe (Scale)");
        instance = this;
        // Picking a preset overwrites both hands. Picking 0 leaves the current values as they are.
        options().add(Setting.choice("preset", "Vorlage (Standard)", PRESETS, () -> preset, v -> {
                    preset = v;
                    apply(v);
                }).tip("Ein Klick setzt Größe und Position beider Hände. Einzelne Items stellst du im Editor ein."))
                .add(Setting.toggle("peritem", "Eigene Werte pro Item benutzen", () -> perItem, v -> perItem = v)
                        .tip("Im Editor (Modul „Item-Größe: Editor“) Items auswählen und einzeln einstellen - mit Live-Vorschau."))
                .add(Setting.toggle("mirror", "Linke Hand wie rechte (gespiegelt)", () -> mirror, v -> mirror = v))
                .add(Setting.toggle("empty", "Auch leere Hand (Arm) ändern", () -> emptyHand, v -> emptyHand = v));
        card("main", "Rechte Hand", "Standard für alle Items ohne eigene Werte")
                .add(slider("msize", "Größe", 10, 200, 5, " %", () -> mSize, v -> mSize = v))
                .add(slider("mx", "Links / Rechts", -50, 50, 1, "", () -> mX, v -> mX = v))
                .add(slider("my", "Unten / Oben", -50, 50, 1, "", () -> mY, v -> mY = v))
                .add(slider("mz", "Nah / Weit", -50, 50, 1, "", () -> mZ, v -> mZ = v))
                .add(slider("mrx", "Kippen (vor/zurück)", -180, 180, 5, "°", () -> mRx, v -> mRx = v))
                .add(slider("mry", "Drehen (links/rechts)", -180, 180, 5, "°", () -> mRy, v -> mRy = v))
                .add(slider("mrz", "Neigen (seitlich)", -180, 180, 5, "°", () -> mRz, v -> mRz = v));
        card("off", "Linke Hand", "Item in der zweiten Hand (nur wenn „wie rechte“ aus ist)")
                .add(slider("osize", "Größe", 10, 200, 5, " %", () -> oSize, v -> oSize = v))
                .add(slider("ox", "Innen / Außen", -50, 50, 1, "", () -> oX, v -> oX = v))
                .add(slider("oy", "Unten / Oben", -50, 50, 1, "", () -> oY, v -> oY = v))
                .add(slider("oz", "Nah / Weit", -50, 50, 1, "", () -> oZ, v -> oZ = v))
                .add(slider("orx", "Kippen (vor/zurück)", -180, 180, 5, "°", () -> oRx, v -> oRx = v))
                .add(slider("ory", "Drehen", -180, 180, 5, "°", () -> oRy, v -> oRy = v))
                .add(slider("orz", "Neigen (seitlich)", -180, 180, 5, "°", () -> oRz, v -> oRz = v));
    }

    public static ItemScale get() {
        return instance;
    }

    /** Slider, der das Preset auf "Eigene Werte" zieht (manuelles Anfassen soll reichen). */
    private Setting<?> slider(String id, String label, float min, float max, float step, String suf, Supplier<Float> g, Consumer<Float> s) {
        return Setting.slider(id, label, min, max, step, suf, g, v -> {
            s.accept(v);
            // Every write through these sliders switches the choice to "Eigene Werte".
            preset = 0;
        });
    }

    /** Preset anwenden (rechte und linke Hand). */
    private void apply(int p) {
        // Index 0 has null values and is skipped, as is any index out of range.
        if (p <= 0 || p >= VALUES.length) return;
        float[] v = VALUES[p];
        mSize = oSize = v[0];
        mX = oX = v[1];
        mY = oY = v[2];
        mZ = oZ = v[3];
        mRx = oRx = v[4];
        mRy = oRy = v[5];
        mRz = oRz = v[6];
    }

    /** Soll das Modul die Hand ueberhaupt anfassen ({@code emptyHand} siehe oben). */
    public boolean active(boolean empty) {
        // With emptyHand off, an empty hand is left untouched.
        return enabled && (emptyHand || !empty);
    }

    /** Die Standardwerte als frische Liste - Basis fuer ein neues Item. */
    public float[] defaults() {
        // A new array on each call, so a stored item never shares it with the hand values.
        return new float[]{mSize, mX, mY, mZ, mRx, mRy, mRz};
    }

    /** Eigene Werte eines Items (nur lesen, nicht anlegen). */
    public float[] itemValues(String id) {
        load();
        return id == null ? null : items.get(id);
    }

    /** Eigene Werte eines Items holen, bei Bedarf aus den Standardwerten anlegen. */
    public float[] editItem(String id) {
        load();
        // The array returned is the one stored in the map. Changes to it take effect at once but
        // reach disk only through save().
        return items.computeIfAbsent(id, k -> defaults());
    }

    /** Eigene Werte eines Items loeschen (zurueck zu Standard). */
    public void resetItem(String id) {
        load();
        // The file is written only when something was actually removed.
        if (items.remove(id) != null) save();
    }

    public boolean hasItem(String id) {
        load();
        return items.containsKey(id);
    }

    /** Anzahl der Items mit eigenen Werten. */
    public int itemCount() {
        load();
        return items.size();
    }

    /**
     * Werte fuer ein Item, bereits fuer den Renderer umgerechnet:
     * {x, y, -z, rotX, rotY, rotZ, scale}. Position als Bruchteil (Wert / 100),
     * Drehung in Grad, Skala als Faktor (mindestens 0.1). Ohne eigene Werte
     * greifen die Standardwerte der jeweiligen Hand.
     */
    public float[] values(boolean offHand, String itemId) {
        // o is true only for the left hand with mirror off. In that case the left-hand values
        // apply and per-item values are ignored. With mirror on, the left hand uses the right-hand
        // values.
        boolean o = offHand && !mirror;
        // One buffer per hand, overwritten on the next call for that hand. Copy it if the values
        // must be kept.
        float[] r = offHand ? bufOff : bufMain;
        float[] own = ((perItem && !o)) ? itemValues(itemId) : null;
        if (own != null) {
            // For example, own {75, 2, -12, 10, 0, 0, 0} becomes {0.02, -0.12, -0.1, 0, 0, 0,
            // 0.75}.
            r[0] = own[1] / 100f;
            r[1] = own[2] / 100f;
            r[2] = -own[3] / 100f;
            r[3] = own[4];
            r[4] = own[5];
            r[5] = own[6];
            r[6] = Math.max(0.1f, own[0] / 100f);
        } else {
            r[0] = (o ? oX : mX) / 100f;
            r[1] = (o ? oY : mY) / 100f;
            r[2] = -(o ? oZ : mZ) / 100f;
            r[3] = o ? oRx : mRx;
            r[4] = o ? oRy : mRy;
            r[5] = o ? oRz : mRz;
            r[6] = Math.max(0.1f, (o ? oSize : mSize) / 100f);
        }
        return r;
    }

    /** Standardwerte einer Hand, ohne eigene Item-Werte. */
    public float[] values(boolean offHand) {
        // A null id finds no own values, so the hand's standard values apply.
        return values(offHand, null);
    }

    /** Eigene Werte einmal von Platte lesen. */
    private void load() {
        if (loaded) return;
        loaded = true;
        try {
            Path src = VexoPaths.read("itemscale.json");
            // With no file, the map stays empty.
            if (!Files.exists(src)) return;
            JsonElement e = JsonParser.parseString(Files.readString(src, StandardCharsets.UTF_8));
            if (e == null || !e.isJsonObject()) return;
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                // Entries that are not an array of exactly 7 are skipped. A non-numeric element
                // throws, which stops loading but keeps the entries already read.
                if (!en.getValue().isJsonArray() || en.getValue().getAsJsonArray().size() != 7) continue;
                float[] v = new float[7];
                for (int i = 0; i < 7; i++)
                    // geklemmt: ein von Hand verschobener Wert darf die GUI nicht sprengen
                    v[i] = Math.max(MIN[i], Math.min(MAX[i], en.getValue().getAsJsonArray().get(i).getAsFloat()));
                items.put(en.getKey(), v);
            }
        } catch (IOException | RuntimeException ex) {
            // Only logs. loaded stays true, so the read is not retried.
            VexoClient.LOGGER.warn("Item-Größe: eigene Werte konnten nicht geladen werden", ex);
        }
    }

    /**
     * Writes the whole map as it is, without clamping.
     */
    public void save() {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, float[]> en : items.entrySet()) {
            JsonArray a = new JsonArray();
            for (float f : en.getValue()) a.add(f);
            o.add(en.getKey(), a);
        }
        Path file = VexoPaths.file("itemscale.json");
        try {
            // Creates the folder on the first save.
            Files.createDirectories(file.getParent());
            Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(o), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            VexoClient.LOGGER.warn("Item-Größe: eigene Werte konnten nicht gespeichert werden", ex);
        }
    }
}
