/*
 * Draws the farm-bot panel on every frame and handles its clicks itself, without widgets. Each
 * call to method_25394 rebuilds the hits list with a rectangle and an action for every button and
 * block cell it draws. It then polls the left mouse button and, only when the button goes down,
 * runs the action of the first rectangle under the cursor. Start/stop, presets and removals go
 * straight to static FarmBot methods, and the list shown is read again from FarmBot.blocks() on
 * every frame.
 */
package de.soltazo.vexoclient.gui;

import de.soltazo.vexoclient.module.FarmBot;
import de.soltazo.vexoclient.settings.Setting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2248;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

public class FarmBotScreen extends class_437 {

    /**
     * Pairs of an int[]{x, y, w, h} rectangle and a Runnable, valid only for the frame that filled
     * them; buttons are added before block cells, so a button wins where rectangles overlap.
     */
    private final List<Object[]> hits = new ArrayList<>();
    /**
     * Left-button state of the previous frame, so holding the button fires an action once rather
     * than on every frame.
     */
    private boolean wasLeft;
    /**
     * Current list page, clamped each frame to the page count, so removing blocks never leaves it
     * past the last page.
     */
    private int page;

    public FarmBotScreen() { super(class_2561.method_43470("Farm-Bot")); }

    @Override public boolean method_25421() { return false; }

    @Override
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {
        VexoUI.backdrop(ctx, field_22789, field_22790);
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25394(ctx, mouseX, mouseY, delta);
        // Clearing first ties clicks to what is drawn in this frame.
        hits.clear();
        FarmBot bot = FarmBot.get();
        // The panel is at most 400 by 250 and keeps a 10 px margin in smaller windows; it is
        // centered by halving the leftover space.
        int w = Math.min(400, field_22789 - 20), h = Math.min(250, field_22790 - 20);
        int x = (field_22789 - w) / 2, y = (field_22790 - h) / 2;
        VexoUI.box(ctx, x, y, w, h, 0xF2111019);
        VexoUI.line(ctx, x, y, w, h, 0x1CFFFFFF);
        VexoUI.t(ctx, field_22793, "Farm-Bot", x + 10, y + 8, 0xFFFFFFFF);

        boolean running = bot != null && bot.running();
        button(ctx, x + w - 98, y + 5, 88, 16, running ? "\u25a0 Stoppen" : "\u25b6 Starten", true, mouseX, mouseY,
                () -> {
                    if (bot != null) {
                        bot.toggle(field_22787);
                        // method_25419 is called only when the toggle left the bot running;
                        // stopping the bot keeps the panel open.
                        if (bot.running()) method_25419();
                    }
                });
        String status = bot == null ? "" : bot.status() + (running ? "  \u00b7  " + bot.mined() + " abgebaut" : "");
        VexoUI.t(ctx, field_22793, VexoUI.head(field_22793, status, w - 20), x + 10, y + 26,
                running ? 0xFF3DDC84 : 0xFFB8B6C8);

        // Toolbar: manuell hinzufügen + Schnellauswahl
        int by = y + 42;
        int bx = x + 10;
        // small returns the x where the next button starts, so the toolbar buttons line up from
        // left to right.
        bx = small(ctx, bx, by, "+ Block", mouseX, mouseY,
                () -> field_22787.method_1507(new BlockPickScreen(this, "Block für den Farm-Bot", FarmBot::addBlock)));
        bx = small(ctx, bx, by, "+ Erze", mouseX, mouseY, () -> FarmBot.addPreset("ores"));
        bx = small(ctx, bx, by, "+ Holz", mouseX, mouseY, () -> FarmBot.addPreset("wood"));
        bx = small(ctx, bx, by, "+ Felder", mouseX, mouseY, () -> FarmBot.addPreset("crops"));
        bx = small(ctx, bx, by, "+ Steine", mouseX, mouseY, () -> FarmBot.addPreset("stone"));
        small(ctx, bx, by, "Alle entfernen", mouseX, mouseY, FarmBot::clearBlocks);

        // Liste
        List<String> ids = FarmBot.blocks();
        int gy = by + 22;
        int cellW = 124;
        // With the full 400 px panel, cols = 380 / 124 = 3 and rows = (250 - 30 - 64) / 20 = 7,
        // giving 21 cells per page; 25 blocks then need (25 + 20) / 21 = 2 pages. Both counts are
        // at least 1, so per is never zero.
        int cols = Math.max(1, (w - 20) / cellW);
        int rows = Math.max(1, (y + h - 30 - gy) / 20);
        int per = cols * rows;
        int pages = Math.max(1, (ids.size() + per - 1) / per);
        page = Math.min(page, pages - 1);

        if (ids.isEmpty()) {
            VexoUI.t(ctx, field_22793, "Noch keine Blöcke - \u201e+ Block\u201c oder eine Schnellauswahl wählen.",
                    x + 10, gy + 4, 0xFF8A879E);
        }
        for (int i = page * per; i < Math.min(ids.size(), (page + 1) * per); i++) {
            // k is the slot on the current page, filled row by row: with 3 columns, slot 4 sits in
            // column 1 of row 1.
            int k = i - page * per;
            int cx = x + 10 + (k % cols) * cellW;
            int cy = gy + (k / cols) * 20;
            String id = ids.get(i);
            class_2248 block = FarmBot.block(id);
            boolean hover = VexoUI.inside(mouseX, mouseY, cx, cy, cellW - 4, 18);
            VexoUI.box(ctx, cx, cy, cellW - 4, 18, hover ? 0x40FFFFFF : 0x10FFFFFF);
            if (block != null && block.method_8389() != class_1802.field_8162) {
                ctx.method_51427(new class_1799(block.method_8389()), cx + 1, cy + 1);
            }
            String name = block == null ? id : block.method_9518().getString();
            VexoUI.t(ctx, field_22793, VexoUI.head(field_22793, name, cellW - 38), cx + 20, cy + 5, 0xFFFFFFFF);
            VexoUI.t(ctx, field_22793, "\u2715", cx + cellW - 14, cy + 5,
                    hover ? 0xFFFF5A5A : 0xFF8A879E);
            String fid = id;
            // fid captures this cell's id for the lambda; a click anywhere on the cell, not just
            // on the cross, removes the block.
            hits.add(new Object[] {new int[] {cx, cy, cellW - 4, 18}, (Runnable) () -> FarmBot.removeBlock(fid)});
        }

        // Seitennavigation
        if (pages > 1) {
            // Both arrows wrap around: with 2 pages, going back from page 0 gives (0 - 1 + 2) % 2
            // = 1.
            button(ctx, x + w - 92, y + h - 30, 24, 14, "\u25c0", false, mouseX, mouseY,
                    () -> page = (page - 1 + pages) % pages);
            String pg = (page + 1) + "/" + pages;
            VexoUI.t(ctx, field_22793, pg, x + w - 54 - VexoUI.tw(field_22793, pg) / 2, y + h - 27, 0xFFE0E0E6);
            button(ctx, x + w - 36, y + h - 30, 24, 14, "\u25b6", false, mouseX, mouseY,
                    () -> page = (page + 1) % pages);
        }
        VexoUI.t(ctx, field_22793, VexoUI.head(field_22793,
                "Klick auf einen Block = entfernen · Radius, Elytra, Lava-Schutz: Mod-Menü › Farm-Bot",
                w - 20), x + 10, y + h - 12, 0xFF8A879E);

        // Mouse state is polled through the window handle on every frame instead of arriving as a
        // click event.
        boolean left = Setting.Key.isDown(field_22787.method_22683().method_4490(), 1000);
        if (left && !wasLeft) {
            for (Object[] it : hits) {
                int[] r = (int[]) it[0];
                // Right and bottom edges are exclusive, and the break runs at most one action per
                // press.
                if (mouseX >= r[0] && mouseX < r[0] + r[2] && mouseY >= r[1] && mouseY < r[1] + r[3]) {
                    ((Runnable) it[1]).run();
                    break;
                }
            }
        }
        wasLeft = left;
    }

    private int small(class_332 ctx, int x, int y, String label, int mx, int my, Runnable action) {
        // Width is the label width plus 12 px of padding; the returned position adds a further 4
        // px gap.
        int bw = VexoUI.tw(field_22793, label) + 12;
        button(ctx, x, y, bw, 16, label, false, mx, my, action);
        return x + bw + 4;
    }

    private void button(class_332 ctx, int x, int y, int w, int h, String label, boolean primary,
                        int mx, int my, Runnable action) {
        boolean hover = VexoUI.inside(mx, my, x, y, w, h);
        VexoUI.button(ctx, field_22793, x, y, w, h, label, null, hover, primary, true);
        hits.add(new Object[] {new int[] {x, y, w, h}, action});
    }
}
