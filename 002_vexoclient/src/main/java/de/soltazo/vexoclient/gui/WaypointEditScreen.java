/*
 * Edits one waypoint, either a new one (editing is null) or an existing Waypoints.Wp. Field text
 * is kept in the strings name, sx, sy and sz, so layout can rebuild the text widgets with their
 * current content. Dimension and colour are set by clicks handled in clickContent. drawContent and
 * clickContent compute the same rectangles from formX and rowY, so a change to one layout must be
 * copied to the other. Nothing is written to the waypoint until save succeeds; save checks the
 * numbers, creates the waypoint if needed, stores it and closes the screen.
 */
package de.soltazo.vexoclient.gui;

import de.soltazo.vexoclient.module.Waypoints;

import java.util.function.Consumer;

import net.minecraft.class_11908;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

/**
 * Wegpunkt anlegen/bearbeiten. Die Felder lassen sich frei aendern, dazu
 * "Meine Position" fuer den eigenen Standort und "Umrechnen"
 * Oberwelt<->Nether.
 */
public class WaypointEditScreen extends VexoFrame {
    /**
     * The order here sets the left-to-right order of the dimension buttons.
     */
    private static final String[] DIMS = {"minecraft:overworld", "minecraft:the_nether", "minecraft:the_end"};

    private final Waypoints.Wp editing;
    /**
     * These hold the raw text of the inputs; they may be "" or "-" and are only parsed on save or
     * conversion.
     */
    private String name, sx, sy, sz, dim;
    private int color;
    private String error = "";

    private class_342 fName, fX, fY, fZ;

    public WaypointEditScreen(class_437 parent, int x, int y, int z, String dim) {
        super(parent, VexoFrame.Nav.MODS, "Neuer Wegpunkt");
        this.editing = null;
        this.name = "";
        this.sx = String.valueOf(x);
        this.sy = String.valueOf(y);
        this.sz = String.valueOf(z);
        this.dim = dim == null ? "minecraft:overworld" : dim;
        // Colours cycle with the list size; with three waypoints already present, the new one gets
        // COLORS[3 % COLORS.length].
        this.color = Waypoints.COLORS[Waypoints.LIST.size() % Waypoints.COLORS.length];
    }

    public WaypointEditScreen(class_437 parent, Waypoints.Wp w) {
        super(parent, VexoFrame.Nav.MODS, "Wegpunkt bearbeiten");
        this.editing = w;
        this.name = w.name;
        this.sx = String.valueOf(w.x);
        this.sy = String.valueOf(w.y);
        this.sz = String.valueOf(w.z);
        this.dim = w.dim;
        this.color = w.color;
    }

    /** Erzeugt das Fenster mit der aktuellen Spielerposition belegt */
    public static WaypointEditScreen here(class_437 parent) {
        class_310 mc = class_310.method_1551();
        // Math.floor keeps negative positions correct: -3.5 becomes -4, where a plain cast would
        // give -3. Without a player the defaults are 0, 64, 0.
        int x = mc.field_1724 == null ? 0 : (int) Math.floor(mc.field_1724.method_23317());
        int y = mc.field_1724 == null ? 64 : (int) Math.floor(mc.field_1724.method_23318());
        int z = mc.field_1724 == null ? 0 : (int) Math.floor(mc.field_1724.method_23321());
        return new WaypointEditScreen(parent, x, y, z, Waypoints.dim(mc));
    }

    /** Linker Rand der Formular-Zeilen (zentriert auf breiten Fenstern) */
    private int formX() { return cx + Math.max(10, (cw - 320) / 2); }
    /**
     * Rows sit 34 px apart, with the label at rowY(i) and the input 12 px below it.
     */
    private int rowY(int i) { return top + 14 + i * 34; }

    @Override
    protected void layout() {
        int x = formX();
        fName = new class_342(field_22793, x, rowY(0) + 12, 320, 18, class_2561.method_43470("Name"));
        fName.method_1880(32);
        fName.method_47404(class_2561.method_43470("z. B. Basis, Farm, Portal ..."));
        fName.method_1852(name);
        // Keeps name in step with the widget, so a rebuilt layout and the preview see the current
        // text.
        fName.method_1863(s -> name = s);
        method_37063(fName);

        fX = coord(x, rowY(1) + 12, sx, s -> sx = s);
        fY = coord(x + 110, rowY(1) + 12, sy, s -> sy = s);
        fZ = coord(x + 220, rowY(1) + 12, sz, s -> sz = s);

        // Only a new waypoint gets the cursor placed in the name field.
        if (editing == null) method_48265(fName);
    }

    private class_342 coord(int x, int y, String v, Consumer<String> onChange) {
        class_342 f = new class_342(field_22793, x, y, 100, 18, class_2561.method_43470("Koordinate"));
        f.method_1880(9);
        // Accepts an optional minus and up to eight digits, so "-12345678" passes while "1.5" or
        // "12a" are refused.
        f.method_1890(s -> s.isEmpty() || s.equals("-") || s.matches("-?\\d{0,8}"));
        f.method_1852(v);
        // Any edit clears the last save error.
        f.method_1863(s -> { onChange.accept(s); error = ""; });
        method_37063(f);
        return f;
    }

    @Override
    protected void drawContent(class_332 ctx, int mouseX, int mouseY, float delta) {
        class_327 tr = field_22793;
        int x = formX();

        VexoUI.t(ctx, tr, "Name", x, rowY(0), 0xFFB8B6C8);
        VexoUI.t(ctx, tr, "X", x, rowY(1), 0xFFB8B6C8);
        VexoUI.t(ctx, tr, "Y (H\u00f6he)", x + 110, rowY(1), 0xFFB8B6C8);
        VexoUI.t(ctx, tr, "Z", x + 220, rowY(1), 0xFFB8B6C8);

        // Schnellhilfen: Position holen und umrechnen
        int qy = rowY(2) + 2;
        boolean hMe = VexoUI.inside(mouseX, mouseY, x, qy, 155, 18);
        // Disabled without a player; clickContent checks the same condition.
        VexoUI.button(ctx, tr, x, qy, 155, 18, "MEINE POSITION", null, hMe, false, field_22787.field_1724 != null);
        if (hMe) hoverNote = "Koordinaten und Dimension auf deinen jetzigen Standort setzen.";

        boolean nether = "minecraft:the_nether".equals(dim);
        boolean hConv = VexoUI.inside(mouseX, mouseY, x + 165, qy, 155, 18);
        VexoUI.button(ctx, tr, x + 165, qy, 155, 18,
                nether ? "IN OBERWELT UMRECHNEN" : "IN NETHER UMRECHNEN", null, hConv, false, !"minecraft:the_end".equals(dim));
        // Conversion is offered in the Nether (to the overworld) and in the overworld; in the End
        // the button is disabled and the click is ignored.
        if (hConv) hoverNote = nether
                ? "X und Z mal 8, Dimension wird Oberwelt."
                : "X und Z geteilt durch 8, Dimension wird Nether.";

        // Dimension
        int dy = rowY(3);
        VexoUI.t(ctx, tr, "Dimension", x, dy, 0xFFB8B6C8);
        for (int i = 0; i < DIMS.length; i++) {
            int bx = x + i * 108;
            boolean h = VexoUI.inside(mouseX, mouseY, bx, dy + 12, 104, 18);
            VexoUI.button(ctx, tr, bx, dy + 12, 104, 18, Waypoints.dimName(DIMS[i]).toUpperCase(),
                    null, h, DIMS[i].equals(dim), true);
        }

        // Farbe
        int fy = rowY(4);
        VexoUI.t(ctx, tr, "Farbe", x, fy, 0xFFB8B6C8);
        for (int i = 0; i < Waypoints.COLORS.length; i++) {
            int bx = x + i * 26;
            int c = Waypoints.COLORS[i];
            // Compares only the RGB part, so a colour with a different alpha still counts as
            // selected.
            boolean sel = (c & 0xFFFFFF) == (color & 0xFFFFFF);
            VexoUI.box(ctx, bx, fy + 12, 20, 18, 0xFF000000 | c);
            if (sel || VexoUI.inside(mouseX, mouseY, bx, fy + 12, 20, 18))
                VexoUI.line(ctx, bx - 1, fy + 11, 22, 20, sel ? -1 : 0x90FFFFFF);
            if (VexoUI.inside(mouseX, mouseY, bx, fy + 12, 20, 18)) hoverNote = Waypoints.COLOR_NAMES[i];
        }
        VexoUI.box(ctx, x + 220, fy + 12, 100, 18, 0x20FFFFFF);
        {
            // Vorschau
            String prev = (name.isBlank() ? "Wegpunkt" : name) + "  \u00b7  "
                    + sx + " " + sy + " " + sz + "  \u00b7  " + Waypoints.dimName(dim);
            VexoUI.small(ctx, tr, VexoUI.head(tr, prev, 125), x + 224, fy + 18, 0xFF000000 | color);
        }

        // Aktionen
        int ay = bottom - 24;
        boolean hSave = VexoUI.inside(mouseX, mouseY, x, ay, 120, 20);
        VexoUI.button(ctx, tr, x, ay, 120, 20, "SPEICHERN", null, hSave, true, true);
        boolean hCancel = VexoUI.inside(mouseX, mouseY, x + 128, ay, 100, 20);
        VexoUI.button(ctx, tr, x + 128, ay, 100, 20, "ABBRECHEN", null, hCancel, false, true);
        if (editing != null) {
            boolean hDel = VexoUI.inside(mouseX, mouseY, x + 236, ay, 84, 20);
            VexoUI.button(ctx, tr, x + 236, ay, 84, 20, "L\u00d6SCHEN", "\uf1f8", hDel, false, true);
        }
        // An error message takes the place of the key hint line.
        if (!error.isEmpty()) VexoUI.t(ctx, tr, error, x, ay - 14, 0xFFFF5A5A);
        else VexoUI.small(ctx, tr, "Enter = speichern  \u00b7  Esc = abbrechen", x, ay - 12, 0xFF8A879E);
    }

    @Override
    protected boolean clickContent(double mx, double my, int button) {
        if (button != 0) return false;
        int x = formX();
        int qy = rowY(2) + 2;
        // Uses the same rounding as here(), and the dimension is set to the player's as well.
        if (VexoUI.inside(mx, my, x, qy, 155, 18) && field_22787.field_1724 != null) {
            setCoords((int) Math.floor(field_22787.field_1724.method_23317()),
                    (int) Math.floor(field_22787.field_1724.method_23318()),
                    (int) Math.floor(field_22787.field_1724.method_23321()));
            dim = Waypoints.dim(field_22787);
            return true;
        }
        if (VexoUI.inside(mx, my, x + 165, qy, 155, 18) && !"minecraft:the_end".equals(dim)) {
            // An unparsable X or Z counts as 0, and Y as 64. Nether to overworld multiplies by 8;
            // the other way uses floorDiv, so -9 becomes -2 rather than the -1 that / would give.
            // Y is unchanged.
            int ix = parse(sx, 0), iz = parse(sz, 0);
            if ("minecraft:the_nether".equals(dim)) { setCoords(ix * 8, parse(sy, 64), iz * 8); dim = "minecraft:overworld"; }
            else { setCoords(Math.floorDiv(ix, 8), parse(sy, 64), Math.floorDiv(iz, 8)); dim = "minecraft:the_nether"; }
            return true;
        }
        int dy = rowY(3);
        for (int i = 0; i < DIMS.length; i++)
            if (VexoUI.inside(mx, my, x + i * 108, dy + 12, 104, 18)) { dim = DIMS[i]; return true; }
        int fy = rowY(4);
        for (int i = 0; i < Waypoints.COLORS.length; i++)
            if (VexoUI.inside(mx, my, x + i * 26, fy + 12, 20, 18)) { color = Waypoints.COLORS[i]; return true; }
        int ay = bottom - 24;
        if (VexoUI.inside(mx, my, x, ay, 120, 20)) { save(); return true; }
        if (VexoUI.inside(mx, my, x + 128, ay, 100, 20)) { method_25419(); return true; }
        if (editing != null && VexoUI.inside(mx, my, x + 236, ay, 84, 20)) {
            // The waypoint is removed from both LIST and RECEIVED before saving.
            Waypoints.LIST.remove(editing);
            Waypoints.RECEIVED.remove(editing);
            Waypoints.save();
            method_25419();
            return true;
        }
        return false;
    }

    /**
     * Updates both the strings and the widgets; the widgets must already exist, so this needs
     * layout to have run.
     */
    private void setCoords(int x, int y, int z) {
        sx = String.valueOf(x);
        sy = String.valueOf(y);
        sz = String.valueOf(z);
        fX.method_1852(sx);
        fY.method_1852(sy);
        fZ.method_1852(sz);
    }

    /**
     * Returns def for text that is not an integer, such as "" or "-".
     */
    private static int parse(String s, int def) {
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return def; }
    }

    private void save() {
        int x, y, z;
        try {
            x = Integer.parseInt(sx.trim());
            y = Integer.parseInt(sy.trim());
            z = Integer.parseInt(sz.trim());
        } catch (NumberFormatException e) {
            error = "Bitte X, Y und Z als ganze Zahlen eintragen.";
            return;
        }
        // X and Z may be up to 30,000,000 in either direction and Y from -2048 to 2048; a Y of
        // 3000 is refused and the screen stays open.
        if (Math.abs(x) > 30_000_000 || Math.abs(z) > 30_000_000 || y < -2048 || y > 2048) {
            error = "Die Koordinaten liegen au\u00dferhalb der Welt.";
            return;
        }
        Waypoints.ensureLoaded(field_22787);
        Waypoints.Wp w = editing;
        if (w == null) {
            // A null from addAt is reported with the "Nur in einer Welt" message, and nothing is
            // saved.
            w = Waypoints.addAt(field_22787, x, y, z);
            if (w == null) { error = "Nur in einer Welt m\u00f6glich."; return; }
        }
        // A blank name keeps the name the waypoint already has.
        if (!name.isBlank()) w.name = name.trim();
        w.x = x; w.y = y; w.z = z;
        w.dim = dim;
        w.color = color;
        if (Waypoints.RECEIVED.contains(w)) Waypoints.accept(w); // empfangene Marke wird beim Speichern angenommen
        Waypoints.save();
        // The toast text uses the parsed numbers and the chosen dimension.
        VexoToasts.push(VexoToasts.Kind.SUCCESS,
                editing == null ? "Wegpunkt gesetzt" : "Wegpunkt gespeichert",
                w.name + " \u00b7 " + x + " " + y + " " + z + " (" + Waypoints.dimName(dim) + ")");
        method_25419();
    }

    @Override
    public boolean method_25404(class_11908 e) {
        // Both Enter keys save from any field; a failed save leaves the error shown and the screen
        // open.
        if (e.comp_4795() == GLFW.GLFW_KEY_ENTER || e.comp_4795() == GLFW.GLFW_KEY_KP_ENTER) { save(); return true; }
        return super.method_25404(e);
    }
}
