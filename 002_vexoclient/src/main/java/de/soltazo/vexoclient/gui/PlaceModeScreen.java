/*
 * A placement overlay: it switches SchematicCam into place mode on init and back out when removed.
 * It draws a small panel at the bottom with the placement state and three buttons, and leaves the
 * rest of the window to the world. Each render rebuilds the button hit list and refreshes
 * WorldProj's camera, so mouse input matches the last frame drawn. A press outside the panel
 * becomes either a camera drag, once the cursor moves past CLICK_SLOP, or on release a left click
 * that puts the schematic at the block under the cursor. Arrow and page keys nudge the placement
 * relative to the camera's facing.
 */
package de.soltazo.vexoclient.gui;

import de.soltazo.vexoclient.printer.SchematicCam;
import de.soltazo.vexoclient.schematic.Placement;
import de.soltazo.vexoclient.schematic.SchematicManager;
import de.soltazo.vexoclient.schematic.SchematicTools;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_638;

/**
 * Kleines Platzier-Menü: die Welt bleibt sichtbar, die Platzierungs-Kamera kreist um den Bauplan.
 * Klick in die Welt setzt ihn dorthin, Pfeiltasten schieben ihn (Bild auf/ab = Höhe, Shift = 10),
 * Ziehen dreht die Kamera, das Mausrad zoomt. Ein gesperrter Plan bleibt liegen. Schließt nur mit
 * "Fertig" und kehrt dann zum aufrufenden Menü zurück.
 */
public class PlaceModeScreen extends class_437 {
    /**
     * Panel size in GUI pixels. render and the click handler each compute the same centred
     * position 8 pixels above the bottom edge, and both must agree.
     */
    private static final int W = 300, H = 58;
    /** Mouse travel in GUI pixels below which a press counts as a click, not a camera drag. */
    private static final double CLICK_SLOP = 3;
    /** How far a click into the world looks for a block. */
    private static final double MAX_RAY = 160;

    /**
     * Screen rectangle of a button drawn in the last frame and what a left click on it runs.
     */
    private record Hit(int x, int y, int w, int h, Runnable action) {}

    private final class_437 parent;
    private final List<Hit> hits = new ArrayList<>();
    /** Whether WorldProj holds this frame's camera, so a click can be turned into a ray. */
    private boolean camOk;
    /**
     * pressed marks a press that started in the world rather than on the panel. dragged turns true
     * once that press moved beyond CLICK_SLOP and stays true until the next press.
     */
    private boolean pressed, dragged;
    private double downX, downY;

    public PlaceModeScreen(class_437 parent) {
        super(class_2561.method_43470("In der Welt platzieren"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // Place mode lasts for as long as this screen is shown; method_25432 switches it off
        // again.
        SchematicCam.setPlaceMode(true);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /** Esc schließt nicht - nur "Fertig". */
    @Override
    public boolean method_25422() {
        return false;
    }

    @Override
    public void method_25419() {
        // Returns to the calling screen; the "Fertig" button runs this too.
        field_22787.method_1507(parent);
    }

    /** Runs whenever the screen goes away, however that happens: the camera returns to the player. */
    @Override
    public void method_25432() {
        SchematicCam.setPlaceMode(false);
    }

    /** Kein Schleier: die Welt soll frei zu sehen sein. */
    @Override
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        // Hits are rebuilt every frame from the buttons drawn below, so a click always tests the
        // layout of the last frame.
        hits.clear();
        // camOk is read by placeAt. When begin fails, a click falls back to placing where the
        // crosshair points.
        camOk = WorldProj.begin(ctx, field_22787, true);
        // Worked example: a 400x240 window puts the panel at x = (400 - 300) / 2 = 50 and y = 240
        // - 58 - 8 = 174.
        int x = (field_22789 - W) / 2, y = field_22790 - H - 8;
        VexoUI.box(ctx, x, y, W, H, VexoUI.PANEL);
        VexoUI.line(ctx, x, y, W, H, VexoUI.EDGE);
        VexoUI.tb(ctx, field_22793, "Bauplan platzieren", x + 8, y + 7, VexoUI.TEXT);
        Placement p = SchematicManager.placement();
        String info;
        int infoColor = VexoUI.TEXT_DIM;
        if (p == null) {
            info = "Kein Bauplan geladen";
            infoColor = VexoUI.RED;
        } else if (p.locked()) {
            info = "gesperrt";
            infoColor = VexoUI.GOLD;
        } else {
            class_2338 o = p.origin();
            // Only an unlocked placement shows coordinates. rotation() indexes ROT_NAMES directly,
            // so it must stay within that array's range.
            info = o.method_10263() + " " + o.method_10264() + " " + o.method_10260()
                    + "  ·  " + Placement.ROT_NAMES[p.rotation()];
        }
        VexoUI.tr(ctx, field_22793, info, x + W - 8, y + 7, infoColor);

        // The buttons sit 21 pixels below the panel top, under the title row.
        int by = y + 21;
        button(ctx, x + 8, by, 60, "Drehen", VexoUI.I_REFRESH, false, mouseX, mouseY,
                () -> SchematicTools.rotate(field_22787));
        button(ctx, x + 72, by, 64, "Spiegeln", null, false, mouseX, mouseY,
                () -> SchematicTools.mirror(field_22787));
        // W - 8 - 64 right-aligns the button with the same 8-pixel margin the left buttons keep.
        button(ctx, x + W - 8 - 64, by, 64, "Fertig", VexoUI.I_CHECK, true, mouseX, mouseY, this::method_25419);
        VexoUI.small(ctx, field_22793,
                "Klick = hierhin · Pfeile, Bild↑↓ = schieben · Ziehen, Rad = Kamera",
                x + 8, y + H - 12, VexoUI.TEXT_MUTED);
    }

    private void button(class_332 ctx, int x, int y, int w, String label, String glyph, boolean primary,
                        int mx, int my, Runnable action) {
        // The hover highlight uses this frame's mouse position; the hit added next is what the
        // click handler tests.
        VexoUI.button(ctx, field_22793, x, y, w, 16, label, glyph, VexoUI.inside(mx, my, x, y, w, 16), primary, true);
        hits.add(new Hit(x, y, w, 16, action));
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        double mx = click.comp_4798(), my = click.comp_4799();
        // Only the left button (0) runs buttons. Any other button falls through to the checks
        // below.
        if (click.method_74245() == 0) {
            for (Hit h : hits) {
                if (VexoUI.inside(mx, my, h.x(), h.y(), h.w(), h.h())) {
                    h.action().run();
                    return true;
                }
            }
        }
        int x = (field_22789 - W) / 2, y = field_22790 - H - 8;
        // A press on the panel that missed every button, or a right press on a button, is
        // swallowed here, so it neither places nor drags.
        if (VexoUI.inside(mx, my, x, y, W, H)) return true;
        // Anywhere else: left = click into the world or drag, right = drag only.
        pressed = true;
        dragged = false;
        downX = mx;
        downY = my;
        return true;
    }

    @Override
    public boolean method_25403(class_11909 click, double dx, double dy) {
        // Drags whose press did not start in the world get the default handling.
        if (!pressed) return super.method_25403(click, dx, dy);
        // Measured from the press point, not the previous event, so slow movement still adds up.
        // With CLICK_SLOP 3, a 4-pixel move on either axis makes it a drag.
        if (Math.abs(click.comp_4798() - downX) > CLICK_SLOP || Math.abs(click.comp_4799() - downY) > CLICK_SLOP)
            dragged = true;
        // Motion inside the slop never reaches the camera; only deltas after the press has become
        // a drag rotate it.
        if (dragged) SchematicCam.placeDrag(dx, dy);
        return true;
    }

    @Override
    public boolean method_25406(class_11909 click) {
        if (!pressed) return super.method_25406(click);
        pressed = false;
        // A drag never places, and a right press only ever drags.
        if (!dragged && click.method_74245() == 0) placeAt(click.comp_4798(), click.comp_4799());
        return true;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        // Only vertical scroll zooms; horizontal scroll is ignored, yet the event is always
        // consumed.
        SchematicCam.placeZoom(vertical);
        return true;
    }

    @Override
    public boolean method_25404(class_11908 e) {
        int k = e.comp_4795();
        // 262 right, 263 left, 264 down, 265 up, 266 page up, 267 page down
        if (k >= 262 && k <= 267) {
            move(k);
            return true;
        }
        return super.method_25404(e);
    }

    /** Schiebt den Plan relativ zur Blickrichtung der Kamera: hoch = weg, runter = her. */
    private void move(int k) {
        Placement p = SchematicManager.placement();
        if (p == null) return;
        // Step size is 10 when method_74187 reports true, otherwise 1.
        int n = field_22787.method_74187() ? 10 : 1;
        // Each key sets exactly one of fwd, side and up to +1 or -1; the other two stay 0.
        int fwd = k == 265 ? 1 : k == 264 ? -1 : 0;
        int side = k == 262 ? 1 : k == 263 ? -1 : 0;
        int up = k == 266 ? 1 : k == 267 ? -1 : 0;
        // The camera's forward direction on the ground, snapped to the nearer axis. Yaw 0 looks
        // towards +z; the right-hand side of forward (fx, fz) is (-fz, fx).
        double yaw = Math.toRadians(SchematicCam.camYaw());
        double fx = -Math.sin(yaw), fz = Math.cos(yaw);
        // The larger ground component wins, so the move always runs along one world axis. At yaw
        // 90, fx is -1 and fz is about 0, giving ax -1 and az 0.
        int ax = Math.abs(fx) >= Math.abs(fz) ? (int) Math.signum(fx) : 0;
        // az is only used when the x axis lost, so at most one of ax and az is nonzero.
        int az = ax == 0 ? (int) Math.signum(fz) : 0;
        // A locked plan refuses inside move() and placementChanged() shows why.
        p.move((ax * fwd - az * side) * n, up * n, (az * fwd + ax * side) * n);
        // Worked example at yaw 90: the up arrow moves by (-1, 0, 0), the right arrow moves by (0,
        // 0, -1), since the right of forward (-1, 0) is (0, -1). placementChanged runs after every
        // move, as it also does in placeAt.
        SchematicManager.placementChanged();
    }

    /** Setzt den Plan an die angeklickte Stelle; ohne Treffer dorthin, wo das Fadenkreuz hinzeigt. */
    private void placeAt(double mx, double my) {
        Placement p = SchematicManager.placement();
        if (p == null) return;
        // Without a valid camera this frame, no ray is cast and the crosshair fallback is used.
        class_2338 cell = camOk ? cellAt(mx, my) : null;
        if (cell == null) {
            SchematicManager.moveToLook(field_22787);
            return;
        }
        p.setOrigin(cell);
        SchematicManager.placementChanged();
    }

    /** The free cell in front of the first block the ray through the cursor meets, or null. */
    private class_2338 cellAt(double mx, double my) {
        class_638 w = field_22787.field_1687;
        if (w == null) return null;
        // d is the direction from WorldProj's eye through the cursor. t advances 0.1 per step,
        // which gives up to 1600 samples (MAX_RAY / 0.1).
        double[] d = WorldProj.ray(mx, my);
        class_2338 last = null;
        for (double t = 0; t < MAX_RAY; t += 0.1) {
            class_2338 c = class_2338.method_49637(WorldProj.eyeX() + d[0] * t, WorldProj.eyeY() + d[1] * t,
                    WorldProj.eyeZ() + d[2] * t);
            // Consecutive samples often land in the same cell; those are skipped, so each cell
            // along the ray is tested once.
            if (c.equals(last)) continue;
            // A cell that method_8477 rejects ends the search with null rather than going past it.
            if (!w.method_8477(c)) return null;
            // The first block the ray meets returns the cell sampled just before it. If the very
            // first sampled cell already holds a block, last is still null and so is the result.
            if (!w.method_8320(c).method_26215()) return last;
            last = c;
        }
        return null;
    }
}
