/*
 * Floating, draggable control panel for AutoClicker, with six label/control rows under a title
 * bar. The panel position is stored in the clicker's x and y fields, so it is kept between
 * openings and written out through ConfigManager when a drag ends and when this screen's
 * method_25432 runs. Drawing and hit-testing use the same rowY/ctrlX geometry, so clickable areas
 * line up with the drawn controls. Presses are checked top-down: the close box first, then the
 * title bar for dragging, then rows 0 to 5; each row's action calls into AutoClicker. The CPS and
 * full-charge controls are inert while the clicker is in mining mode.
 */
package de.soltazo.vexoclient.gui;

import de.soltazo.vexoclient.config.ConfigManager;
import de.soltazo.vexoclient.module.AutoClicker;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Verschiebbare Tabellen-Leiste für den Autoclicker. Alle Zeilen einer Spalte teilen sich
 * dieselbe x/y-Geometrie, deshalb stehen Beschriftungen und Steuerelemente immer bündig
 * nebeneinander. Das Spiel pausiert nicht.
 *
 * Reine Geometrie + Eingabe sind hier; alles andere passiert in {@link AutoClicker}.
 */
public class AutoClickerScreen extends class_437 {

    // --- Geometrie & Farben ---
    private static final int W = 150;          // Breite der Leiste
    private static final int TITLE_H = 14;     // Höhe der Titelleiste
    private static final int ROW = 15;         // Zeilenhöhe
    private static final int ROWS = 6;         // Anzahl Zeilen
    private static final int CTRL_W = 66;      // Spaltenbreite des Steuerelements
    /**
     * 14 + 2 + 6 * 15 + 13 = 119 pixels: title bar, gap, six rows and the footer hint.
     */
    private static final int H = TITLE_H + 2 + ROWS * ROW + 13;

    private static final int BG = 0xE61C1C28;
    private static final int BORDER = 0xFF7C5CFF;
    private static final int BTN = 0xFF2C2C3E;
    private static final int BTN_HOVER = 0xFF3C3C54;
    private static final int ON = 0xFF7C5CFF;
    private static final int OFF = 0xFFB04A4A;

    private final AutoClicker clicker;
    private boolean dragging;
    private double offX, offY;

    public AutoClickerScreen(AutoClicker clicker) {
        super(class_2561.method_43470("Autoclicker"));
        this.clicker = clicker;
    }

    @Override
    protected void method_25426() {
        clampToScreen();
    }

    private void clampToScreen() {
        // Keeps the whole panel on screen; if the window is narrower than W, the min gives a
        // negative value and the max pins it to 0.
        clicker.x = Math.max(0, Math.min(field_22789 - W, clicker.x));
        clicker.y = Math.max(0, Math.min(field_22790 - H, clicker.y));
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // Leichter Schleier statt Welt-Unschärfe.
        context.method_25294(0, 0, field_22789, field_22790, 0x30000000);
    }

    /** Y-Position der Zeile {@code row} (0 = oberste Zeile unterhalb der Titelleiste). */
    private int rowY(int row) {
        // Example: clicker.y = 20 and row 2 give 20 + 14 + 2 + 30 = 66.
        return clicker.y + TITLE_H + 2 + row * ROW;
    }

    /** x der Steuerelement-Spalte. */
    private int ctrlX() {
        // Right-aligned control column with a 6-pixel margin: clicker.x + 150 - 6 - 66 = clicker.x
        // + 78.
        return clicker.x + W - 6 - CTRL_W;
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25394(ctx, mouseX, mouseY, delta);
        int x = clicker.x;
        int y = clicker.y;

        // Rahmen + Haupt-Hintergrund.
        ctx.method_25294(x, y, x + W, y + H, BG);
        ctx.method_25294(x, y, x + W, y + 1, BORDER);
        ctx.method_25294(x, y + H - 1, x + W, y + H, BORDER);
        ctx.method_25294(x, y, x + 1, y + H, BORDER);
        ctx.method_25294(x + W - 1, y, x + W, y + H, BORDER);

        // Titelleiste (ziehbar) + Schließen-Button.
        ctx.method_25294(x + 1, y + 1, x + W - 1, y + TITLE_H, dragging ? 0xFF4B3AA8 : 0xFF33295E);
        VexoUI.t(ctx, field_22793, "Autoclicker", x + 6, y + 4, 0xFFFFFFFF);
        VexoUI.t(ctx, field_22793, clicker.running() ? "AN" : "AUS",
                x + 6 + VexoUI.tw(field_22793, "Autoclicker  "), y + 4,
                clicker.running() ? ON : OFF);
        // The close box sits inside the title bar, so the press handler must test it before the
        // drag area.
        boolean overClose = in(mouseX, mouseY, x + W - 14, y + 1, 13, 13);
        VexoUI.t(ctx, field_22793, "x", x + W - 10, y + 4,
                overClose ? 0xFFFF7777 : 0xFFCCCCCC);

        int cx = ctrlX();

        // Zeile 0 - Status
        label(ctx, "Status", 0);
        button(ctx, cx, rowY(0), CTRL_W, clicker.running() ? "AN" : "AUS", mouseX, mouseY,
                clicker.running() ? ON : OFF);

        // Zeile 1 - Aktion
        label(ctx, "Aktion", 1);
        button(ctx, cx, rowY(1), CTRL_W, clicker.actionName(), mouseX, mouseY, 0xFFFFFFFF);

        // Zeile 2 - CPS-Stepper
        label(ctx, "Klicks/s", 2);
        // In mining mode the stepper is replaced by a label, and the matching click and scroll
        // handlers skip row 2.
        if (clicker.mining()) {
            VexoUI.t(ctx, field_22793, "dauerhaft",
                    cx + (CTRL_W - VexoUI.tw(field_22793, "dauerhaft")) / 2, rowY(2) + 3, 0xFF8888AA);
        } else {
            button(ctx, cx, rowY(2), 14, "-", mouseX, mouseY, 0xFFFFFFFF);
            String v = String.valueOf(clicker.cps());
            VexoUI.t(ctx, field_22793, v,
                    cx + (CTRL_W - VexoUI.tw(field_22793, v)) / 2, rowY(2) + 3, 0xFFFFFFFF);
            button(ctx, cx + CTRL_W - 14, rowY(2), 14, "+", mouseX, mouseY, 0xFFFFFFFF);
        }

        // Zeile 3 - Taste
        label(ctx, "Taste", 3);
        button(ctx, cx, rowY(3), CTRL_W, clicker.holdMode() ? "Halten" : "Umschalten",
                mouseX, mouseY, 0xFFFFFFFF);

        // Zeile 4 - Volle Ladung (nicht beim Abbauen)
        label(ctx, "Volle Ladung", 4);
        if (clicker.mining()) {
            VexoUI.t(ctx, field_22793, "-", cx + CTRL_W / 2 - 2, rowY(4) + 3, 0xFF8888AA);
        } else {
            button(ctx, cx, rowY(4), CTRL_W, clicker.fullCharge() ? "AN" : "AUS", mouseX, mouseY,
                    clicker.fullCharge() ? ON : OFF);
        }

        // Zeile 5 - Stopp bei Schaden
        label(ctx, "Stopp bei Schaden", 5);
        button(ctx, cx, rowY(5), CTRL_W, clicker.stopOnHurt() ? "AN" : "AUS", mouseX, mouseY,
                clicker.stopOnHurt() ? ON : OFF);

        VexoUI.t(ctx, field_22793, "Leiste ziehen = verschieben", x + 6, y + H - 11, 0xFF8888AA);
    }

    /** Linksbündige Beschriftung in Spalte A der Zeile. */
    private void label(class_332 ctx, String text, int row) {
        VexoUI.t(ctx, field_22793, text, clicker.x + 6, rowY(row) + 3, 0xFFDDDDDD);
    }

    /** Zentrierter Buttontext in Spalte B der Zeile. */
    private void button(class_332 ctx, int bx, int by, int bw, String text, int mx, int my, int textColor) {
        // Buttons are 13 pixels high, the same as ROW - 2 in overRow, so the drawn face and the
        // clickable area match.
        boolean hover = in(mx, my, bx, by, bw, 13);
        ctx.method_25294(bx, by, bx + bw, by + 13, hover ? BTN_HOVER : BTN);
        VexoUI.t(ctx, field_22793, text, bx + (bw - VexoUI.tw(field_22793, text)) / 2, by + 3, textColor);
    }

    /**
     * Hit area of a row's control column; the label column is never clickable.
     */
    private boolean overRow(double mx, double my, int row) {
        return in(mx, my, ctrlX(), rowY(row), CTRL_W, ROW - 2);
    }

    private static boolean in(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        // Only button 0 is handled here; other buttons go straight to the base class.
        if (click.method_74245() != 0) {
            return super.method_25402(click, doubled);
        }
        double mx = click.comp_4798();
        double my = click.comp_4799();
        int x = clicker.x;
        int y = clicker.y;

        if (in(mx, my, x + W - 14, y + 1, 13, 13)) {
            method_25419();
            return true;
        }
        if (in(mx, my, x, y, W, TITLE_H)) {
            dragging = true;
            // Stores where inside the panel the grab happened, so dragging moves the panel without
            // jumping its corner to the cursor.
            offX = mx - x;
            offY = my - y;
            return true;
        }
        if (overRow(mx, my, 0)) {
            clicker.setRunning(field_22787, !clicker.running());
            return true;
        }
        if (overRow(mx, my, 1)) {
            clicker.cycleAction(field_22787);
            return true;
        }
        if (overRow(mx, my, 2) && !clicker.mining()) {
            // Nur die -/+-Felder an den Rändern ändern den Wert.
            if (mx < ctrlX() + 14) {
                clicker.changeCps(-1);
            } else if (mx >= ctrlX() + CTRL_W - 14) {
                clicker.changeCps(1);
            }
            return true;
        }
        if (overRow(mx, my, 3)) {
            clicker.cycleKeyMode();
            return true;
        }
        if (overRow(mx, my, 4) && !clicker.mining()) {
            clicker.toggleFullCharge();
            return true;
        }
        if (overRow(mx, my, 5)) {
            clicker.toggleStopOnHurt();
            return true;
        }
        return super.method_25402(click, doubled);
    }

    @Override
    public boolean method_25403(class_11909 click, double deltaX, double deltaY) {
        if (dragging) {
            // Position follows the cursor minus the grab offset and is clamped on every move; it
            // is saved only on release, not on each move.
            clicker.x = (int) Math.round(click.comp_4798() - offX);
            clicker.y = (int) Math.round(click.comp_4799() - offY);
            clampToScreen();
            return true;
        }
        return super.method_25403(click, deltaX, deltaY);
    }

    @Override
    public boolean method_25406(class_11909 click) {
        if (dragging) {
            dragging = false;
            ConfigManager.save();
            return true;
        }
        return super.method_25406(click);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        if (overRow(mouseX, mouseY, 2) && !clicker.mining()) {
            // One step per scroll event over the CPS row; a positive vertical value raises it and
            // any other value lowers it.
            clicker.changeCps(vertical > 0 ? 1 : -1);
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontal, vertical);
    }

    @Override
    public void method_25432() {
        // Saves on this call too, so setting changes made through the rows are stored even without
        // a drag.
        ConfigManager.save();
    }
}
