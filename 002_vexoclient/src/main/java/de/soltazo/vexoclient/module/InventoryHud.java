/*
 * Draws a panel showing the player's inventory as a grid of 18 px cells. It has three rows for the
 * main slots 9 to 35 and, when the hotbar setting is on, a fourth row for slots 0 to 8 set 3 px
 * lower. The size methods and drawContent share CELL, rows() and the hotbar flag, so the panel
 * bounds and the drawn grid always match.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.gui.HudEditorScreen;
import de.soltazo.vexoclient.gui.VexoUI;
import de.soltazo.vexoclient.settings.Setting;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/** Inventar-Vorschau (Hauptinventar + optional Hotbar). */
public final class InventoryHud extends Module {
    private static final int CELL = 18;
    private boolean hotbar = false;
    private boolean emptySlots = true;
    private boolean onlyWithItems = false;

    InventoryHud() {
        super("invhud", "Inventar-Vorschau", false, 6, 200);
        addSetting(Setting.toggle("hotbar", "Hotbar mit anzeigen", () -> hotbar, v -> hotbar = v));
        addSetting(Setting.toggle("empty", "Leere Felder anzeigen", () -> emptySlots, v -> emptySlots = v));
        addSetting(Setting.toggle("only", "Nur wenn etwas drin ist", () -> onlyWithItems, v -> onlyWithItems = v)
                .tip("Blendet die Vorschau aus, solange das Inventar (ohne Hotbar) leer ist."));
    }

    @Override
    protected int style() { return 4; }

    private int rows() { return hotbar ? 4 : 3; }

    @Override
    public int baseWidth(class_310 mc) { return 9 * CELL + 8; }

    /**
     * Example: without the hotbar this is 3*18+8 = 62, and with it 4*18+8+3 = 83. The extra 3 is
     * the gap drawn above the hotbar row.
     */
    @Override
    public int baseHeight(class_310 mc) { return rows() * CELL + 8 + (hotbar ? 3 : 0); }

    @Override
    protected void drawContent(class_332 context, class_310 mc) {
        class_1657 p = mc.field_1724;
        boolean editor = mc.field_1755 instanceof HudEditorScreen;
        // Inside the HUD editor the grid is drawn even when there is no player, and every cell
        // then uses the empty stack.
        if (p == null && !editor) return;
        if (onlyWithItems && p != null && !editor) {
            boolean any = false;
            // Only slots 9 to 35 are checked, so items held only in the hotbar still hide the
            // panel.
            for (int i = 9; i < 36 && !any; i++) any = !p.method_31548().method_5438(i).method_7960();
            if (!any) return;
        }
        int w = baseWidth(mc), h = baseHeight(mc);
        if (background) VexoUI.rrect(context, 0, 0, w, h, 8, bgArgb);
        class_327 f = mc.field_1772;
        for (int r = 0; r < rows(); r++) {
            for (int c = 0; c < 9; c++) {
                // Rows 0 to 2 map to slot 9+r*9+c, so r=2, c=8 gives slot 35. Row 3 maps straight
                // to hotbar slots 0 to 8.
                int slot = r < 3 ? 9 + r * 9 + c : c;
                int x = 4 + c * CELL, y = 4 + r * CELL + (r == 3 ? 3 : 0);
                class_1799 st = p == null ? class_1799.field_8037 : p.method_31548().method_5438(slot);
                if (emptySlots || !st.method_7960())
                    VexoUI.rrect(context, x, y, 16, 16, 4,
                            st.method_7960() ? 0x14FFFFFF : 0x22FFFFFF);
                if (!st.method_7960()) {
                    context.method_51427(st, x, y);
                    context.method_51431(f, st, x, y);
                }
            }
        }
    }
}
