/*
 * Measures farm yield in two ways. Pickup records passed to gained are trimmed each tick to the
 * chosen window and summed per item when drawn, giving a per-hour rate. Static hooks read the
 * contents of a container whose screen opens right after a block click. The hooks use the instance
 * in ModuleManager.FARM_COUNTER and keep snapshots in the static SNAPS map, keyed by dimension and
 * position. tick clears that map together with the pickup records whenever the world object
 * changes. registerHooks must run once for block clicks and screen opens to be observed.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.gui.HudEditorScreen;
import de.soltazo.vexoclient.gui.VexoToasts;
import de.soltazo.vexoclient.gui.VexoUI;
import de.soltazo.vexoclient.settings.Setting;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_1269;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_465;
import net.minecraft.class_490;

/** Misst Farm-Erträge aus zwei Quellen:
 *
 *  1. Alles, was der Spieler aufsammelt, als Rate pro Stunde über den gewählten
 *     Zeitraum.
 *  2. Sammelkisten: beim ersten Öffnen wird der Inhalt gemerkt, beim erneuten
 *     Öffnen wird gezeigt, was inzwischen dazugekommen ist. Entnommenes wird
 *     nicht abgezogen, es zählt nur, was mehr geworden ist. */
public final class FarmCounter extends Module {
    /**
     * WINDOWS and WINDOW_MIN are parallel: index i gives both the label and the minutes. window is
     * clamped to 0..3 wherever it is read, so an out-of-range value falls back to 5 or 60 minutes.
     */
    private static final String[] WINDOWS = {"5 Min.", "10 Min.", "30 Min.", "60 Min."};
    private static final int[] WINDOW_MIN = {5, 10, 30, 60};

    /**
     * Index 1 means a 10-minute window by default.
     */
    private int window = 1;
    /**
     * Stored as a float because the slider writes floats; it is rounded wherever it sets rows or
     * height.
     */
    private float lines = 4;
    private boolean chests = true;
    /**
     * Key code polled in tick while no screen is open; its value comes from the key setting.
     */
    public int resetKey = -1;
    private final KeyPoll resetPoll = new KeyPoll();

    private record Gain(class_1792 item, int n, long t) {}
    private final ArrayDeque<Gain> gains = new ArrayDeque<>();
    private long sessionStart = System.currentTimeMillis();
    /**
     * Holds the world object seen last tick. A reference comparison catches any world change,
     * including leaving to no world (null).
     */
    private Object lastLevel;

    FarmCounter() {
        super("farmcount", "Farm-Zähler", false, 6, 160);
        addSetting(Setting.choice("window", "Zeitraum", WINDOWS, () -> window, v -> window = v)
            .tip("Über welchen Zeitraum die Rate pro Stunde berechnet wird."));
        addSetting(Setting.slider("lines", "Items anzeigen", 1, 8, 1, "", () -> lines, v -> lines = v));
        addSetting(Setting.toggle("chests", "Kisten-Messung", () -> chests, v -> chests = v)
            .tip("Sammelkiste öffnen, später nochmal öffnen: oben links steht, wie viel pro Stunde dazukommt."));
        addSetting(Setting.key("reset", "Zurücksetzen", () -> resetKey, v -> resetKey = v));
    }

    @Override protected int style() { return 4; }
    @Override public int baseWidth(class_310 mc) { return 132; }
    /**
     * A 20-pixel header, 13 pixels per item row and 2 pixels of bottom padding; for example, 4
     * lines give 20 + 52 + 2 = 74.
     */
    @Override public int baseHeight(class_310 mc) { return 20 + Math.round(lines) * 13 + 2; }

    /** Ein aufgesammeltes Item vermerken; es bleiben höchstens 20000 Einträge. */
    void gained(class_1792 item, int n, long t) {
        // Entries are appended in call order, and the 20000 cap drops the oldest first. The
        // trimming in tick relies on t rising along the queue, because it stops at the first entry
        // that is not older than the cut.
        gains.addLast(new Gain(item, n, t));
        while (gains.size() > 20000) gains.removeFirst();
    }

    /** Zählung neu starten. */
    public void reset() {
        gains.clear();
        // sessionStart bounds the span in drawContent, so a fresh session is not divided by the
        // full window length.
        sessionStart = System.currentTimeMillis();
    }

    @Override
    public void tick(class_310 mc) {
        // Bei einem Weltwechsel Zählung und Kisten-Messungen verwerfen.
        if (mc.field_1687 != lastLevel) {
            lastLevel = mc.field_1687;
            reset();
            SNAPS.clear();
        }
        if (!enabled) return;
        // Cut-off time for pickups; with window 1 (10 minutes), entries older than now minus
        // 600000 ms are dropped from the front.
        long cut = System.currentTimeMillis() - WINDOW_MIN[Math.max(0, Math.min(3, window))] * 60_000L;
        while (!gains.isEmpty() && gains.peekFirst().t() < cut) gains.removeFirst();
        // The reset key is only polled while no screen is open, so key presses inside menus do not
        // reset the count.
        if (!(mc.field_1755 != null) && resetPoll.pressed(mc, resetKey)) {
            reset();
            VexoToasts.push(VexoToasts.Kind.INFO, "Farm-Zähler", "Zurückgesetzt");
        }
    }

    /**
     * Uses German grouping; for example, 9876 gives "9.876" and 12345 gives "12,3k".
     */
    private static String fmt(long n) {
        // ab 10.000 in Tausend abkürzen
        if (n >= 10_000) return String.format(Locale.GERMANY, "%,.1fk", n / 1000.0);
        return String.format(Locale.GERMANY, "%,d", n);
    }

    @Override
    protected void drawContent(class_332 g, class_310 mc) {
        boolean editing = mc.field_1755 instanceof HudEditorScreen;
        long now = System.currentTimeMillis();
        long winMs = WINDOW_MIN[Math.max(0, Math.min(3, window))] * 60_000L;
        // The divisor for the rate is the time since reset, at least one minute and at most the
        // window. Three minutes after a reset with a 10-minute window it is 180000 ms; 20 s after
        // a reset it stays 60000, so early rates are not inflated.
        long span = Math.max(60_000L, Math.min(winMs, now - sessionStart));
        Map<class_1792, Integer> sum = new HashMap<>();
        // Totals per item over the entries still left after tick's trimming.
        for (Gain gn : gains) sum.merge(gn.item(), gn.n(), Integer::sum);
        List<Map.Entry<class_1792, Integer>> top = new ArrayList<>(sum.entrySet());
        top.sort((a, b) -> b.getValue() - a.getValue());
        // In the HUD editor with no data, sample rows and a fixed 10-minute span preview the
        // layout; nothing is added to gains.
        if (editing && top.isEmpty()) {
            top.add(Map.entry(class_1802.field_8606, 420));
            top.add(Map.entry(class_1802.field_8107, 260));
            top.add(Map.entry(class_1802.field_8054, 95));
            span = 600_000L;
        }
        int h = baseHeight(mc);
        if (background) VexoUI.rrect(g, 0, 0, 132, h, 8, bgArgb);
        var tr = mc.field_1772;
        VexoUI.icon(g, tr, "\uf6e3", 10, 10, 0.8f, 0xFFB9A8FF);
        VexoUI.ts(g, tr, "Farm-Zähler", 19, 6, 0.85f, 0xFFFFFFFF, true);
        String win = WINDOWS[Math.max(0, Math.min(3, window))];
        VexoUI.ts(g, tr, win, 126 - VexoUI.tw(tr, win) * 0.7f, 7, 0.7f, 0xFF8E8CA2, false);
        int y = 20;
        // Rows drawn are the smaller of the item count and the rounded lines setting.
        int n = Math.min(top.size(), Math.round(lines));
        if (n == 0) {
            VexoUI.ts(g, tr, "Sammle Items - die Rate erscheint hier.", 6, y + 2, 0.7f, 0xFF8E8CA2, false);
            return;
        }
        for (int i = 0; i < n; i++) {
            var e = top.get(i);
            // For example, 420 items over a 600000 ms span give 420 × 3600000 / 600000 = 2520/h.
            long perHour = Math.round(e.getValue() * 3_600_000.0 / span);
            // Item-Symbol verkleinert vor die Zeile zeichnen
            var pose = g.method_51448();
            pose.pushMatrix();
            pose.translate(5, y);
            pose.scale(0.7f, 0.7f);
            g.method_51427(new class_1799(e.getKey()), 0, 0);
            pose.popMatrix();
            String rate = fmt(perHour) + "/h";
            VexoUI.ts(g, tr, rate, 20, y + 2, 0.8f, 0xFF6EE7A0, true);
            String total = "+" + fmt(e.getValue());
            // Right-aligned to x 126; the text width is multiplied by 0.7 to match the scaled
            // drawing.
            VexoUI.ts(g, tr, total, 126 - VexoUI.tw(tr, total) * 0.7f, y + 3, 0.7f, 0xFFB4B2C8, false);
            y += 13;
        }
    }

    // ---------- Sammelkisten-Vergleich ----------
    /** Was eine Kiste zu einem Zeitpunkt enthielt. Schlüssel ist Dimension + Position. */
    private record Snap(Map<class_1792, Integer> items, long t) {}
    /**
     * Static, so snapshots survive toggling the module; they are only cleared by tick on a world
     * change.
     */
    private static final Map<String, Snap> SNAPS = new HashMap<>();
    /**
     * lastUsed and lastUsedAt link the block-use callback to the container screen opened shortly
     * afterwards.
     */
    private static class_2338 lastUsed;
    private static long lastUsedAt;

    /** Merkt sich den zuletzt benutzten Block und misst den Inhalt eines Containers,
     *  der direkt danach geöffnet wird. */
    public static void registerHooks() {
        // Only records position and time when the world is the client one; the callback returns
        // the same constant on every call.
        UseBlockCallback.EVENT.register((p, w, h, hit) -> {
            if (w.method_8608()) {
                lastUsed = hit.method_17777().method_10062();
                lastUsedAt = System.currentTimeMillis();
            }
            return class_1269.field_5811;
        });
        ScreenEvents.AFTER_INIT.register((client, screen, w, h) -> {
            FarmCounter fc = ModuleManager.FARM_COUNTER;
            // The module and chest options are checked once at screen init; later toggles do not
            // affect a screen that is already open.
            if (!fc.enabled || !fc.chests || !(screen instanceof class_465<?> cs)) return;
            if (client.field_1724 == null || lastUsed == null) return;
            // Das eigene Inventar ist keine Kiste.
            if (screen instanceof class_490) return;
            // Nur direkt nach einem Block-Klick messen.
            if (System.currentTimeMillis() - lastUsedAt > 1500) return;
            // The key combines the dimension id (or 0 without a world) with the packed block
            // position, so equal coordinates in different dimensions keep separate snapshots.
            String key = (client.field_1687 == null ? 0 : client.field_1687.method_27983().method_29177())
                + "|" + lastUsed.method_10063();
            var own = client.field_1724.method_31548();
            // One-element arrays give the lambda below mutable per-screen state. before is read at
            // open time, so a snapshot this screen stores does not become its own baseline.
            Snap[] before = {SNAPS.get(key)};
            List<String> info = new ArrayList<>();
            boolean[] measured = {false};
            // A render listener per screen instance, so info and measured belong to this opening
            // only.
            ScreenEvents.afterRender(screen).register((s, ctx, mx, my, dt) -> {
                // Einmal pro Öffnen messen, frühestens 400 ms nach dem Block-Klick.
                if (!measured[0] && System.currentTimeMillis() - lastUsedAt > 400) {
                    measured[0] = true;
                    Map<class_1792, Integer> now = new HashMap<>();
                    for (var sl : cs.method_17577().field_7761) {
                        // Skips the player's own inventory slots and empty slots; stacks of the
                        // same item across slots are summed.
                        if (sl.field_7871 == own || !sl.method_7681()) continue;
                        now.merge(sl.method_7677().method_7909(), sl.method_7677().method_7947(), Integer::sum);
                    }
                    long t = System.currentTimeMillis();
                    Snap b = before[0];
                    // A comparison needs a baseline at least 20 s old. For example, a baseline
                    // from 30 minutes ago with 640 more of an item gives hours 0.5 and 1280/h.
                    if (b != null && t - b.t() >= 20_000) {
                        double hours = (t - b.t()) / 3_600_000.0;
                        List<Map.Entry<class_1792, Integer>> diff = new ArrayList<>();
                        for (var e : now.entrySet()) {
                            // Only items present now are checked, and only positive differences
                            // count, so removed items lower nothing.
                            int d = e.getValue() - b.items().getOrDefault(e.getKey(), 0);
                            if (d > 0) diff.add(Map.entry(e.getKey(), d));
                        }
                        diff.sort((x, y) -> y.getValue() - x.getValue());
                        // Minutes are rounded with a minimum of 1; 20 s gives 0.33, which rounds
                        // to 0 and then becomes 1.
                        long min = Math.max(1, Math.round((t - b.t()) / 60_000.0));
                        info.add("Seit " + min + " Min.:");
                        if (diff.isEmpty()) info.add("Nichts dazugekommen");
                        for (int i = 0; i < Math.min(5, diff.size()); i++) {
                            var e = diff.get(i);
                            info.add("+" + fmt(e.getValue()) + " "
                                + new class_1799(e.getKey()).method_7964().getString()
                                + "  ≈ " + fmt(Math.round(e.getValue() / hours)) + "/h");
                        }
                    } else if (b == null) {
                        info.add("Messung gestartet - öffne die Kiste später nochmal.");
                    }
                    // Neue Messung nur speichern, wenn es die erste ist oder die alte
                    // mindestens 20 s zurückliegt.
                    if (b == null || t - b.t() >= 20_000) SNAPS.put(key, new Snap(now, t));
                }
                // When a baseline younger than 20 s exists, info stays empty, nothing is drawn and
                // the older baseline is kept.
                if (info.isEmpty()) return;
                var tr = client.field_1772;
                // Ergebnis oben links über den Container zeichnen
                int w2 = 0; for (String l : info) w2 = Math.max(w2, VexoUI.tw(tr, l));
                // Box height is 11 per line plus 18 for the title; the width is the longest line
                // plus 16.
                int bh = info.size() * 11 + 18;
                VexoUI.rrect(ctx, 6, 6, w2 + 16, bh, 8, 0xE0141320);
                VexoUI.ts(ctx, tr, "Farm-Zähler", 14, 10, 0.8f, 0xFFB9A8FF, true);
                int yy = 22;
                for (int i = 0; i < info.size(); i++) {
                    // The first line ("Seit ..." or the start message) is drawn dimmer than the
                    // item lines.
                    VexoUI.t(ctx, tr, info.get(i), 14, yy, i == 0 ? 0xFF8E8CA2 : 0xFFE6E4F0);
                    yy += 11;
                }
            });
        });
    }
}
