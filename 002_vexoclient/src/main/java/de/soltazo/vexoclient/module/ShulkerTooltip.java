/*
 * Shows a shulker box's contents as a 9x3 panel beside the cursor in container screens while a
 * configurable key is held, and can trim the normal tooltip to its name line meanwhile.
 * registerHooks must run once to attach a tooltip callback and a screen-init listener; the
 * listener adds an after-render hook to each new handled screen, and that hook calls draw every
 * frame. draw checks the key, the cursor stack, the hovered slot and the item, reads the container
 * component, then sizes, places and paints the panel. Settings fields are read live each frame, so
 * toggles apply without re-hooking.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.VexoClient;
import de.soltazo.vexoclient.mixin.HandledScreenAccessor;
import de.soltazo.vexoclient.settings.Setting;

import java.util.List;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.class_1735;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_2480;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_7923;
import net.minecraft.class_9288;
import net.minecraft.class_9334;

/**
 * Shulker-Vorschau. Zwei Funktionen:
 * <ul>
 *   <li>das Standard-Tooltip wird auf Wunsch auf die Namenszeile gekuerzt,</li>
 *   <li>der Inhalt erscheint als eigene 9x3-Vorschau ueber dem Inventar, solange die konfigurierbare
 *       Taste gedrueckt ist — der Rahmen in der Farbe der Shulkerbox, optional Namenszeile und "x/27 belegt".</li>
 * </ul>
 */
public final class ShulkerTooltip extends FeatureModule {

    /**
     * The grid is 9 columns by 3 rows of 18-pixel cells, 162x54 pixels, with 4 pixels of padding
     * on every side of the panel.
     */
    private static final int COLS = 9;
    private static final int ROWS = 3;
    private static final int CELL = 18;
    private static final int PAD = 4;

    /**
     * Both the tooltip trimming and draw poll this same key, so one key drives both effects.
     */
    private int key = 340; // GLFW_KEY_LEFT_SHIFT
    private boolean showTitle = true;
    private boolean showCount = true;
    private boolean showEmpty = true;
    private boolean showSlots = true;
    private boolean slimTooltip = true;
    private boolean colorBorder = true;

    /** Screen, in den der Render-Hook bereits eingehaengt wurde (Screen-Wechsel erkennen). */
    private class_437 hooked;

    ShulkerTooltip() {
        super("shulkertooltip", "ShulkerTooltip");
        enabled = true;
        addSetting(Setting.key("key", "Taste zum Anzeigen", () -> key, v -> key = v));
        addSetting(Setting.toggle("title", "Name ueber dem Inhalt", () -> showTitle, v -> showTitle = v));
        addSetting(Setting.toggle("count", "Stapelanzahl anzeigen", () -> showCount, v -> showCount = v));
        addSetting(Setting.toggle("slim", "Normales Tooltip auf den Namen kuerzen", () -> slimTooltip,
                v -> slimTooltip = v));
        addSetting(Setting.toggle("colorborder", "Rahmen in Shulkerfarbe", () -> colorBorder, v -> colorBorder = v));
        addSetting(Setting.toggle("slots", "Belegte Slots unter dem Raster", () -> showSlots, v -> showSlots = v));
        addSetting(Setting.toggle("empty", "Auch leere Shulkerboxen anzeigen", () -> showEmpty, v -> showEmpty = v));
    }

    public void registerHooks() {
        // Standard-Tooltip bei gedrueckter Taste im Inventar auf die Namenszeile kuerzen.
        ItemTooltipCallback.EVENT.register((stack, ctx, type, lines) -> {
            // With fewer than two lines there is nothing after the name to remove.
            if (!enabled || !slimTooltip || lines.size() < 2 || !isShulker(stack)) {
                return;
            }
            class_310 mc = class_310.method_1551();
            if (mc.field_1755 instanceof class_465 && KeyPoll.rawDown(mc, key)) {
                // Clearing the sublist from index 1 removes every line after the first directly in
                // the shared list.
                lines.subList(1, lines.size()).clear();
            }
        });

        // Pro Inventar-Screen einmal einen Render-Hook einhaengen, der die Vorschau zeichnet.
        ScreenEvents.AFTER_INIT.register((client, screen, w, h) -> {
            // Re-initialising the same screen object would otherwise add a second render hook and
            // paint the preview twice.
            if (!(screen instanceof class_465<?> hs) || hooked == screen) {
                return;
            }
            hooked = hs;
            ScreenEvents.afterRender(screen).register((s, ctx, mx, my, delta) -> {
                if (!enabled) {
                    return;
                }
                // Any runtime error while drawing turns the module off for good instead of failing
                // again on every frame.
                try {
                    draw(client, hs, ctx, mx, my);
                } catch (RuntimeException e) {
                    VexoClient.LOGGER.error("ShulkerTooltip verursachte einen Fehler und wurde deaktiviert", e);
                    enabled = false;
                }
            });
        });
    }

    private int borderColor(class_1799 stack) {
        if (!colorBorder) {
            return 0xFF5B2A8C;
        }
        // The item's registry path decides the colour, e.g. "light_blue_shulker_box" becomes
        // "light_blue"; plain "shulker_box" has no colour prefix and falls to the default.
        String path = class_7923.field_41178.method_10221(stack.method_7909()).method_12832();
        return switch (path.replace("_shulker_box", "")) {
            case "white" -> 0xFFF9FFFE;
            case "orange" -> 0xFFF9801D;
            case "magenta" -> 0xFFC74EBD;
            case "light_blue" -> 0xFF3AB3DA;
            case "yellow" -> 0xFFFED83D;
            case "lime" -> 0xFF80C71F;
            case "pink" -> 0xFFF38BAA;
            case "gray" -> 0xFF474F52;
            case "light_gray" -> 0xFF9D9D97;
            case "cyan" -> 0xFF169C9C;
            case "purple" -> 0xFF8932B8;
            case "blue" -> 0xFF3C44AA;
            case "brown" -> 0xFF835432;
            case "green" -> 0xFF5E7C16;
            case "red" -> 0xFFB02E26;
            case "black" -> 0xFF1D1D21;
            default -> 0xFF8B5FA8; // natuerliche Shulkerbox (kein Farb-Suffix)
        };
    }

    /**
     * True only for block items whose block is a shulker box, whatever its colour.
     */
    private static boolean isShulker(class_1799 stack) {
        return stack.method_7909() instanceof class_1747 blockItem && blockItem.method_7711() instanceof class_2480;
    }

    /** Zeichnet die Vorschau fuer die Shulkerbox unter dem Cursor, solange die Taste gedrueckt ist. */
    private void draw(class_310 mc, class_465<?> hs, class_332 ctx, int mx, int my) {
        if (!KeyPoll.rawDown(mc, key)) {
            return;
        }
        // Mit einem Item am Cursor ist jeder Slot ein Ablageplatz und nicht "der" Shulker.
        if (!hs.method_17577().method_34255().method_7960()) {
            return;
        }
        // The accessor exposes the slot under the mouse; no hovered slot or an empty one ends
        // drawing.
        class_1735 slot = ((HandledScreenAccessor) hs).vexo$getFocusedSlot();
        if (slot == null || !slot.method_7681()) {
            return;
        }
        class_1799 shulker = slot.method_7677();
        if (!isShulker(shulker)) {
            return;
        }

        class_9288 component = shulker.method_58694(class_9334.field_49622);
        // A missing container component is treated as an empty list, and allMatch on an empty list
        // is true, so such boxes count as empty.
        List<class_1799> items = component == null ? List.of() : component.method_57489().toList();
        boolean empty = items.stream().allMatch(class_1799::method_7960);
        if (empty && !showEmpty) {
            return;
        }

        class_327 font = mc.field_1772;
        class_2561 title = shulker.method_7964();
        // Worked sizes with title and footer on and a title narrower than the grid: w = 162 + 8 =
        // 170, h = 12 + 54 + 11 + 8 = 85.
        int titleH = showTitle ? 12 : 0;
        int gridW = COLS * CELL;
        int gridH = ROWS * CELL;
        int w = Math.max(gridW, showTitle ? font.method_27525(title) : 0) + PAD * 2;
        int footH = showSlots ? 11 : 0;
        int h = titleH + gridH + footH + PAD * 2;
        int sw = ctx.method_51421();
        int sh = ctx.method_51443();

        // Oberhalb des Cursors; passt es dort nicht, links bzw. rechts daneben, an den Bildschirmrand geklemmt.
        int x = Math.max(2, Math.min(mx + 8, sw - w - 2));
        // Above the cursor with a 14-pixel gap; with h = 85 this fits only when my is at least
        // 101.
        int y = my - h - 14;
        if (y < 2) {
            // Fallback places the panel left of the cursor, and if that leaves the screen, right
            // of it, clamped to the right edge.
            x = mx - w - 10;
            if (x < 2) {
                x = Math.min(mx + 14, sw - w - 2);
            }
            // In the side position the panel is centred vertically on the cursor and kept 2 pixels
            // inside the top and bottom edges.
            y = Math.max(2, Math.min(my - h / 2, sh - h - 2));
        }

        int border = borderColor(shulker);
        ctx.method_71048();
        ctx.method_25294(x, y, x + w, y + h, 0xF0100010);
        // Four 1-pixel strips along the edges of the background rectangle form the coloured frame.
        ctx.method_25294(x, y, x + w, y + 1, border);
        ctx.method_25294(x, y + h - 1, x + w, y + h, border);
        ctx.method_25294(x, y, x + 1, y + h, border);
        ctx.method_25294(x + w - 1, y, x + w, y + h, border);

        if (showTitle) {
            ctx.method_51439(font, title, x + PAD, y + PAD, 0xFFFFFFFF, true);
        }
        if (showSlots) {
            int used = 0;
            for (class_1799 s : items) {
                if (!s.method_7960()) {
                    used++;
                }
            }
            // The footer sits 2 pixels below the grid and counts non-empty stacks against the
            // fixed 27 slots.
            ctx.method_51433(font, used + " / " + COLS * ROWS + " Slots belegt", x + PAD, y + PAD + titleH
                    + gridH + 2, 0xFFAAAAAA, true);
        }

        int gx = x + PAD;
        int gy = y + PAD + titleH;
        // All 27 cell backgrounds are drawn even when the list is shorter; i < items.size() guards
        // the item lookup, e.g. i = 10 gives column 1, row 1.
        for (int i = 0; i < COLS * ROWS; i++) {
            int ix = gx + (i % COLS) * CELL;
            int iy = gy + (i / COLS) * CELL;
            // Each cell background is 17 pixels wide, leaving a 1-pixel gap between neighbouring
            // cells.
            ctx.method_25294(ix, iy, ix + CELL - 1, iy + CELL - 1, 0x40FFFFFF);
            if (i < items.size() && !items.get(i).method_7960()) {
                class_1799 stack = items.get(i);
                // The item and its count overlay are offset 1 pixel into the cell.
                ctx.method_51427(stack, ix + 1, iy + 1);
                if (showCount) {
                    ctx.method_51431(font, stack, ix + 1, iy + 1);
                }
            }
        }
    }
}
