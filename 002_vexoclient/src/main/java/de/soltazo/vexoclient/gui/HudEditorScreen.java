/*
 * Provides an in-game editor for placing HUD widgets. Each frame it draws a dotted backdrop, an
 * outline for every enabled widget, a top button bar and an optional side panel. Mouse and
 * keyboard input drag, scale, nudge, hide or restyle widgets. Before each change a snapshot from
 * HudProfiles.capture goes onto a bounded undo stack, and doUndo re-applies the newest one.
 * Changes are saved through ConfigManager.save, either at once or, for wheel scaling and key
 * nudges, by render once 700 ms have passed since dirtyAt. The side panel stacks a widget list, a
 * details block for the selection and the HUD profile list, whose name field layoutBox repositions
 * every frame.
 */
package de.soltazo.vexoclient.gui;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import de.soltazo.vexoclient.config.ConfigManager;
import de.soltazo.vexoclient.config.HudProfiles;
import de.soltazo.vexoclient.module.Module;
import de.soltazo.vexoclient.module.ModuleManager;
import de.soltazo.vexoclient.settings.Setting;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

/** Arrange the HUD displays freely: direct-manipulation editor with snapping, undo, presets *
 *  and HUD profiles, previewed at the actual size over a dimmed backdrop.                    */
public class HudEditorScreen extends class_437 {

    // Drag and selection state.

    private Module dragging;
    /**
     * Widget shown in the details block and moved by the nudge keys; cleared when it is hidden or
     * a left click lands on empty screen.
     */
    private Module selected;
    /**
     * Set by the first drag event; the release handler uses it to tell a plain click from a real
     * move.
     */
    private boolean dragMoved;
    private double offX, offY;
    /** Snap line x for hints (-1 none). */
    private int guideX = -1, guideY = -1;

    /**
     * Transient text for the bottom hint, shown while the current time is before noteUntil; hover
     * code refreshes it each frame with a 50 ms expiry, while flash gives it 2.5 s.
     */
    private String note = "";
    private long noteUntil;
    private long savedAt;    // shows the little "saved" check after a change
    private long dirtyAt;    // change time; a save follows once the editor rests

    // Snapping.

    private static final int SNAP = 4;
    /** 0 = free, 1 = hint lines, 2 = grid 8, 3 = grid 16. */
    private static int gridMode = 1;
    /**
     * Labels for the grid button, indexed by gridMode; the click handler's cycle wraps at this
     * array's length.
     */
    private static final String[] GRID_NAMES = {"Frei", "Linien", "Raster 8", "Raster 16"};

    // Side panel (clickable element list).

    private static boolean panelOpen = true;
    /**
     * Static like gridMode and panelOpen, so the panel side survives closing and reopening the
     * editor.
     */
    private static boolean panelLeft;

    // Preset names, in button order.

    private static final String[] PRESETS = {"PvP", "Bauen", "Streamer", "Standard"};

    /**
     * Opaque colour choices for the details block; a widget counts as matching when its colour
     * with the alpha byte forced to full equals a swatch.
     */
    private static final int[] SWATCHES = {
        0xFFFFFFFF, 0xFF7C5CFF, 0xFF4FC3F7, 0xFF3DDC84,
        0xFFFFC83D, 0xFFFF8A3D, 0xFFFF5A5F, 0xFFFF8AD8
    };

    /**
     * PW is the panel width, ROW the row height of both panel lists and UNDO_MAX the undo depth.
     */
    private static final int PW = 176, ROW = 14, UNDO_MAX = 40;

    /** Panel scroll + renaming. */
    private int listScroll;
    /**
     * Pixel offset into the profile list, clamped in drawPanel against the content height.
     */
    private int profScroll;
    /**
     * Profile being renamed; while set, the name field's confirm action renames it instead of
     * saving a new profile.
     */
    private String renaming;
    private class_342 nameBox;

    /**
     * The newest snapshot sits at the front: push and poll work at the head, and the cap drops
     * entries from the tail.
     */
    private final ArrayDeque<JsonObject> undo = new ArrayDeque<>();

    /**
     * Screen shown again when the editor closes.
     */
    private final class_437 parent;

    public HudEditorScreen(class_437 parent) {
        super(class_2561.method_43470("HUD-Editor"));
        this.parent = parent;
    }

    /**
     * Rebuilds the profile name field on every (re)initialisation, carrying over any text already
     * typed so a rebuild does not lose it, then places the field in the panel.
     */
    @Override
    protected void method_25426() {
        String keep = nameBox != null ? nameBox.method_1882() : "";
        nameBox = new class_342(field_22793, 0, 0, PW - 64, 16, class_2561.method_43470("Profilname"));
        nameBox.method_1880(24);
        nameBox.method_1852(keep);
        method_37063(nameBox);
        layoutBox();
    }

    /**
     * Widgets listed in the panel and outlined on screen: not planned, shown, HUD and draggable.
     * Enabled state is not filtered here.
     */
    private static List<Module> hudModules() {
        List<Module> out = new ArrayList<>();
        for (Module m : ModuleManager.MODULES) {
            if (!m.planned && m.shown() && m.hud() && m.draggable()) out.add(m);
        }
        return out;
    }

    /**
     * Puts text into the hint bar for 2500 ms; the delete confirmation also relies on this window.
     */
    private void flash(String text) {
        note = text;
        noteUntil = System.currentTimeMillis() + 2500;
    }

    /**
     * Snapshot taken before a change at the current screen size; once more than 40 are held, the
     * oldest is dropped.
     */
    private void pushUndo() {
        undo.push(HudProfiles.capture(field_22789, field_22790));
        while (undo.size() > UNDO_MAX) undo.removeLast();
    }

    /**
     * Pops the newest snapshot and re-applies it, letting HudProfiles switch widgets on or off
     * through setEnabled; an empty stack only shows a message.
     */
    private void doUndo() {
        JsonObject o = undo.poll();
        if (o == null) { flash("Nichts mehr rückgängig zu machen"); return; }
        HudProfiles.applyData(o, field_22789, field_22790, (m, on) -> m.setEnabled(field_22787, on));
        savedAt = System.currentTimeMillis();
        flash("Rückgängig gemacht");
    }

    /**
     * Writes the config now and clears dirtyAt, so the delayed autosave in render does not fire
     * again.
     */
    private void saveNow() {
        ConfigManager.save();
        savedAt = System.currentTimeMillis();
        dirtyAt = 0;
    }

    /**
     * Feeds a Boolean or Number into the named setting as a JSON primitive. A missing setting, any
     * other value type, or a RuntimeException from the setting leaves the widget unchanged.
     */
    private static void setStyle(Module m, String id, Object v) {
        Setting<?> st = m.setting(id);
        if (st == null) return;
        try {
            if (v instanceof Boolean b) st.fromJson(new JsonPrimitive(b));
            else if (v instanceof Number n) st.fromJson(new JsonPrimitive(n));
        } catch (RuntimeException ignored) { }
    }

    /**
     * Keeps the widget fully on screen; min runs before max, so a widget larger than the screen
     * ends at 0.
     */
    private void clampInto(Module m) {
        m.x = Math.max(0, Math.min(field_22789 - m.width(field_22787), m.x));
        m.y = Math.max(0, Math.min(field_22790 - m.height(field_22787), m.y));
    }

    // Layout.

    private int barW() {
        // Fixed toolbar width, centred by barX; a 854 px wide screen gives barX (854 - 470) / 2 =
        // 192.
        return 470;
    }
    private int barX() {
        return (field_22789 - barW()) / 2;
    }

    /** Button geometry: 0-3 presets, 4 grid, 5 undo, 6 panel, 7 done. */
    private int[] btn(int i) {
        // Returns {x, y, w, h}. Presets start 82 px into the bar at a 50 px pitch: with barX 192,
        // x0 is 274, so preset 2 sits at 374, grid at 480 and undo at 542. Panel and done are
        // anchored to the bar's right end.
        int x0 = barX() + 82;
        return switch (i) {
            case 0, 1, 2, 3 -> new int[]{x0 + i * 50, 8, 46, 18};
            case 4 -> new int[]{x0 + 200 + 6, 8, 58, 18};
            case 5 -> new int[]{x0 + 200 + 68, 8, 20, 18};
            case 6 -> new int[]{barX() + barW() - 104, 8, 50, 18};
            default -> new int[]{barX() + barW() - 50, 8, 44, 18};
        };
    }

    private int px() {
        // The panel hugs the right edge with a 4 px gap unless it has been moved left.
        return panelLeft ? 4 : field_22789 - PW - 4;
    }
    private int py() {
        return 36;
    }
    private int ph() {
        // Panel height leaves 36 px for the bar above and 30 px for the hint below.
        return field_22790 - py() - 30;
    }

    // Panel stack: elements > details > profiles. Details and profiles keep their own height
    // and the element list absorbs the rest, so nothing overlaps on small or large screens.

    private int profH() {
        // A third of the panel, kept within 70..150. A 480 px high screen gives ph 414 and profH
        // 138; a 200 px one gives 134 / 3 = 44, which is raised to 70.
        return Math.min(150, Math.max(70, ph() / 3));
    }
    private int selH() {
        // Details block height, zero without a selection so the list grows into that space.
        return selected == null ? 0 : 92;
    }
    private int listY() {
        return py() + 22 /* header */;
    }
    private int listH() {
        // The list takes what remains after header, details, profiles and an 8 px gap, but at
        // least 28. With ph 414, a selection and profH 138 that is 414 - 22 - 92 - 138 - 8 = 154.
        return Math.max(28, ph() - 22 - selH() - profH() - 8);
    }
    private int selY() {
        // Details start 4 px below the end of the list.
        return listY() + listH() + 4;
    }
    private int profY() {
        // The profile section is anchored to the bottom of the panel.
        return py() + ph() - profH();
    }

    /** The name field lives in the panel and follows every layout change. */
    private void layoutBox() {
        // Guards render calls made before the field exists. The field's visibility flag follows
        // panelOpen, and the click handler checks the same flag before passing the field a click.
        if (nameBox == null) return;
        nameBox.method_46421(px() + 8);
        nameBox.method_46419(profY() + 18);
        nameBox.field_22764 = panelOpen;
    }

    /**
     * Hit test for the open panel; input inside it is treated as panel input, never widget input.
     */
    private boolean inPanel(double mx, double my) {
        return panelOpen && VexoUI.inside(mx, my, px(), py(), PW, ph());
    }

    // Rendering.

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // Dimmed world so the arrangement is judged against the backdrop, not the current screen.
        context.method_25294(0, 0, field_22789, field_22790, 0x60000000);
        // Grid step is 8 or 16 in the grid modes; otherwise sparse 20 px dots starting at 10. Grid
        // modes also draw brighter dots.
        int step = gridMode == 2 ? 8 : gridMode == 3 ? 16 : 20;
        int col = gridMode >= 2 ? 0x22FFFFFF : 0x18FFFFFF;
        for (int y = (gridMode >= 2 ? 0 : 10); y < field_22790; y += step)
            for (int x = (gridMode >= 2 ? 0 : 10); x < field_22789; x += step)
                context.method_25294(x, y, x + 1, y + 1, col); // grid dots
        // Faint center lines help aiming.
        context.method_25294(field_22789 / 2, 0, field_22789 / 2 + 1, field_22790, 0x14FFFFFF);
        context.method_25294(0, field_22790 / 2, field_22789, field_22790 / 2 + 1, 0x14FFFFFF);
    }

    /**
     * Per frame: runs the delayed autosave, draws snap guides during a drag, then outlines, bar,
     * panel, the child widgets and finally the hint line.
     */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        long now = System.currentTimeMillis();
        if (dirtyAt != 0 && now - dirtyAt > 700) saveNow(); // auto-save well after the last change
        // Re-placed every frame because panel side and screen height can change between frames.
        layoutBox();
        // Guides are drawn only while dragging; release resets them to -1.
        if (dragging != null) {
            if (guideX >= 0) context.method_25294(guideX, 0, guideX + 1, field_22790, 0xC07C5CFF);
            if (guideY >= 0) context.method_25294(0, guideY, field_22789, guideY + 1, 0xC07C5CFF);
        }
        // Every enabled widget gets its actual box in the accent color; selection/hover adds a label.
        Module hover = null;
        // Only enabled widgets get a box. When several overlap the pointer, the last one in list
        // order ends up as hover.
        for (Module m : hudModules()) {
            if (!m.enabled) continue;
            int x = m.x, y = m.y, w = m.width(field_22787), h = m.height(field_22787);
            // Hover is suppressed while dragging or while the pointer is over the panel, so the
            // panel cannot highlight widgets beneath it.
            boolean over = dragging == null && !inPanel(mouseX, mouseY) && m.contains(mouseX, mouseY, field_22787);
            if (over) hover = m;
            boolean act = m == dragging || m == selected;
            VexoUI.rrect(context, x - 2, y - 2, w + 4, h + 4, 4, act ? 0x307C5CFF : (over ? 0x16FFFFFF : 0x08FFFFFF));
            VexoUI.rline(context, x - 2, y - 2, w + 4, h + 4, 4, act ? 0xFF7C5CFF : (over ? 0xC0FFFFFF : 0x50FFFFFF));
            if (act || over) {
                // Shows name and scale as a percentage (scale 1.2 shows 120 %); the live position
                // is appended only for the widget being dragged.
                String label = m.name + "  ·  " + Math.round(m.scale * 100) + " %"
                    + (m == dragging ? "  ·  " + m.x + ", " + m.y : "");
                int lw = VexoUI.tw(field_22793, label) + 10;
                // Moves the label below the widget when placing it above would start higher than y
                // 34, where it would cover the toolbar spanning y 4 to 30.
                int ly = y - 16 < 34 ? y + h + 4 : y - 16;
                VexoUI.rrect(context, x - 2, ly, lw, 12, 6, act ? 0xF07C5CFF : 0xE0141320);
                VexoUI.t(context, field_22793, label, x + 3, ly + 2, -1);
            }
        }

        // Bar and panel are painted after the outlines so they stay on top.
        drawBar(context, mouseX, mouseY, now);
        if (panelOpen) drawPanel(context, mouseX, mouseY);

        super.method_25394(context, mouseX, mouseY, delta); // the name field
        // Key hint: pinned at the bottom center, always visible.
        String help = hover != null
            ? hover.name + ": ziehen = verschieben · Mausrad = Größe · Rechtsklick = Einstellungen"
            : (now < noteUntil ? note
            : "Ziehen · Mausrad = Größe · Pfeile = 1 px (Shift 10) · Strg+Z = zurück · Entf = ausblenden · Esc = fertig");
        // The hint text is chosen by priority: hovered widget, then an active note, then the
        // default key help. Its pill is the text width plus 20 px, centred 22 px above the bottom.
        int hw = VexoUI.tw(field_22793, help) + 20;
        VexoUI.rrect(context, (field_22789 - hw) / 2, field_22790 - 22, hw, 16, 8, 0xE0141320);
        VexoUI.tc(context, field_22793, help, field_22789 / 2, field_22790 - 18, 0xFFC8C6D8);
    }

    /**
     * Draws the toolbar frame, title and the eight buttons from btn, plus a saved check beside the
     * bar for 1.5 s after savedAt.
     */
    private void drawBar(class_332 context, int mouseX, int mouseY, long now) {
        int bx = barX();
        VexoUI.shadow(context, bx, 4, barW(), 26, 6, 140);
        VexoUI.rrect(context, bx, 4, barW(), 26, 13, 0xF0141320);
        VexoUI.rline(context, bx, 4, barW(), 26, 13, 0x22FFFFFF);
        VexoUI.icon(context, field_22793, "\uf0b2", bx + 14.0f, 17.0f, 0.9f, 0xFFB9A8FF);
        VexoUI.tb(context, field_22793, "HUD-Editor", bx + 24, 13, -1);

        // Button 7 always has the accent fill; the grid and panel buttons get a tinted fill while
        // their mode is on.
        for (int i = 0; i < 8; i++) {
            int[] b = btn(i);
            boolean h = VexoUI.inside(mouseX, mouseY, b[0], b[1], b[2], b[3]);
            int fill = i == 7 ? (h ? 0xFF8C70FF : 0xFF7C5CFF)
                : ((i == 4 && gridMode > 0) || (i == 6 && panelOpen) ? 0x557C5CFF
                : (h ? 0x30FFFFFF : 0x16FFFFFF));
            VexoUI.rrect(context, b[0], b[1], b[2], b[3], 9, fill);
            // The undo button shows an icon, dimmed while the stack is empty.
            if (i == 5) VexoUI.icon(context, field_22793, "\uf2ea", b[0] + b[2] / 2f, b[1] + 9.0f, 0.7f, undo.isEmpty() ? 0x80FFFFFF : -1);
            else {
                String label = i < 4 ? PRESETS[i] : i == 4 ? GRID_NAMES[gridMode] : i == 6 ? "Liste" : "Fertig";
                VexoUI.tc(context, field_22793, label, b[0] + b[2] / 2, b[1] + 5, -1);
            }
            // Hovering writes a per-button hint with a 50 ms expiry, so it lasts only while render
            // keeps refreshing it.
            if (h) {
                note = i < 4 ? "Vorlage „" + PRESETS[i] + "“: ordnet die passenden HUD-Elemente an und schaltet sie ein"
                    : i == 4 ? "Einrasten: frei · an Hilfslinien · zusätzlich an einem 8- oder 16-px-Raster"
                    : i == 5 ? "Letzte Änderung rückgängig (Strg+Z)"
                    : i == 6 ? "Seitenleiste mit allen Elementen, Schnell-Reglern und HUD-Profilen"
                    : "Speichern und schließen";
                noteUntil = now + 50;
            }
        }
        if (now - savedAt < 1500) VexoUI.small(context, field_22793, "✔ gespeichert", bx + barW() + 6, 13.0f, 0xFF3DDC84);
    }

    /**
     * Draws the three stacked panel sections. Both scroll offsets are clamped here before use, so
     * the scroll handler may overshoot freely.
     */
    private void drawPanel(class_332 context, int mouseX, int mouseY) {
        int x = px(), y = py();
        VexoUI.shadow(context, x, y, PW, ph(), 6, 120);
        VexoUI.rrect(context, x, y, PW, ph(), 8, 0xF0141320);
        VexoUI.rline(context, x, y, PW, ph(), 8, 0x22FFFFFF);
        VexoUI.section(context, field_22793, x + 8, y + 7, "\uf1de", "Elemente");
        boolean hs = VexoUI.inside(mouseX, mouseY, x + PW - 22, y + 4, 18, 14);
        VexoUI.rrect(context, x + PW - 22, y + 4, 18, 14, 7, hs ? 0x30FFFFFF : 0x16FFFFFF);
        VexoUI.icon(context, field_22793, panelLeft ? "\uf061" : "\uf060", x + PW - 13.0f, y + 11.0f, 0.6f, -1);

        // max is the list's scrollable overflow: 20 widgets make 280 px of rows, so a 154 px list
        // gives max 126.
        List<Module> mods = hudModules();
        int ly = listY(), lh = listH();
        int max = Math.max(0, mods.size() * ROW - lh);
        listScroll = Math.max(0, Math.min(max, listScroll));
        // Rows are clipped to the list area; rows fully outside are skipped, and partly visible
        // ones are drawn and cut.
        context.method_44379(x + 2, ly, x + PW - 2, ly + lh);
        for (int i = 0; i < mods.size(); i++) {
            Module m = mods.get(i);
            int ry = ly + i * ROW - listScroll;
            if (ry + ROW < ly || ry > ly + lh) continue;
            // Hover also requires the pointer inside the visible list band, so clipped rows cannot
            // be hovered.
            boolean h = VexoUI.inside(mouseX, mouseY, x + 4, ry, PW - 8, ROW) && mouseY >= ly && mouseY < ly + lh;
            if (m == selected) VexoUI.rrect(context, x + 4, ry, PW - 8, ROW - 1, 4, 0x407C5CFF);
            else if (h) VexoUI.rrect(context, x + 4, ry, PW - 8, ROW - 1, 4, 0x14FFFFFF);
            VexoUI.toggle(context, x + 8, ry + 1, m.enabled, h && mouseX < x + 34); // toggle left of the name
            VexoUI.t(context, field_22793, VexoUI.fit(field_22793, m.name, PW - 50), x + 38, ry + 3, m.enabled ? 0xFFFFFFFF : 0xFF8E8CA2);
        }
        context.method_44380();
        if (max > 0) {
            // Thumb size is proportional to the visible share, at least 12 px. With lh 154 and 280
            // px of rows, th is 154 * 154 / 280 = 84, and ty moves 0..70 px as listScroll goes
            // 0..126.
            int th = Math.max(12, lh * lh / (mods.size() * ROW));
            int ty = ly + (lh - th) * listScroll / max;
            context.method_25294(x + PW - 4, ty, x + PW - 2, ty + th, 0x60FFFFFF);
        }

        // Selection panel with quick controls, so fine tuning by mouse needs no settings screen.
        if (selected != null) {
            Module m = selected;
            int sy = selY();
            context.method_25294(x + 8, sy - 2, x + PW - 8, sy - 1, 0x18FFFFFF); // divider to the list
            VexoUI.tb(context, field_22793, VexoUI.fit(field_22793, m.name, PW - 20), x + 8, sy + 2, -1);
            // The size and opacity rows use stepper, whose button boxes stepperHit mirrors.
            stepper(context, mouseX, mouseY, x + 8, sy + 14, "Größe", Math.round(m.scale * 100) + " %");
            // Style rows appear only when the widget has that setting id; selectionClick checks
            // the same ids.
            if (m.setting("bgopacity") != null)
                stepper(context, mouseX, mouseY, x + 8, sy + 30, "Deckkraft", Math.round(m.bgOpacity) + " %");
            if (m.setting("background") != null) {
                VexoUI.t(context, field_22793, "Hintergrund", x + 8, sy + 49, 0xFFC8C6D8);
                VexoUI.toggle(context, x + PW - 34, sy + 47, m.background,
                    VexoUI.inside(mouseX, mouseY, x + PW - 34, sy + 47, 24, 12));
            }
            if (m.setting("color") != null) {
                for (int i = 0; i < SWATCHES.length; i++) {
                    // Eight swatches at a 20 px pitch span 160 px inside the 176 px panel.
                    int cx = x + 8 + i * 20, cy = sy + 63;
                    boolean on = ((m.color | 0xFF000000) == SWATCHES[i]);
                    VexoUI.rrect(context, cx, cy, 16, 12, 4, SWATCHES[i]);
                    if (on || VexoUI.inside(mouseX, mouseY, cx, cy, 16, 12))
                        VexoUI.rline(context, cx - 1, cy - 1, 18, 14, 5, on ? 0xFFFFFFFF : 0x90FFFFFF);
                }
            }
            // Text actions; their hit boxes here line up with those tested in selectionClick.
            boolean hc = VexoUI.inside(mouseX, mouseY, x + 8, sy + 78, 52, 12);
            VexoUI.small(context, field_22793, "Mittig", x + 8, sy + 80, hc ? 0xFFFFFFFF : 0xFFA6A4BA);
            boolean ha = VexoUI.inside(mouseX, mouseY, x + 62, sy + 78, 100, 12);
            VexoUI.small(context, field_22793, "Alle Einstellungen ›", x + 66, sy + 80, ha ? 0xFFFFFFFF : 0xFFA6A4BA);
        }

        // HUD profiles: list with one-click actions.
        int py = profY();
        context.method_25294(x + 8, py - 4, x + PW - 8, py - 3, 0x18FFFFFF); // divider to the details
        // The header title switches while a rename is pending.
        VexoUI.section(context, field_22793, x + 8, py + 3, "\uf005", renaming != null ? "Umbenennen" : "HUD-Profile");
        boolean hi = VexoUI.inside(mouseX, mouseY, x + PW - 50, py, 42, 13);
        VexoUI.rrect(context, x + PW - 50, py, 42, 13, 6, hi ? 0x30FFFFFF : 0x16FFFFFF);
        VexoUI.tc(context, field_22793, "Import", x + PW - 29, py + 3, -1);
        // The name field fills the middle, with the primary action to its right.
        boolean hsv = VexoUI.inside(mouseX, mouseY, x + PW - 52, py + 18, 44, 16);
        VexoUI.rrect(context, x + PW - 52, py + 18, 44, 16, 8, hsv ? 0xFF8C70FF : 0xFF7C5CFF);
        VexoUI.tc(context, field_22793, renaming != null ? "OK" : "Sichern", x + PW - 30, py + 22, -1);
        List<String> names = HudProfiles.names();
        // Rows start 38 px into the section, and rh is what remains of profH: 138 - 40 = 98 px,
        // room for seven rows.
        int ry0 = py + 38, rh = profH() - 40;
        int pmax = Math.max(0, names.size() * ROW - rh);
        profScroll = Math.max(0, Math.min(pmax, profScroll));
        if (names.isEmpty()) {
            VexoUI.small(context, field_22793, "Noch keine Profile - Name eingeben", x + 8, ry0 + 2, 0xFF8E8CA2);
            VexoUI.small(context, field_22793, "und „Sichern“ drücken.", x + 8, ry0 + 11, 0xFF8E8CA2);
        }
        context.method_44379(x + 2, ry0, x + PW - 2, ry0 + rh);
        // Each row carries four icons at a 15 px pitch from x + PW - 66: rename, copy as code,
        // export as file, delete. panelClick maps the pointer to them with the same pitch.
        for (int i = 0; i < names.size(); i++) {
            int ry = ry0 + i * ROW - profScroll;
            if (ry + ROW < ry0 || ry > ry0 + rh) continue;
            String n = names.get(i);
            boolean h = VexoUI.inside(mouseX, mouseY, x + 4, ry, PW - 8, ROW) && mouseY >= ry0 && mouseY < ry0 + rh;
            if (h || n.equals(renaming)) VexoUI.rrect(context, x + 4, ry, PW - 8, ROW - 1, 4, n.equals(renaming) ? 0x407C5CFF : 0x14FFFFFF);
            VexoUI.t(context, field_22793, VexoUI.fit(field_22793, n, PW - 76), x + 8, ry + 3, -1);
            String[] ic = {"\uf304", "\uf1d8", "\uf013", "\uf1f8"};
            for (int k = 0; k < 4; k++) {
                int ix = x + PW - 66 + k * 15;
                boolean hk = VexoUI.inside(mouseX, mouseY, ix - 1, ry, 14, 14) && mouseY >= ry0 && mouseY < ry0 + rh;
                // The delete icon turns red on hover; the others turn white.
                int c = hk ? (k == 3 ? 0xFFFF5A5F : 0xFFFFFFFF) : 0x90FFFFFF;
                VexoUI.icon(context, field_22793, ic[k], ix + 6f, ry + 7.0f, 0.55f, c);
            }
            // The row hint only appears left of the icons, where a click loads the profile.
            if (h && mouseX < x + PW - 68) {
                note = "„" + n + "“ laden · Stift = umbenennen · Pfeil = als Code kopieren · Zahnrad = als Datei · Papierkorb = löschen";
                noteUntil = System.currentTimeMillis() + 50;
            }
        }
        context.method_44380();
    }

    /**
     * Label on the left, with minus and plus 70 px apart and the value centred between them. bx =
     * x + PW - 100, so for a row at x the buttons sit at x + 76 and x + 146.
     */
    private void stepper(class_332 context, int mx, int my, int x, int y, String label, String value) {
        VexoUI.t(context, field_22793, label, x, y + 3, 0xFFC8C6D8);
        int bx = x + PW - 16 - 84;
        for (int k = 0; k < 2; k++) {
            int b = k == 0 ? bx : bx + 70;
            boolean h = VexoUI.inside(mx, my, b, y, 14, 14);
            VexoUI.rrect(context, b, y, 14, 14, 7, h ? 0x40FFFFFF : 0x18FFFFFF);
            VexoUI.tc(context, field_22793, k == 0 ? "-" : "+", b + 7, y + 3, -1);
        }
        VexoUI.tc(context, field_22793, value, bx + 42, y + 3, -1);
    }

    /** -1 none, 0 minus, 1 plus for a stepper row starting at x,y. */
    private int stepperHit(double mx, double my, int x, int y) {
        // Uses the same geometry as stepper, so hits line up with what is drawn.
        int bx = x + PW - 16 - 84;
        if (VexoUI.inside(mx, my, bx, y, 14, 14)) return 0;
        if (VexoUI.inside(mx, my, bx + 70, y, 14, 14)) return 1;
        return -1;
    }

    // Input.

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        // Left clicks test the toolbar first. Then the panel takes every click inside it, and only
        // after that are widgets picked. A left click on empty space clears the selection.
        int button = click.method_74245();
        double mx = click.comp_4798(), my = click.comp_4799();

        if (button == 0) {
            for (int i = 0; i < 8; i++) {
                int[] b = btn(i);
                if (VexoUI.inside(mx, my, b[0], b[1], b[2], b[3])) {
                    switch (i) {
                        // Undo is pushed before anything moves, so one undo reverts the whole
                        // preset.
                        case 0, 1, 2, 3 -> { pushUndo(); applyPreset(i); }
                        // Cycles 0, 1, 2, 3, then back to 0.
                        case 4 -> gridMode = (gridMode + 1) % GRID_NAMES.length;
                        case 5 -> doUndo();
                        case 6 -> panelOpen = !panelOpen;
                        default -> method_25419();
                    }
                    return true;
                }
            }
        }
        if (inPanel(mx, my)) {
            // A click on the visible name field goes to the default handling so the field can take
            // focus; any other panel click drops its focus.
            if (nameBox != null && nameBox.field_22764
                    && VexoUI.inside(mx, my, nameBox.method_46426(), nameBox.method_46427(), nameBox.method_25368(), 16))
                return super.method_25402(click, doubled); // let the name field take focus and caret
            if (nameBox != null) nameBox.method_25365(false);
            // Only left clicks act inside the panel; other buttons are swallowed.
            if (button == 0) panelClick(mx, my, doubled);
            return true;
        }
        if (nameBox != null) nameBox.method_25365(false);

        // Pick the topmost widget under the cursor.
        List<Module> list = ModuleManager.MODULES;
        // Walks the module list from the end, so the last matching entry wins, the same rule as
        // hover in render.
        for (int i = list.size() - 1; i >= 0; i--) {
            Module m = list.get(i);
            // This filter checks hidden rather than the planned and shown flags used by
            // hudModules.
            if (!m.enabled || m.hidden || !m.hud() || !m.draggable()) continue;
            if (!m.contains(mx, my, field_22787)) continue;
            if (button == 1) {
                field_22787.method_1507(MenuScreen.openModule(m)); // right click: settings
                return true;
            }
            if (button == 0) {
                pushUndo();             // one undo step per drag
                dragging = m;
                selected = m;
                dragMoved = false;
                // The offset from the widget origin to the grab point stops the widget from
                // jumping to the cursor while dragging.
                offX = mx - m.x;
                offY = my - m.y;
                return true;
            }
        }
        if (button == 0) selected = null;
        return super.method_25402(click, doubled);
    }

    /**
     * Hit-tests the panel top to bottom: side toggle, list, details, Import, primary button,
     * profile rows.
     */
    private void panelClick(double mx, double my, boolean doubled) {
        int x = px(), y = py();
        if (VexoUI.inside(mx, my, x + PW - 22, y + 4, 18, 14)) { panelLeft = !panelLeft; return; }

        int ly = listY(), lh = listH();
        if (my >= ly && my < ly + lh) {
            List<Module> mods = hudModules();
            // Row index from the pointer plus scroll: 30 px into the list with listScroll 14 gives
            // (30 + 14) / 14 = 3, the fourth widget.
            int idx = (int) ((my - ly + listScroll) / (double) ROW);
            if (idx >= 0 && idx < mods.size()) {
                Module m = mods.get(idx);
                // The left 34 px is the toggle zone. A click anywhere on a disabled row also
                // enables it, while on an enabled row it only selects.
                if (mx < x + 34 || !m.enabled) { // toggle
                    pushUndo();
                    m.setEnabled(field_22787, !m.enabled);
                    // A newly enabled widget is pulled onto the screen and selected; disabling the
                    // selected widget clears the selection.
                    if (m.enabled) { clampInto(m); selected = m; }
                    else if (selected == m) selected = null;
                    saveNow();
                } else selected = m;
            }
            return;
        }
        if (selected != null && my >= selY() && my < selY() + selH()) {
            selectionClick(selected, mx, my);
            return;
        }
        int py = profY();
        if (VexoUI.inside(mx, my, x + PW - 50, py, 42, 13)) {
            // Reads the clipboard text and hands it to HudProfiles.importText, which yields the
            // new profile name or null.
            String n = HudProfiles.importText(field_22787.field_1774.method_1460());
            flash(n == null ? "Kein gültiger HUD-Profil-Code in der Zwischenablage"
                : "Importiert als „" + n + "“ - zum Laden anklicken");
            return;
        }
        if (VexoUI.inside(mx, my, x + PW - 52, py + 18, 44, 16)) { saveProfileFromBox(); return; }
        List<String> names = HudProfiles.names();
        int ry0 = py + 38, rh = profH() - 40;
        if (my >= ry0 && my < ry0 + rh) {
            int idx = (int) ((my - ry0 + profScroll) / (double) ROW);
            if (idx < 0 || idx >= names.size()) return;
            String n = names.get(idx);
            // k picks the icon column at a 15 px pitch from x + PW - 67. mx = x + PW - 40 gives
            // floor(27 / 15) = 1, copy as code. A pointer left of that start loads the profile
            // instead.
            int k = (int) Math.floor((mx - (x + PW - 67)) / 15.0);
            if (mx >= x + PW - 67 && k >= 0 && k < 4) {
                switch (k) {
                    // Starts a rename by loading the name into the field and focusing it;
                    // saveProfileFromBox completes it.
                    case 0 -> { // rename
                        renaming = n;
                        nameBox.method_1852(n);
                        nameBox.method_25365(true);
                        method_25395(nameBox);
                    }
                    case 1 -> { field_22787.field_1774.method_1455(HudProfiles.export(n)); // share as code
                        flash("Code für „" + n + "“ kopiert - im HUD-Editor anderer Spieler mit „Import“ einfügen"); }
                    case 2 -> { Path f = HudProfiles.exportFile(n); // share as file
                        // Shows only the parent folder and file name of the exported path; a null
                        // path reports failure.
                        flash(f == null ? "Export fehlgeschlagen" : "Gespeichert: " + f.getParent().getFileName() + "/" + f.getFileName()); }
                    default -> { // confirmed delete
                        // Two-step delete: the second click must hit the same profile before
                        // noteUntil from the confirmation flash has passed.
                        if (n.equals(pendingDelete) && System.currentTimeMillis() < noteUntil) {
                            HudProfiles.delete(n);
                            pendingDelete = null;
                            flash("„" + n + "“ gelöscht");
                        } else { pendingDelete = n; flash("Nochmal auf den Papierkorb klicken, um „" + n + "“ zu löschen"); }
                    }
                }
                return;
            }
            // The undo snapshot is taken before loading; only a successful apply clamps, saves and
            // reports.
            pushUndo();
            if (HudProfiles.apply(n, field_22789, field_22790, (m, on) -> m.setEnabled(field_22787, on))) {
                // Clamps every enabled widget so the loaded layout stays within the current
                // screen.
                for (Module m : hudModules()) if (m.enabled) clampInto(m);
                saveNow();
                flash("HUD-Profil „" + n + "“ geladen");
            }
        }
    }

    /** Saves the name field content, or finishes a rename, as a HUD profile. */
    private void saveProfileFromBox() {
        // During a rename, an empty or unchanged name ends it without a message and a taken name
        // reports failure. Either way the rename ends and the field is cleared.
        String typed = nameBox.method_1882().trim();
        if (renaming != null) {
            if (!typed.isEmpty() && !typed.equals(renaming)) {
                flash(HudProfiles.rename(renaming, typed) ? "Umbenannt in „" + typed + "“" : "Name schon vergeben");
            }
            renaming = null;
            nameBox.method_1852("");
            return;
        }
        // An empty field takes HudProfiles.freeName. Existence is checked before saving so the
        // message can say overwritten rather than saved.
        String n = typed.isEmpty() ? HudProfiles.freeName() : typed;
        boolean existed = HudProfiles.names().contains(n);
        HudProfiles.save(n, field_22789, field_22790);
        nameBox.method_1852("");
        flash(existed ? "„" + n + "“ überschrieben" : "HUD-Profil „" + n + "“ gespeichert");
    }

    /**
     * Profile waiting for its second trash click.
     */
    private String pendingDelete;

    /**
     * Details clicks are tested in drawing order: size, opacity, background, swatches, centre, all
     * settings. Each change pushes undo first and saves at once.
     */
    private void selectionClick(Module m, double mx, double my) {
        int x = px() + 8, sy = selY();
        int s = stepperHit(mx, my, x, sy + 14);
        if (s >= 0) {
            pushUndo();
            // Adds ±0.1, rounds to one decimal and clamps to 0.5..3.0 so float steps do not drift:
            // 2.95 + 0.1 rounds to 3.1 and clamps to 3.0. The clamp onto the screen follows
            // because a larger widget can cross an edge.
            m.scale = Math.max(0.5f, Math.min(3.0f, Math.round((m.scale + (s == 1 ? 0.1f : -0.1f)) * 10) / 10.0f));
            clampInto(m);
            saveNow();
            return;
        }
        // Opacity moves in 10-point steps within 0..100 and reaches the setting as a Number
        // through setStyle.
        if (m.setting("bgopacity") != null) {
            s = stepperHit(mx, my, x, sy + 30);
            if (s >= 0) { pushUndo(); setStyle(m, "bgopacity", Math.max(0f, Math.min(100f, m.bgOpacity + (s == 1 ? 10f : -10f)))); saveNow(); return; }
        }
        // Flips the current background flag through the Boolean branch of setStyle.
        if (m.setting("background") != null && VexoUI.inside(mx, my, px() + PW - 34, sy + 47, 24, 12)) {
            pushUndo(); setStyle(m, "background", !m.background); saveNow(); return;
        }
        // Swatch ints go through the Number branch of setStyle.
        if (m.setting("color") != null) {
            for (int i = 0; i < SWATCHES.length; i++) {
                if (VexoUI.inside(mx, my, x + i * 20, sy + 63, 16, 12)) {
                    pushUndo(); setStyle(m, "color", SWATCHES[i]); saveNow(); return;
                }
            }
        }
        if (VexoUI.inside(mx, my, x, sy + 78, 52, 12)) { // center but stay on screen
            pushUndo();
            // Centres horizontally only; y is kept.
            m.x = (field_22789 - m.width(field_22787)) / 2;
            clampInto(m);
            saveNow();
            return;
        }
        if (VexoUI.inside(mx, my, x + 54, sy + 78, 100, 12)) // all settings
            field_22787.method_1507(MenuScreen.openModule(m));
    }

    /**
     * Positions the dragged widget at the cursor minus the grab offset, optionally snapped, then
     * clamped fully on screen.
     */
    @Override
    public boolean method_25403(class_11909 click, double deltaX, double deltaY) {
        if (dragging == null) return super.method_25403(click, deltaX, deltaY);
        dragMoved = true;
        int w = dragging.width(field_22787), h = dragging.height(field_22787);
        int nx = (int) Math.round(click.comp_4798() - offX);
        int ny = (int) Math.round(click.comp_4799() - offY);
        guideX = -1;
        guideY = -1;
        // Mode 1 snaps only to guides. Modes 2 and 3 round to the grid on an axis where no guide
        // was found: nx 27 on the 8 grid gives round(3.375) * 8 = 24.
        if (gridMode > 0) {
            // Screen edges and other widgets first (hint lines); the grid fills whatever remains.
            int[] sx = snap(nx, w, field_22789, true);
            int[] sy = snap(ny, h, field_22790, false);
            int grid = gridMode == 2 ? 8 : gridMode == 3 ? 16 : 0;
            nx = sx[1] < 0 && grid > 0 ? Math.round(nx / (float) grid) * grid : sx[0];
            ny = sy[1] < 0 && grid > 0 ? Math.round(ny / (float) grid) * grid : sy[0];
            guideX = sx[1];
            guideY = sy[1];
        }
        // The clamp runs last, so a far guide or grid step can never push the widget off screen.
        dragging.x = Math.max(0, Math.min(field_22789 - w, nx));
        dragging.y = Math.max(0, Math.min(field_22790 - h, ny));
        return true;
    }

    /** Snap one axis: {newPos, guide or -1}. Checks edges and all other widgets. */
    private int[] snap(int pos, int size, int screen, boolean horizontal) {
        // Distances up to SNAP (4 px) snap, since best starts at 5; out stays pos when nothing is
        // close and the guide stays -1.
        int best = SNAP + 1, out = pos, guide = -1;
        // Edges: the 4 px margin and the center.
        List<int[]> all = new ArrayList<>();
        // Fixed targets: the 4 px margin and the screen centre.
        all.add(new int[]{4});
        all.add(new int[]{screen / 2});
        // Widget edges: align our near/center/far edge to their near/far edge or center.
        for (Module m : ModuleManager.MODULES) {
            // Same visibility filter as click picking, excluding the dragged widget itself.
            if (m == dragging || !m.enabled || m.hidden || !m.hud() || !m.draggable()) continue;
            int a = horizontal ? m.x : m.y;
            int s = horizontal ? m.width(field_22787) : m.height(field_22787);
            all.add(new int[]{a});
            all.add(new int[]{a + s});
            all.add(new int[]{a + s / 2});
        }
        // Our near, centre and far points are tested against every target. With pos 98 and size
        // 40, another widget's edge at 100 is 2 px from our near edge, giving out 100 and guide
        // 100; our centre at 118 and far edge at 138 are farther away.
        int[] own = {0, size / 2, size};
        for (int[] t : all) for (int o : own) {
            int d = Math.abs(pos + o - t[0]);
            if (d < best) { best = d; out = t[0] - o; guide = t[0]; }
        }
        // Far edge: our far side to the 4 px margin on the right/bottom.
        int d = Math.abs(pos + size - (screen - 4));
        // The right or bottom margin is tested last and wins only if strictly closer than the best
        // so far.
        if (d < best) { out = screen - 4 - size; guide = screen - 4; }
        return new int[]{out, guide};
    }

    /**
     * Release ends a drag: it drops the undo step if the widget never moved, clears the guides and
     * saves.
     */
    @Override
    public boolean method_25406(class_11909 click) {
        if (dragging != null) {
            if (!dragMoved && !undo.isEmpty()) undo.poll(); // a plain click must not create an undo step
            dragging = null;
            guideX = -1;
            guideY = -1;
            saveNow();
            return true;
        }
        return super.method_25406(click);
    }

    /** Mouse wheel scales the topmost widget under the cursor; panel scrolls lists. */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        // Over the panel the wheel scrolls: the profile part by one row per notch, the widget list
        // by two rows (28 px). drawPanel clamps the result.
        if (inPanel(mouseX, mouseY)) {
            if (mouseY >= profY()) profScroll -= (int) Math.signum(vertical) * ROW;
            else listScroll -= (int) Math.signum(vertical) * ROW * 2;
            return true;
        }
        List<Module> list = ModuleManager.MODULES;
        // Picks topmost-first, the same way as click picking.
        for (int i = list.size() - 1; i >= 0; i--) {
            Module m = list.get(i);
            if (!m.enabled || m.hidden || !m.hud() || !m.draggable()) continue;
            if (!m.contains(mouseX, mouseY, field_22787)) continue;
            long now = System.currentTimeMillis();
            // One step per wheel notch; a checkpoint only opens a fresh series.
            if (m != lastScrolled || now - lastScrollAt > 1000) pushUndo();
            // Undo is pushed only for a different widget or after more than 1 s since the last
            // notch, so a burst of notches on one widget undoes as one step.
            lastScrolled = m;
            lastScrollAt = now;
            selected = m;
            // Same rounding as the size stepper: 1.0 with an upward notch becomes 1.1. Any
            // positive vertical value counts as one step up, whatever its size.
            m.scale = Math.max(0.5f, Math.min(3.0f, Math.round((m.scale + (vertical > 0 ? 0.1f : -0.1f)) * 10) / 10.0f));
            // Saving is left to render, 700 ms after the last notch; no clamp onto the screen
            // happens here.
            dirtyAt = now;
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontal, vertical);
    }

    /**
     * Widget and time of the last wheel step, used to group undo steps.
     */
    private Module lastScrolled;
    private long lastScrollAt;

    /**
     * A focused name field gets keys first; otherwise the undo shortcut, nudges and hiding act on
     * the selection.
     */
    @Override
    public boolean method_25404(class_11908 e) {
        int k = e.comp_4795();
        if (nameBox != null && nameBox.method_25370()) {   // the name field owns the keyboard
            // One pair of keys confirms the field (save or rename) and another key cancels a
            // pending rename; all of them drop focus.
            if (k == 257 || k == 335) { saveProfileFromBox(); nameBox.method_25365(false); return true; }
            if (k == 256) { nameBox.method_25365(false); renaming = null; return true; }
            return super.method_25404(e);
        }
        // The undo shortcut also checks the modifier state reported by the client.
        if (k == 90 && field_22787.method_74188()) { doUndo(); return true; } // ctrl+z
        if (selected != null && selected.enabled) {
            // The held modifier the hint text calls Shift gives 10 px steps instead of 1.
            int step = field_22787.method_74187() ? 10 : 1;
            // Four key codes map to left, right, up and down moves, combined below into dx and dy.
            int dx = k == 263 ? -step : k == 262 ? step : 0;
            int dy = k == 265 ? -step : k == 264 ? step : 0;
            if (dx != 0 || dy != 0) {
                // One undo step per key burst (1 s window).
                if (System.currentTimeMillis() - dirtyAt > 1000 || dirtyAt == 0) pushUndo();
                // dirtyAt doubles as the burst timer: a new undo step comes only after 1 s without
                // a nudge, or after a save has cleared it.
                selected.x += dx;
                selected.y += dy;
                clampInto(selected);
                dirtyAt = System.currentTimeMillis(); // autosave after the final nudge
                return true;
            }
            if (k == 261 || k == 259) { // delete / backspace: hide
                pushUndo();
                selected.setEnabled(field_22787, false);
                flash(selected.name + " ausgeblendet - Strg+Z holt es zurück");
                selected = null;
                saveNow();
                return true;
            }
        }
        return super.method_25404(e);
    }

    /**
     * Enables the widget and places it clamped on screen; a null module is skipped, so presets
     * tolerate absent widgets.
     */
    private void place(Module m, int x, int y) {
        if (m == null) return;
        m.setEnabled(field_22787, true);
        m.x = Math.max(0, Math.min(field_22789 - m.width(field_22787), x));
        m.y = Math.max(0, Math.min(field_22790 - m.height(field_22787), y));
    }

    /**
     * Each named preset enables and moves only its own widgets and leaves the rest alone; Standard
     * instead restacks every enabled widget.
     */
    private void applyPreset(int i) {
        int w = field_22789, h = field_22790;
        switch (i) {
            case 0 -> { // PvP: keystrokes + CPS bottom left, potions right center, target info top
                place(ModuleManager.KEYSTROKES, 6, h - 80);
                place(ModuleManager.CPS, 6, h - 96);
                place(ModuleManager.POTIONS, w - 110, h / 2 - 30);
                place(ModuleManager.TARGET_INFO, w / 2 - 60, 4);
            }
            case 1 -> { // Bauen: minimap top right, target info top
                place(ModuleManager.MINIMAP, w - 130, 6);
                place(ModuleManager.TARGET_INFO, w / 2 - 60, 4);
            }
            case 2 -> { // Streamer: Twitch left center, music bottom left
                place(ModuleManager.TWITCH, 6, h / 2 - 40);
                place(ModuleManager.MUSIC, 6, h - 50);
            }
            default -> { // Standard: everything enabled in a tidy left column
                int y = 6;
                for (Module m : hudModules()) {
                    if (!m.enabled) continue;
                    m.x = 6;
                    m.y = y;
                    y += m.height(field_22787) + 4;
                    // The column restarts at the top when the next slot passes h - 40, so widgets
                    // may overlap. On a 200 px screen, 60 px widgets land at 6, 70 and 134, then
                    // the fourth goes back to 6.
                    if (y > h - 40) y = 6;
                }
            }
        }
        // Saves once after placing; the click handler pushed undo before calling.
        saveNow();
    }

    /**
     * Closing shows the parent screen again.
     */
    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Writes the config here as well, separately from the delayed autosave in render.
     */
    @Override
    public void method_25432() {
        ConfigManager.save();
    }
}
