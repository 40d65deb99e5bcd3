/*
 * Draws a draggable printer window with three tabs and routes mouse input to the controls it has
 * drawn. Each frame, method_25394 empties the hits and sliders lists and redraws the title bar,
 * the tab strip and the chosen tab. Every button, toggle and slider helper appends its clickable
 * area, so click handling uses the layout of the latest frame. Clicks check sliders first, then
 * hits from last added to first, then the title bar to start a window drag. Setting changes write
 * directly into SchematicModule fields and are persisted with ConfigManager.save. Window position,
 * current tab and the allow-confirmation deadline are static, so they outlive a single window
 * instance.
 */
package de.soltazo.vexoclient.gui;

import de.soltazo.vexoclient.config.ConfigManager;
import de.soltazo.vexoclient.module.SchematicModule;
import de.soltazo.vexoclient.printer.Printer;
import de.soltazo.vexoclient.printer.PrinterLogic;
import de.soltazo.vexoclient.printer.PrinterPermission;
import de.soltazo.vexoclient.printer.SchematicCam;
import de.soltazo.vexoclient.schematic.BuildVerifier;
import de.soltazo.vexoclient.schematic.ChestSelection;
import de.soltazo.vexoclient.schematic.MaterialMath;
import de.soltazo.vexoclient.schematic.Schematic;
import de.soltazo.vexoclient.schematic.SchematicManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.class_11909;
import net.minecraft.class_1792;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Fenster fuer den Printer mit den Reitern Steuerung, Einstellungen und Kamera;
 * Fortschritt, Tempo und Boost auf einen Blick.
 */
public class PrinterScreen extends class_437 {
    /**
     * Fixed window size in pixels; clamp, the tooltip placement and the chest-list cutoff are all
     * derived from these values.
     */
    private static final int W = 320, H = 274;
    /**
     * PRESETS and PRESET_TIPS are indexed in parallel by the preset number 0-2 that applyPreset
     * and currentPreset use, so their order must match those methods.
     */
    private static final String[] PRESETS = {"Sicher", "Normal", "Schnell"};
    private static final String[] PRESET_TIPS = {
        "Für Server: ruhiges Tempo (3 Bl./s), kein Boost, hält bei Schaden an. Läuft, dreht, nutzt Hilfsblöcke und füllt nach.",
        "Für die meisten: 6 Bl./s, kein Boost, alle Komfort-Funktionen an.",
        "Einzelspieler: volles Tempo mit Boost (bis 30 Bl./s), größere Reichweite, falsche Blöcke werden abgebaut."};
    /**
     * Title bar height; it also bounds the drag area in method_25402 and sets where the tab row
     * begins.
     */
    private static final int TITLE_H = 16;
    /**
     * The index into TABS is the value stored in tab; the switch in method_25394 maps 1 to
     * settings, 2 to camera and every other value to control.
     */
    private static final String[] TABS = {"STEUERUNG", "EINSTELLUNGEN", "KAMERA"};
    /**
     * -1 marks "never placed", so method_25426 puts the window near the right edge on first open;
     * later openings reuse the last dragged position.
     */
    private static int winX = -1, winY = -1;
    private static int tab = 0;
    /**
     * Deadline in epoch milliseconds for the second click of the allow button; 0 means no
     * confirmation is pending.
     */
    private static long confirmAllowUntil = 0;

    private final class_437 parent;
    /**
     * Rebuilt on every frame; method_25402 tests the entries in reverse, so an area added later
     * takes precedence over an earlier one that overlaps it.
     */
    private final List<Hit> hits = new ArrayList<>();
    private final List<Slider> sliders = new ArrayList<>();
    /**
     * offX/offY keep the grab point inside the title bar, so the window does not jump to the
     * cursor while being dragged.
     */
    private boolean dragging; private double offX, offY;
    /**
     * Set while a slider is being dragged, so drag events keep updating that slider even after the
     * cursor leaves its band.
     */
    private Slider activeSlider;
    /**
     * Cleared each frame; the last control drawn under the cursor that has a hint sets it.
     */
    private String tip = "";

    private record Hit(int x, int y, int w, int h, Runnable action) {}
    /**
     * y is already the top of the click band (three pixels above the track); get and set connect
     * the slider to one config field.
     */
    private record Slider(int x, int y, int w, float min, float max, float step,
                          Supplier<Float> get,
                          Consumer<Float> set) {
        /**
         * Maps the cursor x to a value: with w=147, min 1.5, max 4, step 0.5 and mx-x=73.5, t=0.5
         * and v=2.75, 2.75/0.5=5.5 rounds to 6, and the value is 3.0.
         */
        void apply(double mx) {
            float t = (float) Math.max(0, Math.min(1, (mx - x) / w));
            float v = min + t * (max - min);
            v = Math.round(v / step) * step;
            // The final clamp keeps the rounded value inside min..max even when the range is not a
            // whole number of steps.
            set.accept(Math.max(min, Math.min(max, v)));
        }
    }

    public PrinterScreen(class_437 parent) {
        super(class_2561.method_43470("Printer"));
        this.parent = parent;
    }

    /** Oeffnet; ohne geladenen Bauplan statt eines leeren Fensters eine klare Meldung. */
    public static void open(class_310 mc, class_437 parent) {
        // Returns without creating a screen, so the window never opens with no schematic;
        // method_25394 also closes it if the schematic disappears later.
        if (SchematicManager.schematic() == null) {
            SchematicManager.error("Erst einen Bauplan laden (Taste M), dann gibt es das Printer-Fenster");
            VexoToasts.push(VexoToasts.Kind.INFO, "Printer", "Erst einen Bauplan laden (Taste M)");
            return;
        }
        mc.method_1507(new PrinterScreen(parent));
    }

    @Override
    protected void method_25426() {
        // On first open, places the window 10 px from the right edge and 30 px from the top.
        if (winX < 0) { winX = this.field_22789 - W - 10; winY = 30; }
        // Runs on every call, so the window is pushed back inside the bounds when the available
        // size shrinks.
        clamp();
    }
    private void clamp() {
        // Keeps a 2 px margin; if the width is below W+4, Math.min goes under 2 and Math.max pins
        // winX to 2.
        winX = Math.max(2, Math.min(this.field_22789 - W - 2, winX));
        winY = Math.max(2, Math.min(this.field_22790 - H - 2, winY));
    }

    @Override
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {
        // Darkens the full area with a mostly transparent black.
        ctx.method_25294(0, 0, this.field_22789, this.field_22790, 0x18000000);
    }

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        // Resets per-frame state before drawing, so controls from a previous tab never stay
        // clickable.
        hits.clear(); sliders.clear(); tip = "";
        method_25420(ctx, mx, my, delta);
        // Closes as soon as no schematic is loaded; the lists stay empty, so no stale clicks
        // remain.
        if (SchematicManager.schematic() == null) { method_25419(); return; }
        int x = winX, y = winY;
        VexoUI.box(ctx, x, y, W, H, 0xEC1A1A26);
        VexoUI.line(ctx, x, y, W, H, 0x58FFFFFF);
        // The title bar gets a brighter fill while the window is being dragged.
        ctx.method_25294(x + 1, y + 1, x + W - 1, y + TITLE_H, dragging ? 0xFF4B3AA8 : 0xFF33295E);
        Schematic s = SchematicManager.schematic();
        VexoUI.icon(ctx, field_22793, "\uf0e7", x + 6, y + 4, 0xFFFFC83D);
        VexoUI.t(ctx, field_22793, VexoUI.head(field_22793, "Printer - " + s.name, W - 50), x + 18, y + 4, 0xFFFFFFFF);
        boolean cHover = VexoUI.inside(mx, my, x + W - 15, y + 1, 14, 15);
        VexoUI.icon(ctx, field_22793, "\uf00d", x + W - 8f, y + 8.5f, 1f, cHover ? 0xFFFF5A5A : 0xFFB8B6C8);
        // The close area is a 14x15 box in the top-right corner, the same box as the hover test
        // above.
        hits.add(new Hit(x + W - 15, y + 1, 14, 15, this::method_25419));
        // Reiter
        int tx = x + 6, ty = y + TITLE_H + 3;
        // Each tab is its text width plus 12 px wide; a click only sets tab, and the new content
        // appears on the next frame.
        for (int i = 0; i < TABS.length; i++) {
            int tw = VexoUI.tw(field_22793, TABS[i]) + 12;
            boolean act = i == tab, hov = VexoUI.inside(mx, my, tx, ty, tw, 14);
            if (act) { ctx.method_25294(tx + 2, ty + 13, tx + tw - 2, ty + 14, 0xFF7C5CFF); }
            else if (hov) VexoUI.box(ctx, tx, ty, tw, 14, 0x14FFFFFF);
            VexoUI.t(ctx, field_22793, TABS[i], tx + 6, ty + 3, act ? 0xFFFFFFFF : 0xFF8E8EA6);
            int idx = i;
            hits.add(new Hit(tx, ty, tw, 14, () -> tab = idx));
            tx += tw + 2;
        }
        // Content starts 19 px below the top of the tab row, which is y + TITLE_H + 3 + 19 = y +
        // 38.
        int cy = ty + 15 + 4, cx = x + 8, cw = W - 16;
        switch (tab) {
            case 1 -> drawSettings(ctx, cx, cy, cw, mx, my);
            case 2 -> drawCamera(ctx, cx, cy, cw, mx, my);
            default -> drawControl(ctx, cx, cy, cw, mx, my);
        }
        if (!tip.isEmpty()) { // Hilfetext unter dem Fenster, bei Platzmangel darueber
            // hh grows by 10 px per line plus 6 px padding; three lines give 36 px.
            List<String> lines = VexoUI.wrap(field_22793, tip, W - 16, 3);
            int hh = lines.size() * 10 + 6;
            // Placed 3 px below the window, or moved above it when it would extend past the bottom
            // (field_22790).
            int ty2 = y + H + 3; if (ty2 + hh > this.field_22790) ty2 = y - hh - 3;
            VexoUI.box(ctx, x, ty2, W, hh, 0xF0101018);
            int ly = ty2 + 4;
            for (String l : lines) { VexoUI.t(ctx, field_22793, l, x + 6, ly, 0xFFE0E0E6); ly += 10; }
        }
        // The superclass call comes after the custom drawing, so anything it draws appears on top.
        super.method_25394(ctx, mx, my, delta);
    }

    private void button(class_332 ctx, int x, int y, int w, int h, String label, String glyph,
                        boolean primary, boolean enabled, int mx, int my, String hint, Runnable action) {
        // The hover highlight appears only on enabled buttons, but the hint shows even on disabled
        // ones, so a disabled Start can still explain why it is disabled.
        boolean hover = enabled && VexoUI.inside(mx, my, x, y, w, h);
        VexoUI.button(ctx, field_22793, x, y, w, h, label, glyph, hover, primary, enabled);
        if (VexoUI.inside(mx, my, x, y, w, h) && hint != null) tip = hint;
        // A disabled button adds no hit, so a click on it falls through to later checks such as
        // the title drag.
        if (enabled) hits.add(new Hit(x, y, w, h, action));
    }

    private void toggle(class_332 ctx, int x, int y, int w, String label, boolean on, int mx, int my,
                        String hint, Runnable flip) {
        boolean hover = VexoUI.inside(mx, my, x, y, w, 14);
        if (hover) { VexoUI.box(ctx, x - 2, y - 1, w + 4, 15, 0x10FFFFFF); if (hint != null) tip = hint; }
        VexoUI.t(ctx, field_22793, VexoUI.head(field_22793, label, w - 30), x, y + 3, hover ? 0xFFFFFFFF : 0xFFE0E0E6);
        VexoUI.toggle(ctx, x + w - 24, y + 1, on, hover);
        // Each flip is saved at once, unlike sliders, which save on release.
        hits.add(new Hit(x, y, w, 14, () -> { flip.run(); ConfigManager.save(); }));
    }

    private void slider(class_332 ctx, int x, int y, int w, String label, float min, float max,
                        float step, String unit, Supplier<Float> get,
                        Consumer<Float> set, int mx, int my, String hint) {
        float v = get.get();
        // Wert rechts, Name links
        String val = (step < 1f ? String.format(Locale.ROOT, "%.1f", v) : String.valueOf(Math.round(v))) + unit;
        VexoUI.t(ctx, field_22793, label, x, y + 1, 0xFFE0E0E6);
        VexoUI.t(ctx, field_22793, val, x + w - VexoUI.tw(field_22793, val), y + 1, 0xFFFFFFFF);
        int sy = y + 12, sw = w; // duenne Linie + Knopf, mit Griffzone
        boolean hover = VexoUI.inside(mx, my, x, sy - 2, sw, 8);
        if (VexoUI.inside(mx, my, x, y, w, 20) && hint != null) tip = hint;
        ctx.method_25294(x, sy + 1, x + sw, sy + 3, 0x40FFFFFF);
        // Relative position of the value in the range; with Tempo 6 in 1..10, t = 5/9, so the knob
        // sits about 82 px into a 147 px track.
        float t = (v - min) / (max - min);
        int kx = x + Math.round(t * sw);
        ctx.method_25294(x, sy + 1, kx, sy + 3, 0xFF7C5CFF);
        VexoUI.box(ctx, kx - 3, sy - 2, 6, 8, hover || activeSlider != null ? 0xFF8C70FF : 0xFFD8D0FF);
        // The stored y is sy-3, and method_25402 tests a 10 px tall band, which covers the knob
        // drawn from sy-2 to sy+6.
        sliders.add(new Slider(x, sy - 3, sw, min, max, step, get, set));
    }

    /**
     * Shortcut for the module that holds all printer and camera settings edited here.
     */
    private static SchematicModule m() { return SchematicManager.module(); }

    private void drawControl(class_332 ctx, int x, int y, int w, int mx, int my) {
        SchematicModule m = m();
        PrinterLogic.State st = Printer.state();
        // Status farbig, damit er sofort erkennbar ist
        int sc = switch (st) { case RUNNING, DONE -> 0xFF3DDC84; case PAUSED -> 0xFFFF9F43;
            case STOPPED -> 0xFFFF5A5A; default -> 0xFFE0E0E6; };
        for (String l : VexoUI.wrap(field_22793, Printer.statusText(), w, 2)) {
            VexoUI.t(ctx, field_22793, l, x, y, sc); y += 10;
        }
        BuildVerifier v = SchematicManager.verifier();
        if (v != null) {
            // progress() is treated as a fraction from 0 to 1, and the green bar is that fraction
            // of the width.
            float prog = v.progress();
            ctx.method_25294(x, y + 2, x + w, y + 8, 0x40FFFFFF);
            ctx.method_25294(x, y + 2, x + Math.round(w * prog), y + 8, 0xFF3DDC84);
            y += 11;
            long eta = Printer.etaSeconds();
            // Percent with one decimal: prog 0.4567 gives round(456.7)=457, then 45.7; the ETA
            // part is left out when etaSeconds is negative.
            String info = (Math.round(prog * 1000) / 10f) + " %  ·  " + v.count((byte) 4) + "/"
                + v.total() + "  ·  " + Printer.perMinute() + "/Min."
                + (eta >= 0 ? "  ·  noch ~" + time(eta) : "")
                + "  ·  Hilfsblöcke " + Printer.helperCount();
            VexoUI.small(ctx, field_22793, VexoUI.head(field_22793, info, (int) (w / 0.75f)), x, y, 0xFFB8B6C8);
            y += 10;
        }
        // Stopp-Stelle mit Entfernung und Richtung
        class_2338 rp = Printer.resumePos();
        // The stop marker shows only when a resume position exists, a player is present and the
        // printer is not RUNNING.
        if (rp != null && field_22787.field_1724 != null && st != PrinterLogic.State.RUNNING) {
            class_2338 me = field_22787.field_1724.method_24515();
            // Distance in blocks is the rounded square root of method_10262 between the two
            // positions.
            int dist = (int) Math.round(Math.sqrt(rp.method_10262(me)));
            String dir = direction(me, rp);
            VexoUI.t(ctx, field_22793, VexoUI.head(field_22793, "Gestoppt bei " + rp.method_23854() + " · "
                + dist + " Bl. " + dir, w - 60), x, y + 3, 0xFFFFC83D);
            button(ctx, x + w - 56, y, 56, 14, "Vergessen", null, false, true, mx, my,
                "Markierung der Stopp-Stelle entfernen", Printer::forgetResume);
            y += 17;
        }
        // printerMode 1 is "Automatisch"; 0 is "Bauhilfe", which needs no server permission.
        boolean auto = m.printerMode == 1;
        boolean allowed = PrinterPermission.allowed(field_22787);
        // Bauhilfe can always run, automatic mode only with permission, and both require
        // field_1724 to be non-null.
        boolean canRun = !auto || allowed;
        canRun = canRun && field_22787.field_1724 != null;
        // Steuerung: Start/Pause/Weiter, Abbrechen, Material
        int bw = (w - 8) / 3;
        if (st == PrinterLogic.State.RUNNING) {
            button(ctx, x, y, bw, 18, "Pause", null, false, true, mx, my, null, Printer::pause);
        } else if (st == PrinterLogic.State.PAUSED) {
            button(ctx, x, y, bw, 18, "Weiter", "\uf04b", true, canRun, mx, my,
                m.printerResumeWalk && auto && m.printerMove
                    ? "Läuft zuerst zur Stopp-Stelle zurück" : null, () -> {
                // Resume closes the window unconditionally.
                Printer.resume(field_22787); method_25419(); });
        } else {
            button(ctx, x, y, bw, 18, "Start", "\uf04b", true, canRun, mx, my,
                canRun ? "Printer starten (Fenster schließt sich)"
                       : "Automatisch ist hier nicht freigegeben - nutze die Bauhilfe", () -> {
                // Start closes the window only if Printer.running() reports true after the start
                // call; otherwise it stays open.
                Printer.start(field_22787); if (Printer.running()) method_25419(); });
        }
        // Abbrechen is clickable only in states where PrinterLogic.canCancel allows it.
        button(ctx, x + bw + 4, y, bw, 18, "Abbrechen", null, false, PrinterLogic.canCancel(st), mx, my, null,
            Printer::cancel);
        button(ctx, x + bw * 2 + 8, y, bw, 18, "Material", "\uf01c", false, true, mx, my,
            "Materialliste öffnen", () -> field_22787.method_1507(new MaterialListScreen(this)));
        y += 22;
        // Modus-Wahl und Freigabe
        int hw = (w - 4) / 2;
        button(ctx, x, y, hw, 16, "Bauhilfe", "\uf06e", !auto, true, mx, my,
            "Zeigt den nächsten Block (gelb) und wählt das Item - du klickst selbst. Geht überall.", () -> {
            m.printerMode = 0; ConfigManager.save(); });
        button(ctx, x + hw + 4, y, hw, 16, "Automatisch", "\uf0e7", auto, true, mx, my,
            "Setzt die Blöcke selbst. Nur Einzelspieler oder Server, die das erlauben.", () -> {
            m.printerMode = 1; ConfigManager.save(); });
        y += 19;
        boolean sp = PrinterPermission.singleplayer(field_22787);
        String server = PrinterPermission.server(field_22787);
        // Checked in order: no world, singleplayer, a null or empty server name, and finally
        // allowed or not allowed for the named server.
        String ft = field_22787.field_1687 == null ? "Nicht in einer Welt"
            : sp ? "Einzelspieler: automatisch erlaubt"
            : server == null || server.isEmpty() ? "Unbekannter Server: nur Bauhilfe"
            : (allowed ? "Freigegeben: " : "Nicht freigegeben: ") + server;
        int fc = (sp || allowed) ? 0xFF3DDC84 : 0xFFFF9F43;
        VexoUI.t(ctx, field_22793, VexoUI.head(field_22793, ft, w - 90), x, y + 3, fc);
        // Grant and revoke buttons appear only for a named multiplayer server, never in
        // singleplayer.
        if (!sp && server != null && !server.isEmpty()) {
            if (allowed) {
                button(ctx, x + w - 86, y, 86, 14, "Freigabe weg", "\uf023", false, true, mx, my, null, () -> {
                    PrinterPermission.allow(field_22787, false);
                    // Revoking permission also cancels a run when automatic mode is selected.
                    if (m.printerMode == 1) Printer.cancel();
                });
            } else {
                // zweimal klicken: der erste Klick fragt nach, der zweite gibt innerhalb von 4 s frei
                boolean confirm = System.currentTimeMillis() < confirmAllowUntil;
                button(ctx, x + w - 86, y, 86, 14, confirm ? "Ja, erlaubt" : "Hier erlauben", "\uf00c",
                    confirm, true, mx, my, "Nur bestätigen, wenn die Regeln dieses Servers "
                        + "Printer/Bau-Mods erlauben (zweimal klicken).", () -> {
                    // The first click opens a 4 s window; a second click inside it grants
                    // permission and resets the deadline. Because the field is static, the
                    // deadline survives reopening the screen.
                    if (System.currentTimeMillis() < confirmAllowUntil) {
                        confirmAllowUntil = 0;
                        PrinterPermission.allow(field_22787, true);
                    } else {
                        confirmAllowUntil = System.currentTimeMillis() + 4000;
                    }
                });
            }
        }
        y += 18;
        // Material-Kurzuebersicht
        List<MaterialMath.Row<class_1792>> rows = SchematicManager.materials().rows();
        // Counts the material rows that are complete; the label turns green only when every row is
        // complete.
        int complete = MaterialMath.completeCount(rows);
        VexoUI.t(ctx, field_22793, "Material: " + complete + "/" + rows.size() + " vollständig", x, y,
            complete == rows.size() ? 0xFF3DDC84 : 0xFFE0E0E6);
        y += 11;
        // Material-Kisten mit An/Aus und Entfernen
        List<ChestSelection> chests = SchematicManager.chests();
        VexoUI.small(ctx, field_22793, chests.isEmpty()
            ? "Keine Material-Kiste (Kiste öffnen > \"+ Materialkiste\")"
            : chests.size() + " Kisten, " + SchematicManager.activeChests() + " an", x, y, 0xFF8A879E);
        y += 9;
        // Lowest y a chest row may reach, 6 px above the window bottom; rows beyond it are not
        // drawn and cannot be clicked.
        int maxY = winY + H - 6;
        // A row is drawn only while y+13 stays above maxY.
        for (int i = 0; i < chests.size() && y + 13 < maxY; i++) {
            ChestSelection c = chests.get(i);
            // Green for an enabled chest that c.live() reports, light grey when enabled but not
            // live, dim when disabled.
            VexoUI.t(ctx, field_22793, VexoUI.head(field_22793, (i + 1) + ". " + c.label(), w - 64), x, y + 3,
                c.enabled ? (c.live() ? 0xFF3DDC84 : 0xFFE0E0E6) : 0xFF8A879E);
            button(ctx, x + w - 58, y, 36, 13, c.enabled ? "An" : "Aus", null, c.enabled, true, mx, my,
                null, () -> SchematicManager.setChestEnabled(c, !c.enabled));
            button(ctx, x + w - 18, y, 18, 13, "x", null, false, true, mx, my, "Kiste entfernen",
                () -> SchematicManager.removeChest(c));
            y += 15;
        }
    }

    /** Tempo-Voreinstellung setzen: schaltet die Felder auf feste Werte. */
    private static void applyPreset(SchematicModule m, int p) {
        // Speed per preset: 0 Sicher 3, 1 Normal 6, 2 Schnell 10.
        m.printerSpeed = p == 0 ? 3f : p == 1 ? 6f : 10f;
        m.printerBoost = p == 2;
        // Only Schnell forces the boost factor to 3; the other presets keep the current factor
        // because boost is off for them.
        m.printerBoostFactor = p == 2 ? 3f : m.printerBoostFactor;
        m.printerReach = p == 2 ? 5f : 4.5f;
        m.printerFixWrong = p == 2;
        m.printerMove = true;
        m.printerRotate = true;
        m.printerHelpers = true;
        m.printerRemoveHelpers = true;
        m.printerRestock = true;
        m.printerResumeWalk = true;
        m.printerAutoSelect = true;
        m.printerStopOnDamage = p != 2;            // bei Schaden anhalten: nur Sicher und Normal
        ConfigManager.save();
    }

    /** Welches Preset aktuell passt (-1, wenn eigene Einstellungen) - fuer den Schalter. */
    private static int currentPreset(SchematicModule m) {
        // A preset matches when speed, boost, reach, fixWrong and stopOnDamage all agree, and for
        // Schnell also the factor 3; the comfort toggles are not compared, so turning one off
        // still shows the preset as active.
        for (int p = 0; p < 3; p++) {
            boolean boost = p == 2;
            // A 0.01 tolerance is used because slider values are rounded floats.
            if (Math.abs(m.printerSpeed - (p == 0 ? 3f : p == 1 ? 6f : 10f)) < 0.01f
                && m.printerBoost == boost && Math.abs(m.printerReach - (boost ? 5f : 4.5f)) < 0.01f
                && m.printerFixWrong == boost
                && m.printerStopOnDamage == !boost
                && (!boost || Math.abs(m.printerBoostFactor - 3f) < 0.01f)) return p;
        }
        return -1;
    }

    private void drawSettings(class_332 ctx, int x, int y, int w, int mx, int my) {
        SchematicModule m = m();
        // Voreinstellungen oben
        int cur = currentPreset(m);
        // With no matching preset, "Eigene" is shown and no preset button carries the check mark.
        VexoUI.t(ctx, field_22793, cur < 0 ? "Eigene ▸" : "Voreinstellung", x, y + 4, 0xFFB9A8FF);
        // The three preset buttons share the width left after the 88 px label and gaps: (304-92)/3
        // = 70 px each.
        int pw = (w - 92) / 3;
        for (int p = 0; p < 3; p++) {
            int pp = p;
            button(ctx, x + 88 + p * (pw + 2), y, pw, 16, (cur == p ? "✔ " : "") + PRESETS[p],
                null, cur == p, true, mx, my, PRESET_TIPS[p], () -> applyPreset(m, pp));
        }
        y += 20;
        // Two columns with a 10 px gap: with w = 304, col = 147 and the right column starts at
        // x+157.
        int col = (w - 10) / 2;
        int rx = x + col + 10;                     // rechte Spalte fuer die Schalter
        int ly = y;
        // linke Spalte: Tempo, Boost, Reichweite, Slot
        slider(ctx, x, ly, col, "Tempo", 1, 10, 1, " Bl./s", () -> m.printerSpeed, v -> m.printerSpeed = v, mx, my,
            "Blöcke pro Sekunde ohne Boost (1-10).");
        ly += 22;
        toggle(ctx, x, ly, col, "Boost", m.printerBoost, mx, my, "Tempo x Boost-Faktor, bis 40 Blöcke/s. "
            + "Nur im Einzelspieler oder wo der Server es erlaubt!", () -> m.printerBoost = !m.printerBoost);
        ly += 17;
        slider(ctx, x, ly, col, "Boost-Faktor", 1.5f, 4f, 0.5f, "x", () -> m.printerBoostFactor,
            v -> m.printerBoostFactor = v, mx, my, "So viel schneller mit Boost. Effektiv: "
                + Math.round(Printer.effectiveBps(m)) + " Blöcke/s.");
        ly += 22;
        slider(ctx, x, ly, col, "Reichweite", 2f, 6f, 0.5f, " Bl.", () -> m.printerReach,
            v -> m.printerReach = v, mx, my, "Wie weit gesetzt wird. Mehr als das Spiel erlaubt (normal 4,5) geht nie.");
        ly += 22;
        slider(ctx, x, ly, col, "Printer-Slot", 1, 9, 1, "", () -> m.printerSlot,
            v -> m.printerSlot = v, mx, my, "In diesen Hotbar-Slot werden Items aus dem Inventar getauscht.");
        ly += 22;
        toggle(ctx, x, ly, col, "Bei Schaden anhalten", m.printerStopOnDamage, mx, my, null,
            () -> m.printerStopOnDamage = !m.printerStopOnDamage);
        ly += 17;
        toggle(ctx, x, ly, col, "Fortschritt anzeigen", m.printerHud, mx, my,
            "Kleine Anzeige oben am Bildschirm.", () -> m.printerHud = !m.printerHud);
        // rechte Spalte: der Komfort-Teil (Selbst laufen, drehen, Hilfsbloecke, Nachfuellen)
        int ry = y;
        VexoUI.small(ctx, field_22793, "AUTOMATIK", rx, ry, 0xFFB9A8FF);
        ry += 10;
        toggle(ctx, rx, ry, col, "Selbst laufen", m.printerMove, mx, my,
            "Läuft selbst zum nächsten Block (meidet Lava, Wasser, tiefe Stürze).", () -> m.printerMove = !m.printerMove);
        ry += 16;
        toggle(ctx, rx, ry, col, "Selbst drehen", m.printerRotate, mx, my,
            "Dreht dich, damit Treppen, Truhen, Schilder richtig herum herauskommen.",
            () -> m.printerRotate = !m.printerRotate);
        ry += 16;
        toggle(ctx, rx, ry, col, "Hilfsblöcke", m.printerHelpers, mx, my,
            "Setzt Hilfsblöcke unter schwebende Blöcke und baut Türme für hohe Stellen.",
            () -> m.printerHelpers = !m.printerHelpers);
        ry += 16;
        // Hilfsblock-Material reihum waehlen
        String hm = PrinterLogic.HELPER_CHOICES[Math.max(0,
            Math.min(PrinterLogic.HELPER_CHOICES.length - 1, m.printerHelperItem))];
        button(ctx, rx, ry, col, 14, "Material: " + hm, null, false, true, mx, my,
            "Klicken zum Wechseln", () -> {
            // Cycles through the choices and wraps to 0 after the last one.
            m.printerHelperItem = (m.printerHelperItem + 1) % PrinterLogic.HELPER_CHOICES.length;
            ConfigManager.save();
        });
        ry += 17;
        toggle(ctx, rx, ry, col, "Hilfsblöcke abbauen", m.printerRemoveHelpers, mx, my,
            "Am Ende alle eigenen Hilfsblöcke abbauen.", () -> m.printerRemoveHelpers = !m.printerRemoveHelpers);
        ry += 16;
        toggle(ctx, rx, ry, col, "Falsche Blöcke abbauen", m.printerFixWrong, mx, my,
            "Falsche Blöcke an Bauplan-Stellen abbauen und richtig setzen.",
            () -> m.printerFixWrong = !m.printerFixWrong);
        ry += 16;
        toggle(ctx, rx, ry, col, "Aus Kisten nachfüllen", m.printerRestock, mx, my,
            "Fehlt Material, läuft er zur gewählten Kiste und holt es.", () -> m.printerRestock = !m.printerRestock);
        ry += 16;
        toggle(ctx, rx, ry, col, "Zur Stopp-Stelle laufen", m.printerResumeWalk, mx, my,
            "Nach Pause/Stopp zuerst dorthin zurück, wo er aufgehört hat.",
            () -> m.printerResumeWalk = !m.printerResumeWalk);
        ry += 16;
        toggle(ctx, rx, ry, col, "Bauhilfe: Item wählen", m.printerAutoSelect, mx, my,
            "Bauhilfe wählt das passende Item, wenn du auf die gelbe Stelle schaust.",
            () -> m.printerAutoSelect = !m.printerAutoSelect);
        ry += 16;
        // The footer is placed 4 px below whichever column ends lower.
        VexoUI.small(ctx, field_22793, "Taste Fenster: " + SettingsPanel.keyName(m.printerWindowKey)
            + "  ·  Stopp: " + SettingsPanel.keyName(m.printerStopKey), rx, Math.max(ry, ly) + 4, 0xFF8A879E);
    }

    /** Kamera-Tab: Bauplan-Kamera an/aus und ihre Einstellungen. */
    private void drawCamera(class_332 ctx, int x, int y, int w, int mx, int my) {
        SchematicModule m = m();
        // The on state comes from SchematicCam rather than a module field; the shared toggle
        // helper still saves the config after flipping.
        toggle(ctx, x, y, w, "Bauplan-Kamera (kreist um das Gebäude)", SchematicCam.on(), mx, my,
            "Während der Printer baut, fliegt die Kamera langsam um den Bauplan. "
            + "Du bleibst stehen und baust weiter.", () -> SchematicCam.toggle());
        y += 18;
        toggle(ctx, x, y, w, "Zurück zum Spieler, wenn Material fehlt", m.camReturn, mx, my,
            "Braucht der Printer dich (Material, Nachfüllen, Pause), fliegt die Kamera zurück - "
            + "und wieder raus, wenn es weitergeht.", () -> m.camReturn = !m.camReturn);
        y += 20;
        // The camera sliders have no hint, so hovering them shows no help text.
        slider(ctx, x, y, w, "Tempo", 2, 30, 1, " °/s", () -> m.camSpeed, v -> m.camSpeed = v, mx, my, null);
        y += 24;
        slider(ctx, x, y, w, "Abstand", 0.5f, 2.5f, 0.1f, "x", () -> m.camDistance, v -> m.camDistance = v, mx, my, null);
        y += 24;
        slider(ctx, x, y, w, "Höhe", 0f, 1.5f, 0.1f, "x", () -> m.camHeight, v -> m.camHeight = v, mx, my, null);
        y += 26;
        toggle(ctx, x, y, w, "In der Freecam weiterbauen", m.printerFreecam, mx, my,
            "Der Printer baut und läuft weiter, während du mit der Freecam (F4) herumfliegst.",
            () -> m.printerFreecam = !m.printerFreecam);
        y += 20;
        VexoUI.small(ctx, field_22793, "Kamera-Taste: " + SettingsPanel.keyName(m.camKey)
            + " (in den Modul-Optionen belegen)", x, y, 0xFF8A879E);
    }

    /**
     * Whole units only: 45 gives "45 s", 125 gives "2 Min.", 3725 gives "1 Std. 2 Min.".
     */
    static String time(long s) {
        if (s < 60) return s + " s";
        if (s < 3600) return (s / 60) + " Min.";
        return (s / 3600) + " Std. " + ((s % 3600) / 60) + " Min.";
    }

    /** Kompassrichtung vom eigenen Standort zur Stopp-Stelle. */
    public static String direction(class_2338 from, class_2338 to) {
        // Only the horizontal offsets are used for the compass direction; the vertical offset is
        // checked only when the horizontal offset is under one block.
        double dx = to.method_10263() - from.method_10263(), dz = to.method_10260() - from.method_10260();
        if (dx * dx + dz * dz < 1) return to.method_10264() > from.method_10264() ? "oben"
            : to.method_10264() < from.method_10264() ? "unten" : "hier";
        // atan2(dx, -dz) makes negative z 0 degrees and positive x 90 degrees, so angles run
        // clockwise in 45-degree sectors.
        double ang = Math.toDegrees(Math.atan2(dx, -dz)); // 0 = Norden
        String[] names = {"N", "NO", "O", "SO", "S", "SW", "W", "NW"};
        // dx=10 and dz=-10 give 45 degrees, which rounds to 1 and gives "NO"; dx=-1 and dz=0 give
        // -90 degrees, which rounds to -2, and floorMod maps that to 6, "W".
        return names[Math.floorMod(Math.round(ang / 45), 8)];
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        double mx = click.comp_4798(), my = click.comp_4799();
        // Only clicks where method_74245 returns 0 are handled here; all others go straight to the
        // superclass.
        if (click.method_74245() == 0) {
            // Sliders come before hits; the band is widened by 4 px on each side so the ends are
            // easy to grab.
            for (Slider s : sliders) {
                if (VexoUI.inside(mx, my, s.x() - 4, s.y(), s.w() + 8, 10)) {
                    activeSlider = s; s.apply(mx); return true;
                }
            }
            // Tested from last added to first, so the control drawn last (on top) receives the
            // click.
            for (int i = hits.size() - 1; i >= 0; i--) {
                Hit h = hits.get(i);
                if (VexoUI.inside(mx, my, h.x(), h.y(), h.w(), h.h())) { h.action().run(); return true; }
            }
            // The title-bar drag starts only if no control consumed the click, so the close area
            // still works inside the bar.
            if (VexoUI.inside(mx, my, winX, winY, W, TITLE_H)) { dragging = true; offX = mx - winX; offY = my - winY; return true; }
        }
        return super.method_25402(click, doubled);
    }

    @Override
    public boolean method_25403(class_11909 click, double dx, double dy) {
        // While a slider is held, only the cursor x matters and the window does not move.
        if (activeSlider != null) { activeSlider.apply(click.comp_4798()); return true; }
        // The stored offsets keep the grab point fixed, and clamp keeps the window on screen
        // during the drag.
        if (dragging) { winX = (int) Math.round(click.comp_4798() - offX); winY = (int) Math.round(click.comp_4799() - offY); clamp(); return true; }
        return super.method_25403(click, dx, dy);
    }

    @Override
    public boolean method_25406(class_11909 click) {
        // Saves once per slider drag instead of on every movement.
        if (activeSlider != null) { activeSlider = null; ConfigManager.save(); }
        dragging = false;
        return super.method_25406(click);
    }

    @Override
    public void method_25419() { ConfigManager.save(); field_22787.method_1507(parent); }

    @Override
    public boolean method_25421() { return false; }
}
