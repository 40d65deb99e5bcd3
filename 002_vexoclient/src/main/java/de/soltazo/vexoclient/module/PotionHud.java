package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.gui.HudEditorScreen;
import de.soltazo.vexoclient.gui.VexoUI;
import de.soltazo.vexoclient.settings.Setting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.class_10799;
import net.minecraft.class_1291;
import net.minecraft.class_1292;
import net.minecraft.class_1293;
import net.minecraft.class_310;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_6880;

/** Trank-Effekte mit Restzeit — Symbol, Name, Zeit; Namen in Effektfarbe; blinkt kurz vor Ablauf. */
public final class PotionHud extends Module {

    boolean icons = true;
    boolean effectColors = true;
    boolean blink = true;
    int sort = 0;            // 0 Restzeit, 1 Name
    boolean hideAmbient = true;

    PotionHud() {
        super("potionhud", "Trank-Effekte", false, 6, 140);
        addSetting(Setting.toggle("icons", "Effekt-Symbole", () -> icons, v -> icons = v));
        addSetting(Setting.toggle("effectcolor", "Name in Effekt-Farbe", () -> effectColors, v -> effectColors = v));
        addSetting(Setting.toggle("blink", "Blinken kurz vor Ablauf (letzte 10 s)", () -> blink, v -> blink = v));
        addSetting(Setting.choice("sort", "Sortierung", new String[]{"Restzeit", "Name"},
                () -> sort, v -> sort = v));
        addSetting(Setting.toggle("ambient", "Leuchtfeuer-Effekte ausblenden", () -> hideAmbient, v -> hideAmbient = v));
        rounded = true;
    }

    /**
     * This array is indexed by amplifier + 1, and index 1 is empty so level one has no suffix.
     * From index 11 up the number is appended in digits, e.g. amp 12 gives " 12".
     */
    private static final String[] ROMAN = {"", "", " II", " III", " IV", " V", " VI", " VII", " VIII", " IX", " X"};

    /**
     * A null type marks a sample row, which is drawn with a placeholder square instead of an icon.
     */
    private record Row(class_6880<class_1291> type,
                       String name, String time, int nameColor, boolean blinkNow) {}

    private List<Row> rows(class_310 mc) {
        List<Row> out = new ArrayList<>();
        if (mc.field_1724 != null) {
            Collection<class_1293> all = mc.field_1724.method_6026();
            List<class_1293> list = new ArrayList<>(all);
            // Effects for which method_48559 is true sort as MAX_VALUE, so they come after all
            // timed effects; the rest sort by remaining ticks, ascending.
            if (sort == 0) list.sort((a, b) -> Integer.compare(
                    a.method_48559() ? Integer.MAX_VALUE : a.method_5584(),
                    b.method_48559() ? Integer.MAX_VALUE : b.method_5584()));
            else list.sort((a, b) -> a.method_5579().comp_349().method_5560().getString()
                    .compareToIgnoreCase(b.method_5579().comp_349().method_5560().getString()));
            // The world's tick rate is used both for formatting the time and for the blink
            // threshold, with 20 as the fallback when no world exists.
            float tickRate = mc.field_1687 != null ? mc.field_1687.method_54719().method_54748() : 20f;
            for (class_1293 e : list) {
                // The effect that Fullbright applies itself is never listed.
                if (Fullbright.isOurs(e)) continue;
                if (hideAmbient && e.method_5591()) continue; // Leuchtfeuer-Effekte nicht anzeigen (Setting)
                class_1291 t = e.method_5579().comp_349();
                int amp = e.method_5578() + 1;
                String name = t.method_5560().getString() + (amp < ROMAN.length ? ROMAN[amp] : " " + amp);
                String time = class_1292.method_5577(e, 1f, tickRate).getString();
                // With effect colours off, the module's own color is used.
                int col = effectColors ? 0xFF000000 | brighten(t.method_5556()) : color;
                // The blink flag is set below ten seconds' worth of ticks, e.g. under 200 ticks at
                // 20 per second. It is never set for effects where method_48559 is true.
                boolean soon = !e.method_48559() && e.method_5584() < tickRate * 10f;
                out.add(new Row(e.method_5579(), name, time, col, soon));
            }
        }
        // The sample rows appear only in the HUD editor and only when no real rows exist.
        if (out.isEmpty() && mc.field_1755 instanceof HudEditorScreen) {
            out.add(new Row(null, "Schnelligkeit II", "1:30", 0xFF7CC8FF, false));
            out.add(new Row(null, "Feuerresistenz", "7:45", 0xFFFFB347, false));
        }
        return out;
    }

    /** Effektfarbe leicht aufhellen (lesbar auf dunklem Grund). */
    private static int brighten(int rgb) {
        // Each channel moves a third of the way toward 255 using integer division, e.g. 0 becomes
        // 85 and 150 becomes 185. Alpha is dropped, and the caller ORs in 0xFF000000.
        int r = rgb >> 16 & 255, g = rgb >> 8 & 255, b = rgb & 255;
        r += (255 - r) / 3; g += (255 - g) / 3; b += (255 - b) / 3;
        return r << 16 | g << 8 | b;
    }

    private int rowH() { return icons ? 20 : 11; }

    /**
     * The width is at least 60. With icons it is the wider of name and time plus 26 for the icon
     * column; without icons it is name, two spaces and time plus 8.
     */
    @Override public int baseWidth(class_310 mc) {
        int w = 60;
        for (Row r : rows(mc)) w = Math.max(w, Math.max(VexoUI.tw(mc.field_1772, r.name()),
                icons ? VexoUI.tw(mc.field_1772, r.time()) : VexoUI.tw(mc.field_1772, r.name() + "  " + r.time())) + (icons ? 26 : 8));
        return w;
    }
    @Override public int baseHeight(class_310 mc) {
        // The height is at least 14, plus 4 px padding on top of the rows, e.g. three icon rows
        // give 64.
        return Math.max(14, rows(mc).size() * rowH() + 4);
    }

    @Override protected void drawContent(class_332 g, class_310 mc) {
        List<Row> rows = rows(mc);
        if (rows.isEmpty()) return;
        int w = baseWidth(mc);
        drawBox(g, w, Math.max(14, rows.size() * rowH() + 4));
        // off flips every 400 ms from the system clock, so every blinking row flashes in step.
        boolean off = blink && (System.currentTimeMillis() / 400L) % 2 == 0;
        int y = 2;
        for (Row r : rows) {
            // Blinking rows switch colour during the off phase; otherwise the time uses the base
            // colour at alpha 0xB0.
            int tc = (r.blinkNow() && off) ? 0xFFFF5555 : (0xB0000000 | (color & 0xFFFFFF));
            if (icons) {
                // Icons are drawn 18x18 at x 3, and sample rows get a translucent square instead.
                if (r.type() != null) g.method_52706(class_10799.field_56883, class_329.method_71644(r.type()), 3, y + 1, 18, 18);
                else g.method_25294(4, y + 2, 20, y + 18, 0x40FFFFFF);
                VexoUI.t(g, mc.field_1772, r.name(), 24, y + 1, r.nameColor());
                VexoUI.t(g, mc.field_1772, r.time(), 24, y + 10, tc);
            } else {
                VexoUI.t(g, mc.field_1772, r.name(), 4, y + 1, r.nameColor());
                int tw = VexoUI.tw(mc.field_1772, r.time());
                // The time is right-aligned 4 px from the box width that baseWidth computed.
                VexoUI.t(g, mc.field_1772, r.time(), w - 4 - tw, y + 1, tc);
            }
            y += rowH();
        }
    }
}
