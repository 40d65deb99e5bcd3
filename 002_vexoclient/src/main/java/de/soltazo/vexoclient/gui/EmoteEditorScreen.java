/*
 * Provides an in-game panel for building keyframe emotes: each pose is a 19-float array kept in
 * the parallel lists keys and times, and it is edited through six sliders and a grid of buttons.
 * Every edit runs through setValue or a click handler, which then calls updatePreview. That
 * rebuilds a CustomEmotes.Emote with build and hands it to Emotes.preview, either as one still
 * pose or, while playing, as the whole time-sorted sequence. method_25426 forces the perspective
 * option to field_26666 and remembers the previous value, which method_25432 restores after
 * clearing the preview. save writes the same built emote as pretty-printed JSON into
 * CustomEmotes.dir().
 */
package de.soltazo.vexoclient.gui;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.soltazo.vexoclient.module.CustomEmotes;
import de.soltazo.vexoclient.module.Emotes;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5498;

/**
 * Animations-Editor für Nutzer-Emotes: Eine Pose bearbeiten (Körperteil wählen,
 * Achsen einstellen), weitere Posen zu anderen Zeitpunkten hinzufügen. Die Figur
 * ist live in der Drittperson-Ansicht zu sehen; gespeichert wird ins
 * Emote-Verzeichnis (Emote-Rad).
 */
public class EmoteEditorScreen extends class_437 {

    /**
     * The index of a part times 3 gives the start of its three axis values in a pose array, so
     * part 2 ("R. Arm") owns indices 6 to 8; index 18 holds the lift value.
     */
    private static final String[] PARTS = {"Kopf", "Körper", "R. Arm", "L. Arm", "R. Bein", "L. Bein"};
    private static final String[] AXES = {"Vor / zurück", "Drehen", "Seitlich"};
    /**
     * Panel width; the sliders span PW - 16 = 160 px, which matches SX and the drag arithmetic.
     */
    private static final int PW = 176;
    private static final int ROW = 22;

    private final class_437 parent;
    /**
     * times and keys are parallel: entry i of times is the moment of pose i, and every insert or
     * remove must touch both lists at the same index.
     */
    private final List<Float> times = new ArrayList<>();
    private final List<float[]> keys = new ArrayList<>();
    private String id;
    private String name;
    private float len = 1.5f;
    private boolean loop = true;
    private boolean playing;
    private long playStart;
    /**
     * Index of the selected pose in keys/times; all slider reads and writes go to this pose.
     */
    private int key;
    /** Gewähltes Körperteil (Index in PARTS). */
    private int part = 2;
    /**
     * Slider index being dragged, or -1 when none; the drag and release handlers act only while it
     * is 0 or more.
     */
    private int dragSlider = -1;

    private int pick = -1; // -1 = "neuer Emote", sonst Index in CustomEmotes.local()
    /**
     * Perspective value to restore on close; it stays null when the screen did not change the
     * perspective.
     */
    private class_5498 savedCamera;
    private String status = "";
    /**
     * Wall-clock millisecond until which status replaces the default hint text.
     */
    private long statusUntil;

    public EmoteEditorScreen(class_437 parent) {
        super(class_2561.method_43470("Emote-Editor"));
        this.parent = parent;
        newEmote();
    }

    /** Frischer Entwurf: Ruhepose (0 s) -> Endpose (0,5 s), Länge 1,0 s. */
    private void newEmote() {
        id = "e" + Long.toHexString(System.currentTimeMillis()).substring(3);
        name = "Emote " + LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
        times.clear();
        keys.clear();
        // The pose array has 18 angle slots for 6 parts times 3 axes, plus the lift slot at index
        // 18.
        float[] a = new float[19];
        // Index 8 is the "Seitlich" axis of "R. Arm", so the draft raises the right arm to 150°
        // and lowers it to 120° at the second pose.
        a[8] = 150f;
        float[] b = a.clone();
        b[8] = 120f;
        times.add(0f);
        keys.add(a);
        times.add(0.5f);
        keys.add(b);
        len = 1f;
        loop = true;
        key = 0;
    }

    /**
     * Copies each pose array so that editing sliders never mutates the arrays held by the loaded
     * emote.
     */
    private void load(CustomEmotes.Emote e) {
        id = e.id();
        name = e.name();
        len = e.len();
        loop = e.loop();
        times.clear();
        keys.clear();
        for (CustomEmotes.Key k : e.keys()) {
            times.add(k.t());
            keys.add(k.v().clone());
        }
        key = 0;
    }

    /**
     * With onlyCurrentKey the result is a single pose at time 0, a still frame; otherwise all
     * poses are kept, each time is clamped to len, and the list is sorted, because the editor list
     * may be out of time order after the "Zeitpunkt" slider is moved.
     */
    private CustomEmotes.Emote build(boolean onlyCurrentKey) {
        List<CustomEmotes.Key> ks = new ArrayList<>();
        if (onlyCurrentKey) {
            // Cloned so that the preview holds a snapshot rather than the live array that the
            // sliders keep changing.
            ks.add(new CustomEmotes.Key(0f, keys.get(key).clone()));
        } else {
            for (int i = 0; i < keys.size(); i++) {
                ks.add(new CustomEmotes.Key(Math.min(times.get(i), len), keys.get(i).clone()));
            }
            ks.sort((x, y) -> Float.compare(x.t(), y.t()));
        }
        return new CustomEmotes.Emote(id, name, len, loop, "", ks, "");
    }

    /**
     * While playing, the full sequence is sent with the stored playStart so the animation runs on
     * from when play was pressed; otherwise the current pose is sent with the present time.
     */
    private void updatePreview() {
        Emotes.preview(build(!playing), playing ? playStart : System.nanoTime());
    }

    @Override
    protected void method_25426() {
        if (field_22787.field_1690.method_31044() != class_5498.field_26666) {
            // Only the first remembered value is kept, so a later init cannot overwrite the
            // original with field_26666 and close restores what the player had before.
            if (savedCamera == null) savedCamera = field_22787.field_1690.method_31044();
            field_22787.field_1690.method_31043(class_5498.field_26666);
        }
        updatePreview();
    }

    @Override
    public void method_25432() {
        // Clears the preview first so the figure no longer shows the draft once the screen is
        // gone.
        Emotes.preview(null, 0L);
        if (savedCamera != null) {
            field_22787.field_1690.method_31043(savedCamera);
            savedCamera = null;
        }
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Left edge of the panel: right-aligned with an 8 px margin.
     */
    private int px() {
        return field_22789 - PW - 8;
    }

    // ===================== Zeichnen =====================

    private int sliderY(int slot) {
        // Slots 0 to 5 are the sliders, 22 px apart starting at y 92; slot 6 is where the button
        // rows begin.
        return 92 + slot * ROW;
    }

    @Override
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {
        // Leer: kein Hintergrund, die Vorschau-Figur bleibt sichtbar.
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25394(ctx, mouseX, mouseY, delta);
        int x = px(), y = 8;
        // Panel height: sliderY(6) is 224, plus 74 px for two button rows and up to three hint
        // lines, giving 298.
        int h = sliderY(6) + 74;
        VexoUI.rrect(ctx, x, y, PW, h, 10, 0xE6141220);
        VexoUI.tb(ctx, field_22793, "Emote-Editor", x + 10, y + 8, 0xFFFFFFFF);
        VexoUI.t(ctx, field_22793, "×", x + PW - 14, y + 8, 0xFFB9B7C9);

        // Emote-Auswahl
        var local = CustomEmotes.local();
        // Math.min keeps the index inside the list if it has shrunk since pick was chosen.
        String which = pick < 0 ? "Neu: " + name : local.get(Math.min(pick, local.size() - 1)).name();
        btn(ctx, x + 8, y + 24, 16, "◀", mouseX, mouseY, false);
        VexoUI.tc(ctx, field_22793, VexoUI.fit(field_22793, which, PW - 60), x + PW / 2, y + 28, 0xFFE6E4F0);
        btn(ctx, x + PW - 24, y + 24, 16, "▶", mouseX, mouseY, false);

        // Körperteil 3x2
        for (int i = 0; i < PARTS.length; i++) {
            // Lays the six part buttons out as 3 columns of 53 px by 2 rows of 18 px; the click
            // handler repeats the same geometry.
            int bx = x + 8 + (i % 3) * 53, by = y + 44 + (i / 3) * 18;
            btn(ctx, bx, by, 50, PARTS[i], mouseX, mouseY, i == part);
        }

        // Pose-Editor
        for (int i = 0; i < 6; i++) {
            int sy = sliderY(i);
            if (i == 4) { // Zeitleiste über dem Zeitpunkts-Slider
                int kx = x + 8;
                // Shows at most 12 pose buttons even though up to 64 poses are allowed; poses past
                // the 12th cannot be selected here.
                for (int k = 0; k < keys.size() && k < 12; k++) {
                    btn(ctx, kx, sy - 20, 12, String.valueOf(k + 1), mouseX, mouseY, k == key);
                    kx += 14;
                }
            }
            slider(ctx, x + 8, sy, PW - 16, i, mouseX, mouseY);
        }

        // Three buttons with two 3 px gaps across 160 px: (176 - 16 - 6) / 3 = 51.
        int by = sliderY(6) + 2, bw = (PW - 16 - 6) / 3; // 51
        btn(ctx, x + 8, by, bw, "+ Pose", mouseX, mouseY, false);
        btn(ctx, x + 11 + bw, by, bw, "− Pose", mouseX, mouseY, false);
        btn(ctx, x + 14 + 2 * bw, by, bw, "Spiegeln", mouseX, mouseY, false);
        btn(ctx, x + 8, by + 18, bw, loop ? "Schleife ✔" : "Einmal", mouseX, mouseY, loop);
        btn(ctx, x + 11 + bw, by + 18, bw, playing ? "Stopp" : "Abspielen", mouseX, mouseY, playing);
        btn(ctx, x + 14 + 2 * bw, by + 18, bw, "Speichern", mouseX, mouseY, true);

        // A recent save result stays visible for 5 seconds, then the default hint returns.
        String tip = System.currentTimeMillis() < statusUntil ? status
                : "Pose einstellen · Doppelklick auf Regler = 0 · Name später im Launcher ändern";
        for (String l : VexoUI.wrap(field_22793, tip, PW - 16, 3)) {
            VexoUI.small(ctx, field_22793, l, x + 8, by + 40, 0xFFA9A7BC);
            by += 9;
        }
    }

    private void btn(class_332 ctx, int x, int y, int w, String text, int mx, int my, boolean on) {
        // Hover test over the 15 px tall button box; the selected state takes colour priority over
        // hover.
        boolean h = in(mx, my, x, y, w, 15);
        VexoUI.rrect(ctx, x, y, w, 15, 5, on ? 0xFF7C5CFF : h ? 0x40FFFFFF : 0x22FFFFFF);
        VexoUI.tc(ctx, field_22793, VexoUI.fit(field_22793, text, w - 4), x + w / 2, y + 4, 0xFFFFFFFF);
    }

    private static final int SX = 160; // Regler-Spurbreite

    private void slider(class_332 ctx, int x, int y, int w, int i, int mx, int my) {
        float[] r = range(i);
        float v = value(i);
        VexoUI.small(ctx, field_22793, label(i), x, y, 0xFFA9A7BC);
        String val = fmt(i, v);
        VexoUI.small(ctx, field_22793, val, x + w - VexoUI.tw(field_22793, val) * 0.75F, y, 0xFFFFFFFF);
        int ty = y + 12;
        // Spur normiert auf den Bereich des jeweiligen Reglers
        ctx.method_25294(x, ty, x + w, ty + 3, 0x30FFFFFF);
        // Fraction of the track where the value 0 lies, if 0 is inside the range; e.g. -180..180
        // gives 0.5, while the time and length ranges start at 0 or above and use 0.
        float zero = r[0] < 0 && r[1] > 0 ? (0 - r[0]) / (r[1] - r[0]) : 0f;
        float f = (v - r[0]) / (r[1] - r[0]);
        // The fill runs between zero and the value, so 90° on a 160 px track fills from 80 to 120
        // px and -90° from 40 to 80 px.
        int a = x + Math.round(Math.min(zero, f) * w), b = x + Math.round(Math.max(zero, f) * w);
        // Math.max keeps the fill at least 1 px wide when the value equals zero.
        ctx.method_25294(a, ty, Math.max(a + 1, b), ty + 3, 0xFF7C5CFF);
        int hx = x + Math.round(f * w);
        boolean h = dragSlider == i || in(mx, my, x - 4, ty - 4, w + 8, 11);
        VexoUI.rrect(ctx, hx - 4, ty - 3, 8, 9, 4, h ? 0xFFFFFFFF : 0xFFE0DCF5);
    }

    /**
     * Half-open box test: the right and bottom edges are excluded.
     */
    private static boolean in(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    // ===================== Interaktion =====================

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        double mx = click.comp_4798(), my = click.comp_4799();
        int x = px(), y = 8;
        // Close hit box around the "×" glyph drawn at x + PW - 14.
        if (in(mx, my, x + PW - 18, y + 4, 14, 14)) {
            method_25419();
            return true;
        }
        var local = CustomEmotes.local();
        if (in(mx, my, x + 8, y + 24, 16, 15) || in(mx, my, x + PW - 24, y + 24, 16, 15)) {
            // Both arrows share one branch; the click side of the panel centre picks the
            // direction.
            int dir = mx < x + PW / 2 ? -1 : 1, n = local.size() + 1;
            // pick runs from -1 ("new") to size - 1; shifting by 1 before floorMod makes it wrap.
            // With 2 saved emotes, n is 3: from -1 going back gives floorMod(-1, 3) - 1 = 1, the
            // last one, and from 1 going forward gives floorMod(3, 3) - 1 = -1.
            pick = Math.floorMod(pick + 1 + dir, n) - 1; // -1 = Neu
            if (pick < 0) newEmote(); else load(local.get(pick));
            playing = false;
            updatePreview();
            return true;
        }
        for (int i = 0; i < PARTS.length; i++) {
            int bx = x + 8 + (i % 3) * 53, by = y + 44 + (i / 3) * 18;
            if (in(mx, my, bx, by, 50, 15)) {
                part = i;
                return true;
            }
        }
        // Same row the timeline buttons are drawn on: 20 px above slider 4.
        int ky = sliderY(4) - 20;
        for (int k = 0; k < keys.size() && k < 12; k++) {
            if (in(mx, my, x + 8 + k * 14, ky, 12, 15)) {
                key = k;
                playing = false;
                updatePreview();
                return true;
            }
        }
        for (int i = 0; i < 6; i++) {
            int ty = sliderY(i) + 12;
            // Hit area is the 160 px track widened by 4 px on each side and 13 px tall around it.
            if (in(mx, my, x + 4, ty - 5, SX + 8, 13)) {
                // Double click resets only the three angle sliders and lift; time and length
                // always start a drag instead.
                if (doubled && i != 4 && i != 5) {
                    setValue(i, 0f);
                } else {
                    dragSlider = i;
                    drag(mx);
                }
                return true;
            }
        }
        int by = sliderY(6) + 2, bw = (PW - 16 - 6) / 3;
        // The new pose is a copy of the current one inserted right after it, limited to 64 poses.
        if (in(mx, my, x + 8, by, bw, 15) && keys.size() < 64) {
            float t = Math.min(len, times.get(key) + 0.25f); // neue Pose 0,25 s nach der aktuellen
            // If the pose would land at or past the end, the emote grows by 0.5 s (at most 10 s)
            // first. Example: len 1.0 and current time 0.9 give t = 1.0, so len becomes 1.5 and t
            // becomes 1.15.
            if (t >= len) {
                len = Math.min(10f, len + 0.5f);
                t = Math.min(len, times.get(key) + 0.25f);
            }
            keys.add(key + 1, keys.get(key).clone());
            times.add(key + 1, t);
            key++;
            updatePreview();
            return true;
        }
        // Removing needs at least two poses, so the lists never become empty and keys.get(key)
        // stays valid.
        if (in(mx, my, x + 11 + bw, by, bw, 15) && keys.size() > 1) {
            keys.remove(key);
            times.remove(key);
            // Selection moves to the previous pose, or stays at 0 when the first one was removed.
            key = Math.max(0, key - 1);
            updatePreview();
            return true;
        }
        if (in(mx, my, x + 14 + 2 * bw, by, bw, 15)) { // Pose spiegeln (links↔rechts)
            float[] k = keys.get(key);
            float[] m = k.clone();
            // Swaps right and left arm (slots 6–8 with 9–11) and right and left leg (12–14 with
            // 15–17), keeping axis 0 and negating axes 1 and 2.
            for (int c = 0; c < 3; c++) {
                float sign = c == 0 ? 1f : -1f; // vor/zurück bleibt, Drehen/Seitlich kippen
                m[6 + c] = k[9 + c] * sign;
                m[9 + c] = k[6 + c] * sign;
                m[12 + c] = k[15 + c] * sign;
                m[15 + c] = k[12 + c] * sign;
                // Head and body are not swapped, only their axes 1 and 2 negated; lift at index 18
                // stays unchanged from the clone.
                if (c > 0) {
                    m[c] = -k[c];
                    m[3 + c] = -k[3 + c];
                }
            }
            keys.set(key, m);
            updatePreview();
            return true;
        }
        if (in(mx, my, x + 8, by + 18, bw, 15)) {
            loop = !loop;
            updatePreview();
            return true;
        }
        if (in(mx, my, x + 11 + bw, by + 18, bw, 15)) {
            playing = !playing;
            // Restarts the clock on each toggle so that playback starts from the beginning.
            playStart = System.nanoTime();
            updatePreview();
            return true;
        }
        if (in(mx, my, x + 14 + 2 * bw, by + 18, bw, 15)) {
            save();
            return true;
        }
        return super.method_25402(click, doubled);
    }

    /**
     * Maps the pointer across the 160 px track onto the slider's range. Example: 40 px from the
     * start gives f = 0.25, so an angle becomes -180 + 0.25 × 360 = -90.
     */
    private void drag(double mx) {
        int x = px() + 8, r = SX;
        float[] rg = range(dragSlider);
        // Clamped to 0..1 so dragging past either end pins the value at the range limit.
        float f = (float) Math.max(0, Math.min(1, (mx - x) / r));
        setValue(dragSlider, rg[0] + f * (rg[1] - rg[0]));
    }

    @Override
    public boolean method_25403(class_11909 click, double dx, double dy) {
        if (dragSlider >= 0) {
            drag(click.comp_4798());
            return true;
        }
        return super.method_25403(click, dx, dy);
    }

    @Override
    public boolean method_25406(class_11909 click) {
        if (dragSlider >= 0) {
            // Ends the drag and consumes the release so it is not passed on.
            dragSlider = -1;
            return true;
        }
        return super.method_25406(click);
    }

    /**
     * Slider ranges: 0–2 angles in degrees, 3 lift, 4 time of the current pose (up to len), 5
     * total length in seconds.
     */
    private float[] range(int i) {
        return switch (i) {
            case 3 -> new float[]{-12f, 12f};
            case 4 -> new float[]{0f, len};
            case 5 -> new float[]{0.2f, 10f};
            default -> new float[]{-180f, 180f};
        };
    }

    /**
     * Slots 0–2 read the selected part's three axes from the current pose; 3 reads lift, 4 the
     * pose's time, 5 the emote length.
     */
    private float value(int i) {
        float[] k = keys.get(key);
        return switch (i) {
            case 3 -> k[18];
            case 4 -> times.get(key);
            case 5 -> len;
            default -> k[part * 3 + i];
        };
    }

    private void setValue(int i, float v) {
        float[] k = keys.get(key);
        switch (i) {
            // Lift snaps to 0.5 steps, e.g. 3.7 becomes 3.5.
            case 3 -> k[18] = Math.round(v * 2) / 2f;
            // Example: 0.537 becomes round(10.74) / 20 = 0.55.
            case 4 -> times.set(key, Math.round(v * 20) / 20f); // 0,05-s-Raster
            case 5 -> {
                // Length snaps to 0.1 s, and every pose time above the new length is pulled down
                // to it, so no pose lies past the end.
                len = Math.round(v * 10) / 10f;
                for (int j = 0; j < times.size(); j++) // Zeitpunkte passen sich an
                    times.set(j, Math.min(times.get(j), len));
            }
            default -> k[part * 3 + i] = Math.round(v); // Winkel ganzzahlig
        }
        updatePreview();
    }

    private static String label(int i) {
        return switch (i) {
            case 3 -> "Hüpfen / Ducken"; // Körper hoch/runter
            case 4 -> "Zeitpunkt";
            case 5 -> "Länge";
            default -> AXES[i];
        };
    }

    /**
     * Time and length show two decimals with a unit, lift one decimal, angles whole degrees.
     */
    private String fmt(int i, float v) {
        if (i == 4 || i == 5) return String.format("%.2f s", v);
        if (i == 3) return String.format("%.1f", v);
        return Math.round(v) + "°";
    }

    // ===================== Speichern =====================

    private void save() {
        // The JSON mirrors build(false): times already clamped to len and sorted.
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        o.addProperty("len", len);
        o.addProperty("loop", loop);
        o.addProperty("music", "");
        JsonArray arr = new JsonArray();
        // Order must match PARTS, since part p reads slots p * 3 to p * 3 + 2.
        String[] parts = {"head", "body", "rarm", "larm", "rleg", "lleg"};
        CustomEmotes.Emote e = build(false);
        for (CustomEmotes.Key k : e.keys()) {
            JsonObject ko = new JsonObject();
            ko.addProperty("t", k.t());
            for (int p = 0; p < parts.length; p++) {
                JsonArray a = new JsonArray();
                for (int c = 0; c < 3; c++) a.add(k.v()[p * 3 + c]);
                ko.add(parts[p], a);
            }
            ko.addProperty("lift", k.v()[18]);
            arr.add(ko);
        }
        o.add("keys", arr);
        try {
            Path dir = CustomEmotes.dir();
            Files.createDirectories(dir);
            // Characters outside letters, digits, underscore and hyphen are dropped from the id to
            // form the file name.
            Path f = dir.resolve(id.replaceAll("[^A-Za-z0-9_-]", "") + ".json");
            // Writing to a temporary file and then moving it over the target means the existing
            // file is replaced only after the whole text was written.
            Path tmp = dir.resolve(f.getFileName() + ".tmp");
            Files.writeString(tmp, new GsonBuilder().setPrettyPrinting().create().toJson(o),
                    StandardCharsets.UTF_8);
            Files.move(tmp, f, StandardCopyOption.REPLACE_EXISTING);
            status = "Gespeichert: „" + name + "“ - liegt jetzt im Emote-Rad (Taste G).";
        } catch (Exception ex) {
            status = "Speichern fehlgeschlagen: " + ex.getMessage();
        }
        // Set on success and on failure alike, so either message shows for 5 seconds.
        statusUntil = System.currentTimeMillis() + 5000;
    }
}
