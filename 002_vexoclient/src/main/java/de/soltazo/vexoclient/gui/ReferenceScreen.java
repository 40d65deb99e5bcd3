/*
 * A reference screen with two tabs, one for potion recipes and one for ore heights, each drawn
 * from a fixed table and split into pages that fit the panel. Every render call draws the current
 * tab and registers each button's rectangle and action in hits. It then detects a fresh left press
 * and runs the action under the cursor. The tab and page fields carry the selection from frame to
 * frame, and page is clamped again on every render.
 */
package de.soltazo.vexoclient.gui;

import de.soltazo.vexoclient.settings.Setting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_7923;

/**
 * Nachschlage-Tabellen für Tränke und Erz-Höhen.
 *
 * Alle Items werden zur Laufzeit über ihre IDs in der Registry aufgelöst –
 * fehlt eine Trank-Zutat, wird die Zeile ausgelassen; fehlt ein Erz-Item,
 * wird die Zeile ohne Symbol gezeigt.
 */
public class ReferenceScreen extends class_437 {
    /** {Wirkung, Grundlage, Zutat, Effekt, mit Redstone?, mit Glowstone}  */
    private static final String[][] POTIONS = {
        {"Heilung", "Seltsamer Trank", "glistering_melon_slice", "Sofort Leben", "-", "II"},
        {"Regeneration", "Seltsamer Trank", "ghast_tear", "Leben über Zeit", "ja", "II"},
        {"Stärke", "Seltsamer Trank", "blaze_powder", "Mehr Nahkampfschaden", "ja", "II"},
        {"Schnelligkeit", "Seltsamer Trank", "sugar", "Schneller laufen", "ja", "II"},
        {"Feuerresistenz", "Seltsamer Trank", "magma_cream", "Immun gegen Feuer und Lava", "ja", "-"},
        {"Nachtsicht", "Seltsamer Trank", "golden_carrot", "Im Dunkeln sehen", "ja", "-"},
        {"Unsichtbarkeit", "Nachtsicht", "fermented_spider_eye", "Unsichtbar (Rüstung sichtbar)", "ja", "-"},
        {"Unterwasseratmung", "Seltsamer Trank", "pufferfish", "Unter Wasser atmen", "ja", "-"},
        {"Sprungkraft", "Seltsamer Trank", "rabbit_foot", "Höher springen", "ja", "II"},
        {"Sanfter Fall", "Seltsamer Trank", "phantom_membrane", "Langsam fallen", "ja", "-"},
        {"Schildkrötenmeister", "Seltsamer Trank", "turtle_helmet", "Viel Rüstung, aber langsam", "ja", "II"},
        {"Gift", "Seltsamer Trank", "spider_eye", "Schaden über Zeit", "ja", "II"},
        {"Schaden", "Heilung oder Gift", "fermented_spider_eye", "Sofort Schaden", "-", "II"},
        {"Langsamkeit", "Schnelligkeit/Sprungkraft", "fermented_spider_eye", "Langsamer", "ja", "IV"},
        {"Schwäche", "Wasserflasche", "fermented_spider_eye", "Weniger Nahkampfschaden", "ja", "-"},
        {"Windgeladen", "Seltsamer Trank", "breeze_rod", "Windstoß beim Tod", "-", "-"},
        {"Verwebung", "Seltsamer Trank", "cobweb", "Spinnweben beim Tod", "-", "-"},
        {"Schleimig", "Seltsamer Trank", "slime_block", "Schleime beim Tod", "-", "-"},
        {"Befall", "Seltsamer Trank", "stone", "Silberfische bei Treffern", "-", "-"},
    };

    /** {Erz, bester Y-Bereich, Spannweite, Tipp, Item-ID}  */
    private static final String[][] ORES = {
        {"Diamant", "-59", "-64 bis 16", "Tief unten, gern mit Strip-Mining knapp über Bedrock", "diamond_ore"},
        {"Redstone", "-59", "-64 bis 15", "Ganz unten, oft große Adern", "redstone_ore"},
        {"Gold", "-16", "-64 bis 32", "In Tafelberg-Biomen (Badlands) auch weit oben", "gold_ore"},
        {"Lapislazuli", "0", "-64 bis 64", "Um Höhe 0 am häufigsten", "lapis_ore"},
        {"Eisen", "15", "-64 bis 72 (+ Berge bis 320)", "Zweiter Gipfel um Y 232 in hohen Bergen", "iron_ore"},
        {"Kupfer", "48", "-16 bis 112", "Viel in Tropfsteinhöhlen", "copper_ore"},
        {"Kohle", "96", "0 bis 320", "Überall in Felswänden", "coal_ore"},
        {"Smaragd", "236", "-16 bis 320", "Nur in Berg-Biomen", "emerald_ore"},
        {"Antiker Schrott", "15", "8 bis 119 (Nether)", "Mit Betten/TNT sprengen spart Spitzhacken", "ancient_debris"},
        {"Netherquarz", "10-117", "10 bis 117 (Nether)", "Überall im Netherrack", "nether_quartz_ore"},
        {"Nethergold", "10-117", "10 bis 117 (Nether)", "Piglins mögen Gold - Rüstung tragen", "nether_gold_ore"},
    };

    /**
     * 0 shows the potion tab; any other value shows the ore tab.
     */
    private int tab;
    /**
     * Zero-based page within the current tab; render pulls it back into range, so a stale value
     * after a resize is harmless.
     */
    private int page;
    /**
     * Press state from the previous frame, so a held button fires its action only once.
     */
    private boolean wasLeft;
    /**
     * Pairs of {x, y, w, h} int array and Runnable, cleared and refilled each frame, so a click
     * can only hit buttons drawn in that same frame.
     */
    private final List<Object[]> hits = new ArrayList<>();

    public ReferenceScreen() {
        super(class_2561.method_43470("Nachschlagen"));
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {
        VexoUI.backdrop(ctx, field_22789, field_22790);
    }

    /**
     * Prefixes the id with the "minecraft:" namespace and returns null both for an unparsable id
     * and for the field_8162 item, so callers only need a null check.
     */
    private static class_1792 item(String id) {
        var identifier = class_2960.method_12829("minecraft:" + id);
        class_1792 it = identifier == null ? null : class_7923.field_41178.method_63535(identifier);
        return it == null || it == class_1802.field_8162 ? null : it;
    }

    /** Zählt, wie viel von einem Item im eigenen Inventar liegt (0 außerhalb des Spiels). */
    private int have(class_1792 it) {
        // Also yields 0 for a null item, which lets the basis line pass an unresolved blaze powder
        // through unchecked.
        return it == null || field_22787.field_1724 == null
            ? 0 : field_22787.field_1724.method_31548().method_18861(it);
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25394(ctx, mouseX, mouseY, delta);
        hits.clear();
        // The panel is at most 420x260 and keeps a 10 px margin on each side of smaller windows; a
        // 300 px wide window gives w = 280 and x = 10.
        int w = Math.min(420, field_22789 - 20);
        int h = Math.min(260, field_22790 - 20);
        int x = (field_22789 - w) / 2;
        int y = (field_22790 - h) / 2;
        VexoUI.box(ctx, x, y, w, h, 0xF2111019);
        VexoUI.line(ctx, x, y, w, h, 0x1CFFFFFF);
        VexoUI.t(ctx, field_22793, "Nachschlagen", x + 10, y + 8, 0xFFFFFFFF);

        // Switching tabs resets the page, because the two tables have different page counts.
        button(ctx, x + w - 170, y + 5, 78, 15, "Tränke", tab == 0, mouseX, mouseY, () -> {
            tab = 0;
            page = 0;
        });
        button(ctx, x + w - 88, y + 5, 78, 15, "Erz-Höhen", tab == 1, mouseX, mouseY, () -> {
            tab = 1;
            page = 0;
        });

        // At least one row, so the page count below never divides by zero. The rows end above the
        // pager strip at y + h - 30. With h = 260, (260 - 68) / 20 = 9 rows, so 19 potions need 3 pages.
        int rows = Math.max(1, (h - 68) / 20);
        int ry = y + 26;
        if (tab == 0) {
            class_1792 wart = item("nether_wart");
            class_1792 powder = item("blaze_powder");
            // Inventory counts are appended only when nether wart resolves.
            String basis = "Grundlage: Wasserflasche + Netherwarze = Seltsamer Trank · Brennstoff: Lohenstaub"
                + (wart == null ? "" : "  (Warzen: " + have(wart) + ", Lohenstaub: " + have(powder) + ")");
            VexoUI.t(ctx, field_22793, VexoUI.head(field_22793, basis, w - 20), x + 10, ry, 0xFFB8B6C8);
            ry += 14;
            int pages = (POTIONS.length + rows - 1) / rows;
            // Clamps after a resize shrinks pages. For example, 19 potions at 9 rows give pages =
            // 3, and page 2 then covers index 18 only.
            page = Math.min(page, pages - 1);
            for (int i = page * rows; i < Math.min(POTIONS.length, (page + 1) * rows); i++) {
                String[] p = POTIONS[i];
                class_1792 ing = item(p[2]);
                // The skip stays inside this page's fixed index range, so the page just shows one
                // row fewer instead of pulling in the next entry.
                if (ing == null) {
                    continue;
                }
                int n = have(ing);
                VexoUI.box(ctx, x + 8, ry, w - 16, 18, 0x10FFFFFF);
                ctx.method_51427(new class_1799(ing), x + 10, ry + 1);
                VexoUI.t(ctx, field_22793, p[0], x + 30, ry + 5, 0xFFFFFFFF);
                String how = p[1] + " + "
                    + new class_1799(ing).method_7964().getString();
                VexoUI.t(ctx, field_22793, VexoUI.head(field_22793, how, w - 230), x + 120, ry + 5, 0xFFB8B6C8);
                // "ja" in column 4 adds Redstone, and any column 5 value other than "-" adds that
                // Glowstone level. Regeneration gives "Redstone Glowstone II", while Fire
                // Resistance gives "Redstone " and needs the trim below.
                String mods = ("ja".equals(p[4]) ? "Redstone " : "") + ("-".equals(p[5]) ? "" : "Glowstone " + p[5]);
                VexoUI.t(ctx, field_22793, mods.trim(), x + w - 100, ry + 5, 0xFF8A879E);
                // The check mark means at least one of the ingredient is in the inventory; it says
                // nothing about the base potion.
                VexoUI.t(ctx, field_22793, n > 0 ? "✔" : "✘", x + w - 18, ry + 5,
                    n > 0 ? 0xFF3DCCE4 : 0xFFFF5A5A);
                ry += 20;
            }
            pager(ctx, x, y, w, h, pages, mouseX, mouseY);
            VexoUI.t(ctx, field_22793, "Schwarzpulver = Wurftrank · Drachenatem = Verweiltrank · ✔ = Zutat im Inventar",
                x + 10, y + h - 12, 0xFF8A879E);
        } else {
            // Falls back to height 0 when there is no player, so the ore rows can still be
            // compared.
            int myY = field_22787.field_1724 == null ? 0 : field_22787.field_1724.method_24515().method_10264();
            VexoUI.t(ctx, field_22793, "Du bist auf Höhe Y " + myY + "  ·  gilt für Minecraft 1.18 und neuer", x + 10, ry,
                0xFFB8B6C8);
            ry += 14;
            int pages = (ORES.length + rows - 1) / rows;
            page = Math.min(page, pages - 1);
            for (int i = page * rows; i < Math.min(ORES.length, (page + 1) * rows); i++) {
                String[] o = ORES[i];
                class_1792 ore = item(o[4]);
                // Highlights the row whose best height matches the player's current Y, using the
                // rule in isNear.
                boolean near = isNear(myY, o[1]);
                VexoUI.box(ctx, x + 8, ry, w - 16, 18, near ? 0x303DCCE4 : 0x10FFFFFF);
                if (ore != null) {
                    ctx.method_51427(new class_1799(ore), x + 10, ry + 1);
                }
                VexoUI.t(ctx, field_22793, o[0], x + 30, ry + 5, 0xFFFFFFFF);
                VexoUI.t(ctx, field_22793, "Y " + o[1], x + 120, ry + 5, 0xFFFFC83D);
                VexoUI.t(ctx, field_22793, VexoUI.head(field_22793, o[2] + " · " + o[3], w - 190), x + 172, ry + 5, 0xFFB8B6C8);
                ry += 20;
            }
            pager(ctx, x, y, w, h, pages, mouseX, mouseY);
            VexoUI.t(ctx, field_22793, "Grün = du bist gerade in der besten Höhe (± 8)", x + 10, y + h - 12, 0xFF8A879E);
        }

        // Polled directly rather than through click events; the action runs only on the frame
        // where the state changes from released to pressed.
        boolean left =
            Setting.Key.isDown(field_22787.method_22683().method_4490(), 1000);
        if (left && !wasLeft) {
            // Tab buttons are registered before the pager buttons, and break stops at the first
            // match, so at most one action runs per press.
            for (Object[] hit : hits) {
                int[] r = (int[]) hit[0];
                if (mouseX >= r[0] && mouseX < r[0] + r[2] && mouseY >= r[1] && mouseY < r[1] + r[3]) {
                    ((Runnable) hit[1]).run();
                    break;
                }
            }
        }
        // Updated on every frame, including frames without a press, so releasing re-arms the next
        // click.
        wasLeft = left;
    }

    /**
     * A value such as "10-117" contains '-' after its first character and is treated as an
     * inclusive range. A value like "-59" starts with '-' and is parsed as a single height,
     * matched within ±8, so Y -52 is near (distance 7) and Y -50 is not. Any unparsable text
     * counts as not near.
     */
    private static boolean isNear(int y, String best) {
        try {
            if (best.contains("-") && !best.startsWith("-")) {
                String[] r = best.split("-");
                return y >= Integer.parseInt(r[0]) && y <= Integer.parseInt(r[1]);
            }
            return Math.abs(y - Integer.parseInt(best)) <= 8;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private void pager(class_332 ctx, int x, int y, int w, int h, int pages, int mx, int my) {
        // With a single page no pager buttons are drawn, so no paging actions are registered.
        if (pages <= 1) {
            return;
        }
        // Wraps around: on 3 pages, going back from page 0 gives (0 - 1 + 3) % 3 = 2. Adding pages
        // keeps the operand non-negative before the modulo.
        button(ctx, x + w - 92, y + h - 30, 24, 14, "◀", false, mx, my,
            () -> page = (page - 1 + pages) % pages);
        String p = (page + 1) + "/" + pages;
        // Centres the "page/pages" label on x + w - 54, between the two arrow buttons.
        VexoUI.t(ctx, field_22793, p, x + w - 54 - VexoUI.tw(field_22793, p) / 2,
            y + h - 27, 0xFFE0E0E6);
        button(ctx, x + w - 36, y + h - 30, 24, 14, "▶", false, mx, my,
            () -> page = (page + 1) % pages);
    }

    private void button(class_332 ctx, int x, int y, int w, int h, String label, boolean on, int mx, int my,
                         Runnable action) {
        // Hover uses the cursor position passed to this frame's render.
        boolean hover = VexoUI.inside(mx, my, x, y, w, h);
        VexoUI.button(ctx, field_22793, x, y, w, h, label, null, hover, on, true);
        // Stored with the same x, y, w, h that the click test in render checks, using a half-open
        // range: left and top edges hit, right and bottom edges do not.
        hits.add(new Object[] {new int[] {x, y, w, h}, action});
    }
}
