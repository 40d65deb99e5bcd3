package de.soltazo.vexoclient.gui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_10799;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7919;

import org.joml.Matrix3x2fStack;

/**
 * Ergänzt das Vanilla-Pausenmenü um Logo und VexoClient-Button, ohne es zu ersetzen.
 */
public final class PauseMenuBranding {

    /** Akzentfarbe. */
    public static final int ACCENT = 0xFF7C5CFF;

    /** Das VexoClient-Logo. */
    public static final class_2960 LOGO = class_2960.method_60655("vexoclient", "textures/gui/logo.png");

    /** PNG-Maße. */
    private static final int LOGO_W = 128;
    private static final int LOGO_H = 78;

    /** Zeichnet das PNG auf [x, x+w] x [y, y+logoHeight(w)]. */
    public static void drawLogoImage(class_332 context, int x, int y, int w) {
        // For example, w=80 gives scale 0.625, so the full 128x78 texture is drawn 80 px wide.
        float scale = w / (float) LOGO_W;
        Matrix3x2fStack m = context.method_51448();
        m.pushMatrix();
        m.translate(x, y);
        m.scale(scale, scale);
        context.method_25290(class_10799.field_56883,
                LOGO, 0, 0, 0.0F, 0.0F, LOGO_W, LOGO_H, LOGO_W, LOGO_H);
        m.popMatrix();
    }

    public static int logoHeight(int w) {
        // For example, logoHeight(80) = round(48.75) = 49.
        return Math.round(w * LOGO_H / (float) LOGO_W);
    }

    /**
     * Fügt einen VexoClient-Button ein - passend zum Vanilla-Look, ohne etwas zu ersetzen.
     *
     * Defensiv: scheitert etwas, bleibt das Pausenmenü unverändert und es wird null geliefert.
     */
    public static class_4185 addClientButton(class_310 mc, class_437 screen) {
        try {
            List<class_339> widgets = Screens.getButtons(screen);

            // Passende breite Buttons zu Icon-Buttons schrumpfen
            iconify(widgets);

            // Sichtbare Buttons nach Zeilen sortieren: Icon-Zeilen (fast quadratisch, 16-24 px)
            // und Zeilen mit breiten Buttons; der oberste breite Button (>= 150 px) gibt die Mitte vor.
            class_339 first = null;
            // Rows are keyed by y. The TreeMap goes top to bottom, so when two rows are equally
            // large the upper one is kept (strict >).
            Map<Integer, List<class_339>> iconRows = new TreeMap<>();
            Set<Integer> wideRows = new HashSet<>();
            for (class_339 w : widgets) {
                if (!(w instanceof class_4185) || !w.field_22764) continue;
                // An icon button is 16 to 24 px wide and nearly square, within 2 px. For example,
                // 20x20 is an icon and 98x20 is wide.
                boolean icon = w.method_25368() >= 16 && w.method_25368() <= 24
                        && Math.abs(w.method_25368() - w.method_25364()) <= 2;
                if (icon) iconRows.computeIfAbsent(w.method_46427(), k -> new ArrayList<>()).add(w);
                else {
                    wideRows.add(w.method_46427());
                    // The centre comes from the topmost button at least 150 px wide.
                    if (w.method_25368() >= 150
                            && (first == null || w.method_46427() < first.method_46427())) first = w;
                }
            }
            // Die größte Icon-Zeile, in der kein breiter Button sitzt
            List<class_339> icons = null;
            for (var e : iconRows.entrySet()) {
                if (!wideRows.contains(e.getKey()) && (icons == null || e.getValue().size() > icons.size()))
                    icons = e.getValue();
            }

            class_4185 b;
            if (icons != null) {
                // Logo-Button vor die Icons setzen und den ganzen Block unter dem breiten
                // Button zentrieren (ohne breiten Button: Bildschirmmitte)
                icons.sort(Comparator.comparingInt(class_339::method_46426));
                class_339 last = icons.get(icons.size() - 1);
                // The logo and the block width use the first icon's size, but the icons below
                // advance by their own widths.
                int size = icons.get(0).method_25368();
                int gap = 4;
                int count = icons.size() + 1;
                // For example, 3 icons of 20 px plus the logo give count 4 and 4*20 + 3*4 = 92 px,
                // so x = center - 46.
                int blockW = count * size + (count - 1) * gap;
                int center = first != null ? first.method_46426() + first.method_25368() / 2
                        : screen.field_22789 / 2;
                int x = center - blockW / 2;
                b = logoButton(mc, screen, x, icons.get(0).method_46427(), size);
                x += size + gap;
                for (class_339 w : icons) {
                    w.method_46421(x);
                    x += w.method_25368() + gap;
                }
            } else {
                // With neither an icon row nor a wide button, nothing is added and null is
                // returned.
                if (first == null) return null; // komplett unbekanntes Layout: lieber gar nichts
                // Places a 20 px logo button 4 px left of the wide button (24 = 20 + 4).
                b = logoButton(mc, screen, first.method_46426() - 24, first.method_46427(), 20);
            }
            widgets.add(b);
            return b;
        } catch (RuntimeException e) {
            // Any runtime failure only yields null to the caller.
            return null;
        }
    }

    /** Übersetzungsschlüssel breiter Vanilla-Buttons und ihr Icon - Vergleich über den übersetzten Text, damit sprachunabhängig. */
    private static final String[][] TO_ICON = {
            {"menu.reportBugs", "\uf188"},
            {"menu.sendFeedback", "\uf0e7"},
            {"menu.feedback", "\uf0e7"},
            {"menu.server_links", "\uf0c1"},
    };

    /**
     * Macht passende breite Buttons zu 20 px breiten Icon-Buttons; der alte Text
     * bleibt als Tooltip erhalten.
     */
    private static void iconify(List<class_339> widgets) {
        for (class_339 w : widgets) {
            // Invisible buttons and those under 40 px are skipped, so already shrunk 20 px buttons
            // are not matched again.
            if (!(w instanceof class_4185) || !w.field_22764 || w.method_25368() < 40) continue;
            String label = w.method_25369().getString();
            for (String[] t : TO_ICON) {
                // Compares against the translated text, so this works in every language. The first
                // matching key wins.
                if (class_2561.method_43471(t[0]).getString().equals(label)) {
                    class_2561 old = w.method_25369();
                    w.method_47400(class_7919.method_47407(old));
                    w.method_25355(VexoUI.icon(t[1]));
                    w.method_25358(20);
                    break;
                }
            }
        }
    }

    private static class_4185 logoButton(class_310 mc, class_437 screen, int x, int y, int size) {
        // Glyph U+E000 (Private Use Area) als Beschriftung; Klick öffnet den VexoHomeScreen
        return class_4185.method_46430(class_2561.method_43470("\uE000"),
                        b -> mc.method_1507(new VexoHomeScreen(screen)))
                .method_46434(x, y, size, size)
                .method_46436(class_7919.method_47407(class_2561.method_43470("VexoClient")))
                .method_46431();
    }

    /** Das Blitz-Pixelbild ("1" = gefüllter Pixel, "." = leer). */
    public static final String[] BOLT = {
            "....111",
            "...111.",
            "..111..",
            ".111...",
            "1111111",
            "..1111.",
            "...11..",
            "..11...",
            ".11....",
            ".1.....",
    };

    public static void drawBolt(class_332 context, int x, int y, int px, int color) {
        // Each '1' becomes a filled px-by-px square on the 7x10 grid. For example, px=2 gives
        // 14x20 px.
        for (int row = 0; row < BOLT.length; row++)
            for (int col = 0; col < BOLT[row].length(); col++)
                if (BOLT[row].charAt(col) == '1')
                    context.method_25294(x + col * px, y + row * px, x + (col + 1) * px, y + (row + 1) * px, color);
    }

    private PauseMenuBranding() {
    }

    /** Zeichnet das Logo über y und darunter den Namen in 1.5-facher Größe, mittig in 200 px Breite ab x. */
    public static void drawLogo(class_332 context, class_310 mc, int x, int y) {
        int lw = 80;
        int lh = logoHeight(lw);
        // The 80 px logo starts at x+60 and ends 2 px above y, so with height 49 its top is y-51.
        drawLogoImage(context, x + (200 - lw) / 2, y - lh - 2, lw);        String name = "VexoClient";
        Matrix3x2fStack m = context.method_51448();
        m.pushMatrix();
        // Translate comes before scale, so the text origin sits at x+100, y+4 in unscaled pixels.
        m.translate(x + 100, y + 4);
        m.scale(1.5f, 1.5f);
        context.method_27534(mc.field_1772, class_2561.method_43470(name).method_27692(class_124.field_1067), 0, 0, 0xFFFFFFFF);
        m.popMatrix();
    }

}
