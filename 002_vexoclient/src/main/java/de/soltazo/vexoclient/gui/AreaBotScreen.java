/*
 * Draws the building-bot panel each frame: start/stop with status, the two corner points and the
 * box size, option toggles, role tabs, and a paged block list for the chosen role. Buttons are not
 * widgets; every draw call that makes something clickable appends its rectangle and action to
 * hits, and the end of the same render pass checks for a fresh press against that list. Hits
 * therefore matches exactly what is on screen this frame. All data lives in AreaBot's static
 * methods or the running instance; the screen keeps only the tab, the page and the previous button
 * state.
 */
package de.soltazo.vexoclient.gui;

import de.soltazo.vexoclient.module.AreaBot;
import de.soltazo.vexoclient.settings.Setting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/** UI des Bau-Bots: Punkte+Größe, Optionen, Block-Auswahl je Rolle. */
public class AreaBotScreen extends class_437 {
    /**
     * Rebuilt on every render: each entry holds an int[]{x, y, w, h} rectangle at index 0 and its
     * Runnable at index 1, in draw order.
     */
    private final List<Object[]> hits = new ArrayList<>();
    /**
     * Previous frame's button state, so an action fires only on the frame the button goes down and
     * not on every frame it is held.
     */
    private boolean wasLeft;
    private int role = 0;
    private int page;

    public AreaBotScreen() {
        super(class_2561.method_43470("Bau-Bot"));
    }

    @Override
    public boolean method_25421() {
        // Returning false leaves the game running behind the screen, like the autoclicker panel.
        return false;
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        VexoUI.backdrop(context, field_22789, field_22790);
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25394(ctx, mouseX, mouseY, delta);
        hits.clear();
        AreaBot bot = AreaBot.get();
        // Panel is at most 440x320 and keeps a 10-pixel margin on each side; with a 400-wide
        // window, w = 380 and x = 10.
        int w = Math.min(440, field_22789 - 20);
        int h = Math.min(320, field_22790 - 20);
        int x = (field_22789 - w) / 2;
        int y = (field_22790 - h) / 2;
        VexoUI.box(ctx, x, y, w, h, 0xF2111019);
        VexoUI.line(ctx, x, y, w, h, 0x1CFFFFFF);

        VexoUI.t(ctx, field_22793, "Bau-Bot", x + 10, y + 8, 0xFFFFFFFF);
        boolean on = bot != null && bot.running();
        button(ctx, x + w - 98, y + 5, 88, 16, on ? "■ Stoppen" : "▶ Starten", true, mouseX, mouseY,
                () -> {
                    if (bot != null) {
                        bot.toggle(field_22787);
                        // Checked after the toggle, so the screen closes only when the bot has
                        // just started; stopping keeps the panel open.
                        if (bot.running()) {
                            method_25419();
                        }
                    }
                });
        // The mined count is appended only while running; with no bot the status line stays blank.
        String st = bot == null ? "" : bot.status() + (on ? "  ·  " + bot.mined() + " abgebaut" : "");
        VexoUI.t(ctx, field_22793, VexoUI.head(field_22793, st, w - 20), x + 10, y + 26,
                on ? 0xFF3DDC84 : 0xFFB8B6C8);

        int py = y + 44;
        py = pointRow(ctx, x + 10, py, w - 20, 1, 0xFFFFA24A, mouseX, mouseY);
        py = pointRow(ctx, x + 10, py, w - 20, 2, 0xFF4FE0FF, mouseX, mouseY);

        int[] size = AreaBot.size();
        String sz = size == null ? "Größe: - (beide Punkte festlegen)"
                : "Größe: " + size[0] + " x " + size[1] + " x " + size[2] + "  ("
                + ((long) size[0] * size[1] * size[2]) + " Blöcke)";
        VexoUI.t(ctx, field_22793, sz, x + 10, py + 4, 0xFFE0E0E6);
        String clr = "Punkte löschen";
        button(ctx, x + w - 10 - (VexoUI.tw(field_22793, clr) + 12), py,
                VexoUI.tw(field_22793, clr) + 12, 16, clr, false, mouseX, mouseY, AreaBot::clearPoints);
        py += 24;

        int bx = x + 10;
        bx = toggle(ctx, bx, py, "Wände", "walls", bot, mouseX, mouseY);
        bx = toggle(ctx, bx, py, "Boden", "floor", bot, mouseX, mouseY);
        bx = toggle(ctx, bx, py, "Decke", "ceiling", bot, mouseX, mouseY);
        toggle(ctx, bx, py, "Fackeln", "torches", bot, mouseX, mouseY);
        py += 20;
        bx = x + 10;
        bx = toggle(ctx, bx, py, "Lava/Wasser entfernen", "safety", bot, mouseX, mouseY);
        toggle(ctx, bx, py, "Überschuss wegwerfen", "junk", bot, mouseX, mouseY);
        py += 24;

        // Rollen-Reiter
        int tx = x + 10;
        for (int idx = 0; idx < 3; idx++) {
            // Copied into a per-iteration local because the lambda cannot capture the changing
            // loop variable; clicking a tab also resets paging to the first page.
            int roleIndex = idx;
            String label = AreaBot.ROLE_NAMES[idx] + " (" + AreaBot.blocks(idx).size() + ")";
            int tw = VexoUI.tw(field_22793, label) + 12;
            button(ctx, tx, py, tw, 16, label, role == idx, mouseX, mouseY, () -> {
                role = roleIndex;
                page = 0;
            });
            tx += tw + 4;
        }
        tx += 6;
        // Snapshot of the current tab, so the picker callback and "Alle entfernen" act on the role
        // shown when the button was drawn.
        int roleNow = role;
        tx = small(ctx, tx, py, "+ Block", mouseX, mouseY, () -> field_22787.method_1507(
                new BlockPickScreen(this, "Block für " + AreaBot.ROLE_NAMES[roleNow],
                        picked -> AreaBot.addBlock(roleNow, picked))));
        small(ctx, tx, py, "Alle entfernen", mouseX, mouseY, () -> AreaBot.clearBlocks(roleNow));
        py += 22;

        // Liste des Reiters
        List<String> ids = AreaBot.blocks(role);
        int cellW = 124;
        // With w = 440, (440 - 20) / 124 gives 3 columns; rows fill the space above the 30-pixel
        // footer, and both are at least 1, so per is never 0.
        int cols = Math.max(1, (w - 20) / cellW);
        int rows = Math.max(1, (y + h - 30 - py) / 20);
        int per = cols * rows;
        // Ceiling division, at least 1 page: 7 blocks with per = 6 give 2 pages. The following
        // clamp pulls page back when removals shrink the list.
        int pages = Math.max(1, (ids.size() + per - 1) / per);
        page = Math.min(page, pages - 1);
        if (ids.isEmpty()) {
            String hint = role == 0 ? "Noch keine Blöcke - „+ Block“ wählen (z. B. Steinziegel)."
                    : "Keine eigene Auswahl - es werden die Wand-Blöcke benutzt.";
            VexoUI.t(ctx, field_22793, VexoUI.head(field_22793, hint, w - 20), x + 10, py + 4, 0xFF8A879E);
        }
        for (int i = page * per; i < Math.min(ids.size(), (page + 1) * per); i++) {
            int k = i - page * per;
            int cx = x + 10 + (k % cols) * cellW;
            int cy = py + (k / cols) * 20;
            String id = ids.get(i);
            class_2248 block = AreaBot.block(id);
            boolean hover = VexoUI.inside(mouseX, mouseY, cx, cy, cellW - 4, 18);
            VexoUI.box(ctx, cx, cy, cellW - 4, 18, hover ? 0x40FFFFFF : 0x10FFFFFF);
            // Unknown ids draw as their raw string with no icon; blocks whose item is the excluded
            // item constant also get no icon.
            if (block != null && block.method_8389() != class_1802.field_8162) {
                ctx.method_51427(new class_1799(block.method_8389()), cx + 1, cy + 1);
            }
            String name = block == null ? id : block.method_9518().getString();
            VexoUI.t(ctx, field_22793, VexoUI.head(field_22793, name, cellW - 38), cx + 20, cy + 5, 0xFFFFFFFF);
            VexoUI.t(ctx, field_22793, "✕", cx + cellW - 14, cy + 5,
                    hover ? 0xFFFF5A5A : 0xFF8A879E);
            // The whole cell is the hit area, not only the ✕, so any click on a tile removes that
            // id from roleNow.
            hits.add(new Object[]{new int[]{cx, cy, cellW - 4, 18},
                    (Runnable) () -> AreaBot.removeBlock(roleNow, id)});
        }
        if (pages > 1) {
            button(ctx, x + w - 92, y + h - 30, 24, 14, "◀", false, mouseX, mouseY,
                    () -> page = (page - 1 + pages) % pages);
            String pg = (page + 1) + "/" + pages;
            VexoUI.t(ctx, field_22793, pg, x + w - 54 - VexoUI.tw(field_22793, pg) / 2, y + h - 27, 0xFFE0E0E6);
            button(ctx, x + w - 36, y + h - 30, 24, 14, "▶", false, mouseX, mouseY,
                    () -> page = (page + 1) % pages);
        }

        VexoUI.t(ctx, field_22793, VexoUI.head(field_22793,
                "Wand = äußerste Schicht des Bereichs. Der Bot nimmt die Blöcke aus deinem Inventar. "
                        + "Klick auf einen Block = entfernen.", w - 20), x + 10, y + h - 12, 0xFF8A879E);

        // Input is polled here, after every hit has been registered, so a press is tested against
        // this frame's layout; the first matching rectangle in draw order wins, and break keeps it
        // to one action per press.
        boolean left = Setting.Key.isDown(field_22787.method_22683().method_4490(), 1000);
        if (left && !wasLeft) {
            for (Object[] hit : hits) {
                int[] rect = (int[]) hit[0];
                if (mouseX >= rect[0] && mouseX < rect[0] + rect[2]
                        && mouseY >= rect[1] && mouseY < rect[1] + rect[3]) {
                    ((Runnable) hit[1]).run();
                    break;
                }
            }
        }
        wasLeft = left;
    }

    /** Punkt-Zeile: Farbige Markierung, Position, Buttons "Meine Position" und "Blick-Block". */
    private int pointRow(class_332 ctx, int x, int y, int w, int which, int color, int mx, int my) {
        class_2338 pos = AreaBot.point(which);
        ctx.method_25294(x, y + 4, x + 6, y + 10, color);
        String text = "Punkt " + which + ": "
                + (pos == null ? "-" : (pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260()));
        VexoUI.t(ctx, field_22793, text, x + 10, y + 4, 0xFFFFFFFF);
        // Read once at draw time; if there is no player, both point buttons do nothing when
        // clicked.
        boolean ok = field_22787.field_1724 != null;
        button(ctx, x + w - 86 - 100 - 4, y, 100, 16, "Meine Position", false, mx, my,
                () -> {
                    if (ok) {
                        AreaBot.setPoint(field_22787, which, field_22787.field_1724.method_24515());
                    }
                });
        button(ctx, x + w - 86, y, 86, 16, "Blick-Block", false, mx, my,
                () -> {
                    if (ok) {
                        AreaBot.setPointFromView(field_22787, which);
                    }
                });
        return y + 20;
    }

    /**
     * Draws a ✔/✕ option button and returns the x where the next button on the same line starts, 4
     * pixels past this one. The click flips the option's current value, read at click time rather
     * than the value drawn.
     */
    private int toggle(class_332 ctx, int x, int y, String label, String opt, AreaBot bot, int mx, int my) {
        boolean on = bot != null && bot.opt(opt);
        String text = (on ? "✔ " : "✕ ") + label;
        int bw = VexoUI.tw(field_22793, text) + 12;
        button(ctx, x, y, bw, 16, text, on, mx, my, () -> {
            if (bot != null) {
                bot.setOpt(opt, !bot.opt(opt));
            }
        });
        return x + bw + 4;
    }

    /**
     * Plain button sized to its label; returns the next x like toggle.
     */
    private int small(class_332 ctx, int x, int y, String label, int mx, int my, Runnable action) {
        int bw = VexoUI.tw(field_22793, label) + 12;
        button(ctx, x, y, bw, 16, label, false, mx, my, action);
        return x + bw + 4;
    }

    /**
     * Every clickable element goes through here, which both draws it and registers its rectangle
     * in hits.
     */
    private void button(class_332 ctx, int x, int y, int w, int h, String label, boolean primary,
                        int mx, int my, Runnable action) {
        boolean hover = VexoUI.inside(mx, my, x, y, w, h);
        VexoUI.button(ctx, field_22793, x, y, w, h, label, null, hover, primary, true);
        hits.add(new Object[]{new int[]{x, y, w, h}, action});
    }
}
