/*
 * Draws an interactive top-down map of explored terrain from MapStore chunk colors, with a 3D mode
 * that shows Map3D frames, and overlays waypoints, players, shared friend positions, a target
 * path, a toolbar, a waypoint list and a context menu. Each call of method_25394 first polls keys
 * (keyPan) and mouse buttons (handleMouse), which move the center cx/cz, the scale bpp and the 3D
 * angles. It then repaints the MapTexture only when that view or the map data changed, and draws
 * the overlays on top. Clicks come from button-state transitions detected inside that per-frame
 * loop, not from input events. Zoom, toggles, the folder filter and the 3D angles are static, so
 * they carry over to the next instance.
 */
package de.soltazo.vexoclient.map;

import de.soltazo.vexoclient.gui.VexoUI;
import de.soltazo.vexoclient.gui.WaypointEditScreen;
import de.soltazo.vexoclient.module.Waypoints;
import de.soltazo.vexoclient.settings.Setting;
import de.soltazo.vexoclient.social.FriendPos;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.class_1011;
import net.minecraft.class_11908;
import net.minecraft.class_2561;
import net.minecraft.class_2902;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_742;

import org.joml.Matrix3x2fStack;

/** Interactive full-screen world map. */
public class WorldMapScreen extends class_437 {
    /**
     * Zoom range, expressed as world blocks covered by one screen pixel: 1/16 means one block
     * spans 16 pixels, and 32 means one pixel covers 32 blocks.
     */
    private static final double MIN_BPP = 1 / 16.0, MAX_BPP = 32;
    /**
     * Read into bpp and bppTarget when an instance is built, and written back from bppTarget by
     * method_25432, so the next map opens at the last zoom.
     */
    private static double savedBpp = 1;
    /**
     * Static toggles, so each new instance starts with the previous instance's settings.
     */
    private static boolean listOpen = true, gridOn = true, follow = false, caveView = true, view3d = false;
    /**
     * One Map3D instance shared by all instances; its camera fields are rewritten every 3D frame
     * before poll and take.
     */
    private static final Map3D R3 = new Map3D();
    private static boolean fly3d = false;
    private long lastClickAt;
    private double lastClickX, lastClickY;
    /**
     * NaN means no auto-flight is running; a double-click in 3D sets both, and arrival resets them
     * to NaN.
     */
    private double goX = Double.NaN, goZ = Double.NaN; // auto-flight target
    /**
     * Angles in degrees. Pitch is kept within 4..89 while orbiting and within -85..85 in fly mode.
     */
    private static double yaw3d = 0, pitch3d = 52;

    /**
     * Half-resolution pick buffers filled by paint3D: each entry holds the block x/z painted at
     * that pixel, and Integer.MIN_VALUE marks a pixel with no terrain hit.
     */
    private int[] pickX, pickZ; private int pw, ph;
    /**
     * Camera state written by setupCam. The initial fZ = -1 and rX = 1 are the forward and right
     * vectors for yaw 0.
     */
    private double camX, camZ, camH, fX, fZ = -1, rX = 1, rZ, k3 = 0.7, focal3 = 1, horizon3;
    private double groundC = 64, paintedYaw = Double.NaN, paintedPitch = 0;
    private boolean painted3d;
    private boolean wasRightDrag;
    private double rStartX, rStartY, rLastX, rLastY;

    private final MapTexture tex = new MapTexture("worldmap");
    /**
     * cx starts as NaN, so the first frame centers on the position of field_1724. bpp is the scale
     * in use and bppTarget is the value zoom steps multiply.
     */
    private double cx = Double.NaN, cz, bpp = savedBpp, bppTarget = savedBpp;
    private boolean wasLeft, wasRight, dragged;
    private double dragX, dragY, startX, startY;
    private int lastVersion = -1;
    /**
     * Snapshot of the view at the last 2D paint. Setting paintedBpp to -1 makes the next frame see
     * a change and repaint, which the grid, cave and 3D toggles rely on.
     */
    private double paintedX = Double.NaN, paintedZ, paintedBpp = -1;
    private boolean paintedCave;
    private long lastPaint;
    /**
     * Toast text and its expiry time in milliseconds, set by note() and drawn while the current
     * time is below noteUntil.
     */
    private String note = ""; private long noteUntil;
    private final long opened = System.nanoTime();
    private long lastFrame = System.nanoTime();
    private boolean menu;
    private int menuX, menuY, menuBx, menuBz;

    public WorldMapScreen() { super(class_2561.method_43470("Weltkarte")); }

    @Override
    public boolean method_25421() { return false; }

    @Override
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {
        ctx.method_25294(0, 0, field_22789, field_22790, 0xFF0B0A10);
    }

    /**
     * Width of the waypoint panel: a quarter of the screen width capped at 150, or 0 when the
     * panel is closed. For example, a width of 480 gives 120. The toolbar, help strip and hit
     * tests all stay left of this width.
     */
    private int listW() { return listOpen ? Math.min(150, field_22789 / 4) : 0; }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        // A purely horizontal scroll does nothing and is reported as unhandled.
        if (vertical == 0) return false;
        // Over the list, one notch scrolls one row. Only the lower bound is enforced here;
        // drawList clamps the upper bound.
        if (listOpen && mouseX >= field_22789 - listW()) { listScroll = Math.max(0, listScroll - (int) Math.signum(vertical)); return true; }
        menu = false;
        // In fly mode the wheel moves the camera 6 blocks along the view direction. Yaw and pitch
        // are copied into R3 first so that forward() uses the current angles.
        if (view3d && fly3d) {
            R3.yaw = yaw3d; R3.pitch = pitch3d;
            double[] f = R3.forward();
            double st = vertical > 0 ? 6 : -6;
            R3.ex += f[0] * st; R3.ey += f[1] * st; R3.ez += f[2] * st;
            return true;
        }
        // In 3D orbit mode the zoom ignores the cursor position and may go down to a quarter of
        // MIN_BPP, using the steps 0.82 and 1.22.
        if (view3d) { bppTarget = Math.max(MIN_BPP / 4, Math.min(MAX_BPP, bppTarget * (vertical > 0 ? 0.82 : 1.22))); bpp = bppTarget; return true; }
        // The 2D zoom is anchored at the cursor. The world point under the cursor is computed with
        // the old scale, and the center is then shifted so the same point stays under the cursor.
        // Example: width 800, mouse x 600, cx 0 and bppTarget 1 give wx = 200; zooming in gives
        // 0.8, so cx = 200 - 200 * 0.8 = 40.
        double wx = cx + (mouseX - field_22789 / 2.0) * bppTarget, wz = cz + (mouseY - field_22790 / 2.0) * bppTarget;
        bppTarget = Math.max(MIN_BPP, Math.min(MAX_BPP, bppTarget * (vertical > 0 ? 0.8 : 1.25)));
        cx = wx - (mouseX - field_22789 / 2.0) * bppTarget; cz = wz - (mouseY - field_22790 / 2.0) * bppTarget;
        // bpp takes the target value at once, so there is no animated easing between the two.
        bpp = bppTarget;
        return true;
    }

    /**
     * Fills the 2D texture, one sample per texture pixel, from chunk color arrays. It does nothing
     * while view3d is set.
     */
    private void paint() {
        if (view3d) return;
        int res = bpp >= 4 ? 1 : 2;          // performance: low res far out, full detail close in
        int w = Math.max(1, field_22789 / res), h = Math.max(1, field_22790 / res);
        class_1011 img = tex.begin(w, h);
        // step is the number of blocks per texture pixel. x0 and z0 are the world coordinates of
        // the left and top edges. Each pixel samples at its center, hence the +0.5 below.
        double step = bpp * res, x0 = cx - w / 2.0 * step, z0 = cz - h / 2.0 * step;
        // The chunk grid is drawn only when each block spans at least one screen pixel (bpp of 1
        // or less).
        boolean grid = gridOn && bpp <= 1, cave = caveView && MapStore.caveActive();
        boolean caveData = false; // current chunk renders live cave data; false = surface fallback
        // Caches the last chunk so the store is queried only when a row crosses into a new chunk.
        int lastCx = Integer.MIN_VALUE, lastCz = Integer.MIN_VALUE; int[] chunk = null;
        for (int y = 0; y < h; y++) {
            int bz = (int) Math.floor(z0 + (y + 0.5) * step);
            // Block z of the pixel above, compared later to detect a chunk border between rows.
            int bzPrev = (int) Math.floor(z0 + (y - 0.5) * step);
            for (int x = 0; x < w; x++) {
                int bx = (int) Math.floor(x0 + (x + 0.5) * step);
                // The arithmetic shift floors for negative coordinates too: bx = -1 gives chunk -1
                // and local index 15.
                int ccx = bx >> 4, ccz = bz >> 4;
                // In cave view the cave chunk is preferred and the surface chunk is the fallback;
                // caveData records which of the two was used.
                if (ccx != lastCx || ccz != lastCz) { int[] cc = cave ? MapStore.caveChunk(ccx, ccz) : null; caveData = cc != null; chunk = cc != null ? cc : MapStore.chunk(ccx, ccz); lastCx = ccx; lastCz = ccz; }
                // The layout is local z * 16 + local x. A value of 0 means unknown, or no chunk at
                // all.
                int c = chunk == null ? 0 : chunk[(bz & 15) << 4 | (bx & 15)];
                if (cave && !caveData && c != 0) c = mix(c, 0xFF000000, 0.60F); // no cave data here: darken the surface fallback
                // Unknown areas get a checkerboard of 64-block cells. For bx 70 and bz 10, (1 + 0)
                // & 1 = 1 selects the second shade.
                if (c == 0) c = ((bx >> 6) + (bz >> 6) & 1) == 0 ? 0xFF121119 : 0xFF15141D;
                else if (grid) {
                    int bxPrev = (int) Math.floor(x0 + (x - 0.5) * step);
                    // Compares this pixel's block with the block of the pixel to its left and the
                    // one above; a change of chunk in either direction darkens the pixel by 25%.
                    if ((bx >> 4) != (bxPrev >> 4) || (bz >> 4) != (bzPrev >> 4)) c = mix(c, 0xFF000000, 0.25F); // tint chunk borders, never overwrite
                }
                MapTexture.set(img, x, y, c);
            }
        }
        tex.upload();
    }

    /** surface y at a column, fallback when unknown */
    private static double groundAt(double x, double z, double fallback) {
        // Floors the fractional position to a block, then looks up that block's chunk height
        // array.
        int bx = (int) Math.floor(x), bz = (int) Math.floor(z);
        short[] hs = MapStore.heights(bx >> 4, bz >> 4);
        if (hs == null) return fallback;
        short h = hs[(bz & 15) << 4 | (bx & 15)];
        // Short.MIN_VALUE marks a column whose height is unknown, so the fallback is returned.
        return h == Short.MIN_VALUE ? fallback : h;
    }

    /** orbit camera around the map center (horizontal FOV 72) */
    private void setupCam() {
        // The camera works on a half-resolution buffer of pw by ph.
        pw = Math.max(1, field_22789 / 2);
        ph = Math.max(1, field_22790 / 2);
        // The orbit distance grows with the visible span. Example: width 800 and bpp 1 give 496
        // blocks; at pitch 52 the camera sits about 305 blocks back and about 391 above the
        // ground.
        double dist = Math.max(20, field_22789 * bpp * 0.62);
        double p = Math.toRadians(pitch3d), a = Math.toRadians(yaw3d);
        // The forward vector is (sin yaw, -cos yaw), so yaw 0 looks toward -z; the right vector is
        // (cos yaw, sin yaw).
        fX = Math.sin(a); fZ = -Math.cos(a); rX = Math.cos(a); rZ = Math.sin(a);
        groundC = groundAt(cx, cz, field_22787.field_1724.method_23318() - 1);
        camX = cx - fX * dist * Math.cos(p);
        camZ = cz - fZ * dist * Math.cos(p);
        camH = groundC + dist * Math.sin(p);
        k3 = Math.tan(Math.toRadians(36));
        // Half the buffer width maps to tan 36 degrees, giving the 72-degree field of view.
        focal3 = (pw / 2.0) / k3;
        // Pitch is modeled by shifting the horizon row rather than rotating the view. Steeper
        // pitch pushes the horizon above the top of the buffer, where the value turns negative.
        horizon3 = ph / 2.0 - Math.tan(p) * focal3;
    }

    /** world point to full-res screen pixel, null if behind camera */
    private float[] proj(double wx, double wy, double wz) {
        // When Map3D has a frame on screen, the point is projected with that frame's camera, so
        // the markers line up with the image actually shown.
        if (R3.shown() != null) return Map3D.project(R3.shown(), wx, wy, wz, field_22789, field_22790);
        return projOld(wx, wy, wz);
    }

    private float[] projOld(double wx, double wy, double wz) {
        // zf is the depth along the forward vector. Points closer than 0.5 blocks are treated as
        // behind the camera.
        double dx = wx - camX, dz = wz - camZ;
        double zf = dx * fX + dz * fZ;
        if (zf < 0.5) return null;
        double lat = dx * rX + dz * rZ;
        // The lateral offset divided by the half-width at that depth lies in -1..1 for visible
        // points and is mapped onto 0..pw. For example, lat 0 lands at pw / 2, the center.
        double px = (lat / (zf * k3) + 1) * pw / 2;
        // The height difference divided by depth and scaled by focal3 gives the vertical offset
        // from the horizon row.
        double y = horizon3 + (camH - wy) / zf * focal3;
        return new float[]{(float) (px * 2), (float) (y * 2)}; // half-res buffer -> full screen
    }

    /** far-to-near column fill at half resolution, records hit positions for picking */
    private void paint3D() {
        // Marches depth from the near plane outward. Each column keeps the highest row already
        // covered in ybuf, so farther terrain only paints rows above nearer terrain.
        setupCam();
        int w = pw, h = ph;
        class_1011 img = tex.begin(w, h);
        // The pick buffers are reallocated only when the buffer size changes; every paint clears
        // them to Integer.MIN_VALUE.
        if (pickX == null || pickX.length != w * h) { pickX = new int[w * h]; pickZ = new int[w * h]; }
        Arrays.fill(pickX, Integer.MIN_VALUE);
        for (int y = 0; y < h; y++) { // sky gradient
            int c = mix(0xFF0B0A12, 0xFF2A2640, Math.max(0, Math.min(1, (float) y / h)));
            for (int x = 0; x < w; x++) MapTexture.set(img, x, y, c);
        }
        int[] ybuf = new int[w];
        // h means that nothing has been painted in the column yet.
        Arrays.fill(ybuf, h);

        // Camera height above the ground at the center, with a minimum of 4 so the near and far
        // estimates stay positive.
        double rel = Math.max(4, camH - groundC);
        // Roughly the depth at which ground at that height reaches the bottom row, scaled by 0.55
        // to start a little closer.
        double near = Math.max(1, rel * focal3 / Math.max(1, h - horizon3) * 0.55);
        // stop around the visible horizon, capped to keep the sampling cheap
        double far = horizon3 < 0 ? rel * focal3 / -horizon3 * 1.35 : rel * 8;
        // far is capped at the smallest of 5000, rel * 9 (but at least 200) and the horizon
        // estimate.
        far = Math.min(far, Math.min(5000, Math.max(200, rel * 9)));
        // Depth never advances by less than 0.3 blocks or by half of bpp.
        double minStep = Math.max(0.3, bpp * 0.5);

        int lastCx = Integer.MIN_VALUE, lastCz = Integer.MIN_VALUE; int[] chunk = null; short[] hts = null;
        int open = w;
        // The step grows by 0.75% of depth, so sampling gets coarser with distance (at z = 400 the
        // step is 3 blocks). open counts columns not yet filled to row 0; the loop ends early when
        // all are full.
        for (double z = near; z < far && open > 0; z += Math.max(minStep, z * 0.0075)) {
            double dz = Math.max(minStep, z * 0.0075);
            // At depth z the scanline spans lateral offsets -z*k3..z*k3, split evenly over the w
            // columns.
            double lat0 = -z * k3, latStep = (2 * z * k3) / w;
            double baseX = camX + fX * z, baseZ = camZ + fZ * z;
            // Fog is 0 until 55% of far, then rises linearly to 0.85 at far.
            float fog = (float) Math.max(0, Math.min(0.85, (z - far * 0.55) / (far * 0.45)));
            // Screen height of a block's top face between this depth slice and the next. Rows
            // within that span get the top color, and rows below get the darker wall color.
            double topSpan = focal3 * (1 / z - 1 / (z + dz));
            for (int i = 0; i < w; i++) {
                int yb = ybuf[i];
                // This column is already covered up to the top row.
                if (yb <= 0) continue;
                double lat = lat0 + (i + 0.5) * latStep;
                int bx = (int) Math.floor(baseX + rX * lat), bz = (int) Math.floor(baseZ + rZ * lat);
                int ccx = bx >> 4, ccz = bz >> 4;
                if (ccx != lastCx || ccz != lastCz) {
                    chunk = MapStore.chunk(ccx, ccz);
                    hts = MapStore.heights(ccx, ccz); lastCx = ccx; lastCz = ccz;
                }
                int idx = (bz & 15) << 4 | (bx & 15);
                int c = chunk == null ? 0 : chunk[idx];
                // Unknown colors are skipped, so the sky or nearer terrain shows through.
                if (c == 0) continue;
                short hv = hts == null ? Short.MIN_VALUE : hts[idx];
                // The top surface is one above the stored height. An unknown height uses groundC.
                double top = (hv == Short.MIN_VALUE ? groundC : hv) + 1;
                double syd = horizon3 + (camH - top) / z * focal3;
                int sy = (int) Math.floor(syd);
                // Hidden behind terrain already painted in this column.
                if (sy >= yb) continue;
                int y0 = Math.max(0, sy), topEnd = (int) Math.ceil(syd + Math.max(1, (camH - top) * topSpan));
                int wall = mix(c, 0xFF000000, 0.32F);
                if (fog > 0) { c = mix(c, 0xFF2A2640, fog); wall = mix(wall, 0xFF2A2640, fog); }
                for (int y = y0; y < yb; y++) {
                    MapTexture.set(img, i, y, y <= topEnd ? c : wall);
                    // Every painted pixel records its block so blockAt can resolve clicks in this
                    // view.
                    pickX[y * w + i] = bx; pickZ[y * w + i] = bz;
                }
                ybuf[i] = y0;
                // A column that reaches row 0 is full and is dropped from the open count.
                if (y0 == 0) open--;
            }
        }
        tex.upload();
    }

    private int[] blockAt(double mx, double my) {
        // In 2D this is the inverse of sx/sy, floored to whole blocks.
        if (!view3d) return new int[]{(int) Math.floor(cx + (mx - field_22789 / 2.0) * bpp), (int) Math.floor(cz + (my - field_22790 / 2.0) * bpp)};
        if (R3.shown() != null) return Map3D.pick(R3.shown(), mx, my, field_22789, field_22790);
        // The local 3D buffer is half resolution, so screen coordinates are halved. Positions
        // outside the buffer, or pixels with no hit, give null.
        int px = (int) (mx / 2), py = (int) (my / 2);
        if (pickX == null || px < 0 || py < 0 || px >= pw || py >= ph || pickX.length != pw * ph) return null;
        int bx = pickX[py * pw + px];
        return bx == Integer.MIN_VALUE ? null : new int[]{bx, pickZ[py * pw + px]};
    }

    /** name tag: stem, colored dot and dark text box above the point */
    private void label3d(class_332 ctx, float[] p, String text, int color, int dot) {
        int x = Math.round(p[0]), y = Math.round(p[1]);
        // Skips labels whose anchor lies more than 40 pixels outside the screen.
        if (x < -40 || y < -40 || x > field_22789 + 40 || y > field_22790 + 40) return;
        ctx.method_25294(x, y - 14, x + 1, y, 0xB0FFFFFF);
        VexoUI.rrect(ctx, x - 5, y - 19, 10, 10, 5, 0xF0000000);
        VexoUI.rrect(ctx, x - 4, y - 18, 8, 8, 4, dot);
        int tw = VexoUI.tw(field_22793, text) + 8;
        VexoUI.rrect(ctx, x - tw / 2, y - 32, tw, 11, 5, 0xC0141320);
        // The text is drawn at 0.9 scale, so it is centered by offsetting 0.45 of its unscaled
        // width.
        VexoUI.ts(ctx, field_22793, text, x - VexoUI.tw(field_22793, text) * 0.45f, y - 30, 0.9f, color, false);
    }

    private void draw3DMarkers(class_332 ctx, String here) {
        // Draw order is waypoints, shared friends, other players and then the self label, so the
        // self tag ends up on top.
        for (Waypoints.Wp wp : Waypoints.LIST) {
            if (!wp.visible || !wp.dim.equals(here)) continue;
            // Waypoints are projected at the block center, one block above their stored y.
            float[] p = proj(wp.x + 0.5, wp.y + 1, wp.z + 0.5);
            if (p != null) { int c = 0xFF000000 | (wp.color & 0xFFFFFF); label3d(ctx, p, wp.name, c, c); }
        }
        // In 3D every shared friend position is labeled, even when the same player is also present
        // in the list of field_1687.
        if (FriendPos.show) for (FriendPos.Pos f : FriendPos.here(field_22787)) {
            float[] p = proj(f.x(), f.y(), f.z());
            if (p != null) { int c = f.party() ? 0xFF55AAFF : 0xFF3DDC84; label3d(ctx, p, f.name(), c, c); }
        }
        for (class_742 pl : field_22787.field_1687.method_18456()) {
            if (pl == field_22787.field_1724) continue;
            float[] p = proj(pl.method_23317(), pl.method_23318(), pl.method_23321());
            if (p != null) label3d(ctx, p, pl.method_5477().getString(), 0xFFFFFFFF, -1);
        }
        float[] me = proj(field_22787.field_1724.method_23317(), field_22787.field_1724.method_23318(), field_22787.field_1724.method_23321());
        if (me != null) label3d(ctx, me, "Du", 0xFFFF5A6E, 0xFFFF5A6E);
    }

    private static int mix(int a, int b, float t) { return VexoUI.lerp(a, b, t); }
    /**
     * World-to-screen mapping for 2D. Example: width 800, cx 100, bpp 2 and wx 150 give 400 + 25 =
     * 425.
     */
    private int sx(double wx) { return (int) Math.round(field_22789 / 2.0 + (wx - cx) / bpp); }
    private int sy(double wz) { return (int) Math.round(field_22790 / 2.0 + (wz - cz) / bpp); }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25394(ctx, mouseX, mouseY, delta);
        // Nothing beyond the superclass call runs until both field_22787 and its field_1724 exist.
        if (field_22787 == null || field_22787.field_1724 == null) return;

        // dt is capped at 0.1 seconds, so a stalled frame cannot make key movement jump.
        long nowNs = System.nanoTime(); double dt = Math.min(0.1, (nowNs - lastFrame) / 1e9); lastFrame = nowNs;
        keyPan(dt);
        if (Double.isNaN(cx)) { cx = field_22787.field_1724.method_23317(); cz = field_22787.field_1724.method_23321(); }
        MapStore.tick(field_22787);
        // Follow mode overrides any panning done earlier in this frame.
        if (follow) { cx = field_22787.field_1724.method_23317(); cz = field_22787.field_1724.method_23321(); }
        handleMouse(mouseX, mouseY);
        long now = System.currentTimeMillis();

        MapShare.viewAt(cx, cz);
        Map3D.Frame f3 = null;
        if (view3d && !Double.isNaN(goX)) { // auto-flight: glide to the target, stop on arrival
            // Moves 18% of the remaining distance per frame (100 blocks left becomes 82), zooms in
            // by 1.5% per frame down to a quarter of MIN_BPP, and stops once the summed axis
            // distance is under 0.3.
            cx += (goX - cx) * 0.18; cz += (goZ - cz) * 0.18;
            bpp = bppTarget = Math.max(MIN_BPP / 4, bpp * 0.985);
            if (Math.abs(goX - cx) + Math.abs(goZ - cz) < 0.3) { goX = Double.NaN; goZ = Double.NaN; }
        }
        if (view3d) { // 3D frame from Map3D, blitted fullscreen
            // Runs even when Map3D supplies the image, because panning and drag code use the
            // rX/rZ/fX/fZ vectors it sets.
            setupCam();
            R3.tx = cx; R3.tz = cz; R3.ty = groundAt(cx, cz, field_22787.field_1724.method_23318() - 1) + 1;
            // The orbit distance is 55% of width times bpp, with a minimum of 6 blocks.
            R3.yaw = yaw3d; R3.pitch = pitch3d; R3.dist = Math.max(6, field_22789 * bpp * 0.55);
            R3.setFly(fly3d); R3.cave = caveView && MapStore.caveActive();
            // In cave view the orbit target height follows the y of field_1724 instead of the
            // ground.
            if (R3.cave) R3.ty = field_22787.field_1724.method_23318();
            R3.poll(field_22789, field_22790);
            // A new frame is copied pixel by pixel into the texture. When take() returns null, the
            // previously shown frame stays.
            Map3D.Frame nf = R3.take();
            if (nf != null) {
                class_1011 img = tex.begin(nf.w, nf.h);
                for (int y = 0; y < nf.h; y++) for (int x = 0; x < nf.w; x++) MapTexture.set(img, x, y, nf.px[y * nf.w + x]);
                tex.upload();
            }
            f3 = R3.shown();
            // No frame has been produced yet, so a flat fill stands in.
            if (f3 == null) ctx.method_25294(0, 0, field_22789, field_22790, 0xFF8FA3C2);
        }
        // Any difference from the last painted snapshot counts as a change.
        boolean changed = cx != paintedX || cz != paintedZ || bpp != paintedBpp || (caveView && MapStore.caveActive()) != paintedCave
                || view3d != painted3d || (view3d && (yaw3d != paintedYaw || pitch3d != paintedPitch));
        // 2D repaints happen when the texture is not ready, on a view change at most every 30 ms,
        // and on new map data at most every 500 ms.
        if (!view3d && (!tex.ready() || (changed && now - lastPaint > 30) || (MapStore.version() != lastVersion && now - lastPaint > 500))) {
            paint(); paintedX = cx; paintedZ = cz; paintedBpp = bpp; paintedCave = caveView && MapStore.caveActive(); painted3d = view3d; paintedYaw = yaw3d; paintedPitch = pitch3d;
            lastVersion = MapStore.version(); lastPaint = now;
        }
        if (view3d) { if (f3 != null) tex.draw(ctx, 0, 0, field_22789, field_22790); }
        else { int res = bpp < 4 ? 2 : 1; tex.draw(ctx, 0, 0, field_22789 / res * res, field_22790 / res * res); }

        String here = Waypoints.dim(field_22787);
        String hover = null;
        if (view3d) { draw3DMarkers(ctx, here); }
        else {
            // The 2D overlays are drawn in order: waypoints, players, the target path and the self
            // arrow last.
            hover = drawWaypoints(ctx, here, mouseX, mouseY);
            drawPlayers(ctx);
            drawTarget(ctx, here);
            drawSelf(ctx);
        }

        drawTopBar(ctx, here, mouseX, mouseY);

        if (listOpen) drawList(ctx, here, mouseX, mouseY);

        // bottom help / hover strip
        String help = hover != null ? hover + "  ·  Rechtsklick = bearbeiten"
                : view3d && fly3d ? "Flug: WASD · Leertaste/Strg hoch/runter · Shift schnell · Ziehen = umsehen · Mausrad = vor/zurück · B = kreisen · V = 2D"
                : view3d ? "3D: Ziehen/WASD = verschieben  ·  Rechts ziehen / Q E = drehen  ·  Bild↑↓ = neigen  ·  Mausrad = Zoom  ·  B = fliegen  ·  V = 2D"
                : "Ziehen/WASD = verschieben  ·  Mausrad/+- = Zoom  ·  Rechtsklick = Wegpunkt/Ziel  ·  N = neu  ·  F = folgen  ·  C = Höhle  ·  V = 3D";
        // The help strip is capped so that it leaves 190 pixels for the cursor info box, plus the
        // list width.
        int hw = Math.min(field_22789 - listW() - 190, VexoUI.tw(field_22793, help) + 16);
        VexoUI.rrect(ctx, 8, field_22790 - 22, hw, 16, 8, 0xD0141320);
        VexoUI.t(ctx, field_22793, VexoUI.fit(field_22793, help, hw - 14), 15, field_22790 - 18, hover != null ? 0xFFFFD25A : 0xFFA9A7BC);

        // chunk outline under the cursor at useful zoom
        if (bpp <= 2 && !menu && !view3d) {
            int hbx = (int) Math.floor(cx + (mouseX - field_22789 / 2.0) * bpp);
            int hbz = (int) Math.floor(cz + (mouseY - field_22790 / 2.0) * bpp);
            // floorDiv keeps negative coordinates correct: block -5 lies in chunk -1, outlined
            // from x -16 to 0.
            int x0 = sx(Math.floorDiv(hbx, 16) * 16.0), z0 = sy(Math.floorDiv(hbz, 16) * 16.0);
            int x1 = sx(Math.floorDiv(hbx, 16) * 16.0 + 16), z1 = sy(Math.floorDiv(hbz, 16) * 16.0 + 16);
            ctx.method_25294(x0, z0, x1, z0 + 1, 0x90FFFFFF); ctx.method_25294(x0, z1 - 1, x1, z1, 0x90FFFFFF);
            ctx.method_25294(x0, z0, x0 + 1, z1, 0x90FFFFFF); ctx.method_25294(x1 - 1, z0, x1, z1, 0x90FFFFFF);
        }

        drawCursorInfo(ctx, mouseX, mouseY);
        drawScale(ctx);

        if (menu) drawMenu(ctx, mouseX, mouseY);

        // Toasts stay visible for 3 seconds after note().
        if (!note.isEmpty() && now < noteUntil) {
            int tw = VexoUI.tw(field_22793, note) + 20;
            VexoUI.shadow(ctx, field_22789 / 2 - tw / 2, 34, tw, 18, 6, 140);
            VexoUI.rrect(ctx, field_22789 / 2 - tw / 2, 34, tw, 18, 9, 0xF0141320);
            VexoUI.tc(ctx, field_22793, note, field_22789 / 2, 39, 0xFF3DDC84);
        }
    }

    // ---- input ----

    private void keyPan(double dt) {
        long win = field_22787.method_22683().method_4490();
        int dx = 0, dz = 0;
        // Each axis gets -1, 0 or +1 from two alternative key codes; opposite keys held together
        // cancel.
        if (Setting.Key.isDown(win, 87) || Setting.Key.isDown(win, 265)) dz--;
        if (Setting.Key.isDown(win, 83) || Setting.Key.isDown(win, 264)) dz++;
        if (Setting.Key.isDown(win, 65) || Setting.Key.isDown(win, 263)) dx--;
        if (Setting.Key.isDown(win, 68) || Setting.Key.isDown(win, 262)) dx++;
        if (view3d) { // 3D camera: Q/E spin, PgUp/PgDn tilt
            // Yaw turns at 90 degrees per second. Adding 360 before the modulo keeps the result
            // non-negative.
            if (Setting.Key.isDown(win, 81)) yaw3d = ((yaw3d - 90 * dt) + 360) % 360;
            if (Setting.Key.isDown(win, 69)) yaw3d = (yaw3d + 90 * dt) % 360;
            // Pitch changes at 40 degrees per second, within 4..89 while orbiting and -85..85
            // while flying.
            if (Setting.Key.isDown(win, 266)) pitch3d = Math.max(fly3d ? -85 : 4, pitch3d - 40 * dt);
            if (Setting.Key.isDown(win, 267)) pitch3d = Math.min(fly3d ? 85 : 89, pitch3d + 40 * dt);
            if (fly3d) {
                // Fly speed is 28 blocks per second, four times that with the modifier key. The
                // early return keeps the map center from panning too.
                double sp = 28 * (Setting.Key.isDown(win, 340) ? 4 : 1) * dt;
                double up = (Setting.Key.isDown(win, 32) ? 1 : 0) - (Setting.Key.isDown(win, 341) ? 1 : 0);
                R3.yaw = yaw3d; R3.move(dx * sp, -dz * sp, up * sp);
                menu = false; return;
            }
        }
        if (dx == 0 && dz == 0) return;
        // A constant 420 screen pixels per second, converted to blocks through bpp. Example: bpp 2
        // and dt 0.016 give about 13.4 blocks per frame, or three times that with the modifier.
        double speed = 420 * bpp * (Setting.Key.isDown(win, 340) ? 3 : 1) * dt; // screen px per second, scaled to blocks
        if (view3d) { // pan along the current forward/right vectors
            // In 3D the pan follows the camera axes: dz = -1 moves along the forward vector and dx
            // along the right vector.
            cx += (dx * rX - dz * fX) * speed; cz += (dx * rZ - dz * fZ) * speed;
            follow = false; menu = false; return;
        }
        cx += dx * speed; cz += dz * speed;
        menu = false;
    }

    @Override
    public boolean method_25404(class_11908 input) {
        // Handled keys return true; anything else goes to the superclass.
        int keyCode = input.comp_4795();
        switch (keyCode) {
            case 86 -> toggle3d(); // V
            case 76 -> listOpen = !listOpen; // L
            case 78 -> openNew((int) Math.floor(cx), (int) Math.floor(cz)); // N = new waypoint at the center
            case 70 -> follow = !follow; // F
            case 71 -> { gridOn = !gridOn; paintedBpp = -1; } // G
            case 67 -> { caveView = !caveView; paintedBpp = -1; note(caveView ? "Höhlen-Ansicht: deine Ebene" : "Oberfläche"); } // C
            // Fly mode can only be toggled in 3D. Leaving it lifts pitch back to at least 4, the
            // orbit minimum.
            case 66 -> { if (view3d) { fly3d = !fly3d; if (!fly3d) pitch3d = Math.max(4, pitch3d); note(fly3d ? "Flugmodus · WASD, Leertaste/Strg, Maus ziehen = umsehen" : "Kreisen um die Kartenmitte"); } } // B
            case 32 -> { cx = field_22787.field_1724.method_23317(); cz = field_22787.field_1724.method_23321(); } // space = back to me
            case 61, 334 -> zoomCenter(0.8); // + and numpad +
            case 45, 333 -> zoomCenter(1.25); // - and numpad -
            default -> { return super.method_25404(input); }
        }
        return true;
    }

    private void toggle3d() {
        view3d = !view3d; menu = false;
        if (!view3d && fly3d) { fly3d = false; R3.setFly(false); cx = R3.tx; cz = R3.tz; } // leaving 3D brings the walked map back
        // Entering 3D forces pitch into the orbit range, because it may hold a fly-mode angle.
        if (view3d) pitch3d = Math.max(4, Math.min(89, pitch3d));
        paintedBpp = -1; note(view3d ? "3D-Ansicht · Rechts ziehen zum Drehen" : "2D-Ansicht");
    }

    private void openNew(int bx, int bz) {
        int y = surfaceY(bx, bz);
        // Opens the editor with this screen as its parent and the y from surfaceY.
        field_22787.method_1507(new WaypointEditScreen(this, bx, y, bz, Waypoints.dim(field_22787)));
    }

    private int surfaceY(int bx, int bz) {
        // Queries field_1687 with the field_13202 heightmap type; a result at or below
        // method_31607 falls back to the floored y of field_1724.
        int y = field_22787.field_1687.method_8624(class_2902.class_2903.field_13202, bx, bz);
        if (y <= field_22787.field_1687.method_31607()) y = (int) Math.floor(field_22787.field_1724.method_23318());
        return y;
    }

    private Waypoints.Wp markerAt(int mx, int my) {
        String here = Waypoints.dim(field_22787);
        // Scans backwards, so the waypoint drawn last, and therefore on top, wins when markers
        // overlap. The hit box is 8 pixels around the marker center.
        for (int i = Waypoints.LIST.size() - 1; i >= 0; i--) {
            Waypoints.Wp wp = Waypoints.LIST.get(i);
            if (!wp.visible || !wp.dim.equals(here)) continue;
            if (Math.abs(mx - sx(wp.x + 0.5)) < 8 && Math.abs(my - sy(wp.z + 0.5)) < 8) return wp;
        }
        return null;
    }

    private void handleMouse(int mouseX, int mouseY) {
        long win = field_22787.method_22683().method_4490();
        boolean left = Setting.Key.isDown(win, 1000), right = Setting.Key.isDown(win, 1001);
        // UI areas are the top bar (y below 30), the bottom strip left of the list, and the list
        // panel itself.
        boolean onUi = mouseY < 30 || (mouseY > field_22790 - 26 && mouseX < field_22789 - listW()) || (listOpen && mouseX >= field_22789 - listW());

        // Press edge: records the anchor points even when the press lands on UI.
        if (left && !wasLeft) { dragX = mouseX; dragY = mouseY; startX = mouseX; startY = mouseY; dragged = false; }
        else if (left && !onUi && !menu) {
            // Moving more than 3 pixels (summed x and y) from the press point turns follow mode
            // off.
            if (Math.abs(mouseX - startX) + Math.abs(mouseY - startY) > 3) follow = false;
            if (view3d && fly3d) { // drag = free look
                // Free look turns 0.4 degrees of yaw and 0.3 degrees of pitch per dragged pixel.
                yaw3d = ((yaw3d + (mouseX - dragX) * 0.4) % 360 + 360) % 360;
                pitch3d = Math.max(-85, Math.min(85, pitch3d + (mouseY - dragY) * 0.3));
            }
            else if (view3d) { double s = bpp * 1.4; cx += (-(mouseX - dragX) * rX + (mouseY - dragY) * fX) * s; cz += (-(mouseX - dragX) * rZ + (mouseY - dragY) * fZ) * s; }
            else { cx -= (mouseX - dragX) * bpp; cz -= (mouseY - dragY) * bpp; }
            // A jitter of 3 pixels or less still counts as a click on release.
            if (Math.abs(mouseX - startX) + Math.abs(mouseY - startY) > 3) dragged = true;
            dragX = mouseX; dragY = mouseY;
        } else if (wasLeft && !left && !dragged) { // double-click in 3D = fly there
            long nowClick = System.currentTimeMillis();
            // Two releases within 320 ms and 8 pixels form a double-click. lastClickAt is reset to
            // 0 so that a third click cannot chain another.
            if (view3d && !onUi && nowClick - lastClickAt < 320 && Math.abs(mouseX - lastClickX) + Math.abs(mouseY - lastClickY) < 8) {
                int[] b = blockAt(mouseX, mouseY);
                if (b != null) { goX = b[0] + 0.5; goZ = b[1] + 0.5; follow = false; fly3d = false; R3.setFly(false); }
                lastClickAt = 0;
            } else { lastClickAt = nowClick; lastClickX = mouseX; lastClickY = mouseY; }
            // Runs on every non-drag release, including both halves of a double-click and releases
            // on UI.
            click(mouseX, mouseY);
        }

        // Right-button press edge in 3D; moving more than 3 pixels marks the gesture as a camera
        // turn.
        if (view3d && right && !wasRight) { rStartX = rLastX = mouseX; rStartY = rLastY = mouseY; wasRightDrag = false; }
        else if (view3d && right) { // right-drag orbits like a 3D editor
            if (Math.abs(mouseX - rStartX) + Math.abs(mouseY - rStartY) > 3) wasRightDrag = true;
            yaw3d = ((yaw3d + (mouseX - rLastX) * 0.5) % 360 + 360) % 360;
            // Turns 0.5 degrees of yaw and 0.35 degrees of pitch per pixel, within the same bounds
            // keyPan uses.
            pitch3d = Math.max(fly3d ? -85 : 4, Math.min(fly3d ? 85 : 89, pitch3d + (mouseY - rLastY) * 0.35));
            rLastX = mouseX; rLastY = mouseY;
        }
        if (view3d && !right && wasRight && wasRightDrag) { wasRightDrag = false; } // just a camera turn, not a click
        else if (view3d && !right && wasRight && !onUi) {
            int[] b = blockAt(mouseX, mouseY);
            // The menu position is clamped so the 140-pixel menu stays left of the list and at
            // least 100 pixels above the bottom.
            if (b != null) { menu = true; menuX = Math.min(mouseX, field_22789 - listW() - 142); menuY = Math.min(mouseY, field_22790 - 100); menuBx = b[0]; menuBz = b[1]; }
        } else if (!view3d) {
            // On a 2D right release, a marker under the cursor opens its editor; otherwise the
            // context menu opens for the block under the cursor.
            if (!right && wasRight && !onUi && markerAt(mouseX, mouseY) != null) {
                field_22787.method_1507(new WaypointEditScreen(this, markerAt(mouseX, mouseY)));
            } else if (!right && wasRight && !onUi) { // release - so dragging doesn't spawn the menu
                menu = true;
                menuX = Math.min(mouseX, field_22789 - listW() - 142);
                menuY = Math.min(mouseY, field_22790 - 100);
                menuBx = (int) Math.floor(cx + (mouseX - field_22789 / 2.0) * bpp);
                menuBz = (int) Math.floor(cz + (mouseY - field_22790 / 2.0) * bpp);
            }
        }
        // Stored for the edge detection in the next frame.
        wasLeft = left; wasRight = right;
    }

    /**
     * The index order must match the cases in menuAction and the icon array in drawMenu.
     */
    private static final String[] MENU = {"Wegpunkt hier …", "Schnell-Wegpunkt hier", "Als Ziel setzen", "Hierher teleportieren", "Koordinaten in den Chat"};

    private void click(int mx, int my) {
        // Rows are 18 pixels apart starting 18 below the menu top, the same layout drawMenu uses.
        if (menu) { // a click runs the entry under it; any click closes the menu
            for (int i = 0; i < MENU.length; i++)
                if (VexoUI.inside(mx, my, menuX + 4, menuY + 18 + i * 18, 132, 16)) menuAction(i);
            menu = false; return;
        }
        // Pill offsets must match the x positions in drawTopBar. The 3D pill moves further left
        // when the cave pill is shown.
        int bx = field_22789 - listW() - 8;
        // top pills (left -> right): 3D [Höhle] Folgen Zu mir | - + Gitter | Liste
        if (VexoUI.inside(mx, my, bx - 22, 6, 22, 18)) { listOpen = !listOpen; return; }
        if (VexoUI.inside(mx, my, bx - 48, 6, 22, 18)) { gridOn = !gridOn; paintedBpp = -1; return; }
        if (VexoUI.inside(mx, my, bx - 74, 6, 22, 18)) { zoomCenter(0.8); return; }
        if (VexoUI.inside(mx, my, bx - 100, 6, 22, 18)) { zoomCenter(1.25); return; }
        if (VexoUI.inside(mx, my, bx - (MapStore.caveActive() ? 348 : 280), 6, 40, 18)) { toggle3d(); return; }
        if (MapStore.caveActive() && VexoUI.inside(mx, my, bx - 304, 6, 64, 18)) { caveView = !caveView; paintedBpp = -1; note(caveView ? "Höhlen-Ansicht: deine Ebene" : "Oberfläche"); return; }
        if (VexoUI.inside(mx, my, bx - 236, 6, 64, 18)) { follow = !follow; note(follow ? "Karte folgt dir" : "Mitfolgen aus"); return; }
        if (VexoUI.inside(mx, my, bx - 168, 6, 64, 18)) { cx = field_22787.field_1724.method_23317(); cz = field_22787.field_1724.method_23321(); return; }
        if (listOpen && mx >= field_22789 - listW()) {
            List<Waypoints.Wp> list = visibleList(Waypoints.dim(field_22787));
            int lx = field_22789 - listW();
            List<String> fl = folders(Waypoints.dim(field_22787));
            // The folder selector cycles through the folders and then back to "" (all). Example:
            // with folders [a, b], "" gives indexOf -1, so "a" is next; "b" gives 1 + 1 = 2, which
            // is not below 2, so "" is next.
            if (!fl.isEmpty() || !folderFilter.isEmpty()) {
                if (my >= 23 && my <= 35 && mx >= lx + listW() / 2) { // folder selector
                    int idx = fl.indexOf(folderFilter);
                    folderFilter = idx + 1 < fl.size() ? fl.get(idx + 1) : "";
                    listScroll = 0; note(folderFilter.isEmpty() ? "Alle Wegpunkte" : "Ordner: " + folderFilter); return;
                }
            }
            if (VexoUI.inside(mx, my, lx + listW() - 52, 9, 44, 16)) { field_22787.method_1507(WaypointEditScreen.here(this)); return; }
            // The row hit tests follow drawList: rows are 22 pixels apart from y 40 and stop 30
            // pixels above the bottom. The eye toggle saves immediately; the target, edit and
            // row-body areas handle the rest.
            for (int i = listScroll; i < list.size(); i++) {
                int ry = 40 + (i - listScroll) * 22;
                if (ry > field_22790 - 30) break;
                Waypoints.Wp wp = list.get(i);
                if (VexoUI.inside(mx, my, lx + listW() - 26, ry, 20, 20)) { wp.visible = !wp.visible; Waypoints.save(); }
                else if (VexoUI.inside(mx, my, lx + listW() - 62, ry, 18, 20)) { Waypoints.setTarget(Waypoints.target == wp ? null : wp); note(Waypoints.target == wp ? "Ziel: " + wp.name : "Ziel entfernt"); return; }
                else if (VexoUI.inside(mx, my, lx + listW() - 44, ry, 18, 20)) { field_22787.method_1507(new WaypointEditScreen(this, wp)); return; }
                else if (VexoUI.inside(mx, my, lx + 6, ry, listW() - 12, 20)) { cx = wp.x + 0.5; cz = wp.z + 0.5; } // click = pan to it
            }
            // A click inside the panel never reaches the map.
            return;
        }
    }

    /**
     * Zooms around the current center; a factor below 1 zooms in.
     */
    private void zoomCenter(double f) { bppTarget = Math.max(MIN_BPP, Math.min(MAX_BPP, bppTarget * f)); bpp = bppTarget; }

    private void menuAction(int i) {
        // The surface height is looked up once for every action. Case 3 sends a tp text with y + 1
        // and case 4 sends the coordinates text, both through method_1562.
        int y = surfaceY(menuBx, menuBz);
        switch (i) {
            case 0 -> openNew(menuBx, menuBz);
            case 1 -> { Waypoints.Wp w = Waypoints.addAt(field_22787, menuBx, y, menuBz); if (w != null) note("Wegpunkt „" + w.name + "“ gesetzt (" + menuBx + " " + y + " " + menuBz + ")"); }
            case 2 -> { Waypoints.setTarget(field_22787, menuBx, y, menuBz); note("Ziel gesetzt - die Minimap zeigt den Weg"); }
            case 3 -> { field_22787.method_1562().method_45730("tp @s " + menuBx + " " + (y + 1) + " " + menuBz); note("Teleport angefragt (klappt nur mit Rechten auf dem Server)"); }
            case 4 -> { field_22787.method_1562().method_45729("X " + menuBx + " Y " + y + " Z " + menuBz); note("Koordinaten gesendet"); }
        }
    }

    private void note(String text) { note = text; noteUntil = System.currentTimeMillis() + 3000; }

    // ---- panels ----

    private static String folderFilter = "";

    /**
     * The folder is the trimmed text before the first slash: "Home/Bed" gives folder "Home" and
     * short name "Bed". A leading slash counts as no folder, so "/x" keeps the full name.
     */
    static String folder(Waypoints.Wp wp) { int i = wp.name.indexOf('/'); return i > 0 ? wp.name.substring(0, i).trim() : ""; }
    static String shortName(Waypoints.Wp wp) { int i = wp.name.indexOf('/'); return i > 0 ? wp.name.substring(i + 1).trim() : wp.name; }

    /**
     * Collects unique folder names in the current dimension, hidden waypoints included, sorted
     * case-insensitively.
     */
    private List<String> folders(String here) {
        List<String> out = new ArrayList<>();
        for (Waypoints.Wp wp : Waypoints.LIST) { String f = folder(wp); if (wp.dim.equals(here) && !f.isEmpty() && !out.contains(f)) out.add(f); }
        out.sort(String.CASE_INSENSITIVE_ORDER);
        return out;
    }

    /**
     * Includes waypoints whose visible flag is off; the list shows them dimmed with an eye toggle.
     */
    private List<Waypoints.Wp> visibleList(String here) {
        List<Waypoints.Wp> out = new ArrayList<>();
        for (Waypoints.Wp wp : Waypoints.LIST)
            if (wp.dim.equals(here) && (folderFilter.isEmpty() || folderFilter.equals(folder(wp)))) out.add(wp);
        out.sort((a, b) -> folder(a).compareToIgnoreCase(folder(b))); // group by folder, stable within
        return out;
    }

    /**
     * Skips markers more than 20 pixels off screen. It returns the hover text of the last hovered
     * marker in list order, which feeds the help strip.
     */
    private String drawWaypoints(class_332 ctx, String here, int mouseX, int mouseY) {
        String hover = null;
        for (Waypoints.Wp wp : Waypoints.LIST) {
            if (!wp.visible || !wp.dim.equals(here)) continue;
            int x = sx(wp.x + 0.5), y = sy(wp.z + 0.5);
            if (x < -20 || y < -20 || x > field_22789 + 20 || y > field_22790 + 20) continue;
            int c = 0xFF000000 | (wp.color & 0xFFFFFF);
            boolean hov = Math.abs(mouseX - x) < 7 && Math.abs(mouseY - y) < 7;
            VexoUI.shadow(ctx, x - 6, y - 6, 13, 13, 3, 120);
            // Four rows shrinking by one pixel on each side form a downward triangle under the
            // marker.
            for (int k = 0; k < 4; k++) { // pin drop: dark outline + colored triangle
                ctx.method_25294(x - 3 + k, y + 7 + k, x + 4 - k, y + 8 + k, 0xF0000000);
                ctx.method_25294(x - 2 + k, y + 6 + k, x + 3 - k, y + 7 + k, c);
            }
            VexoUI.rrect(ctx, x - 7, y - 7, 15, 15, 5, hov ? 0xFFFFFFFF : 0xF0000000);
            VexoUI.rrect(ctx, x - 6, y - 6, 13, 13, 4, c);
            String letter = wp.name.isEmpty() ? "?" : wp.name.substring(0, 1).toUpperCase(Locale.ROOT);
            // A letter on a light marker (weighted brightness above 150) is black, otherwise
            // white.
            VexoUI.tbc(ctx, field_22793, letter, x + 1, y - 3, brightness(c) > 150 ? 0xFF000000 : 0xFFFFFFFF);
            // The name and distance label shows when zoomed in to bpp 4 or less, or while the
            // marker is hovered.
            if (bpp <= 4 || hov) {
                String dist = Waypoints.distText(Waypoints.distance(field_22787, wp));
                int tw = Math.max(VexoUI.tw(field_22793, wp.name), Math.round(VexoUI.tw(field_22793, dist) * 0.75f)) + 10;
                VexoUI.rrect(ctx, x - tw / 2, y - 30, tw, 21, 6, 0xD8141320);
                VexoUI.tc(ctx, field_22793, wp.name, x, y - 28, 0xFFFFFFFF);
                VexoUI.ts(ctx, field_22793, dist, x - VexoUI.tw(field_22793, dist) * 0.375f, y - 18, 0.75f, 0xFFB9A8FF, false);
            }
            if (hov) hover = wp.name + "  ·  " + wp.x + " " + wp.y + " " + wp.z + "  ·  " + Waypoints.distText(Waypoints.distance(field_22787, wp));
        }
        return hover;
    }

    private void drawTarget(class_332 ctx, String here) {
        Waypoints.Wp t = Waypoints.target;
        if (t == null || !t.dim.equals(here)) return;
        // The line starts at the unrounded screen position of field_1724.
        float x0 = (float) (field_22789 / 2.0 + (field_22787.field_1724.method_23317() - cx) / bpp);
        float y0 = (float) (field_22790 / 2.0 + (field_22787.field_1724.method_23321() - cz) / bpp);
        float x1 = sx(t.x + .5), y1 = sy(t.z + .5);
        float len = Math.max(1, (float) Math.hypot(x1 - x0, y1 - y0));
        // The dot phase advances one pixel every 40 ms and wraps every 8 pixels, matching the dot
        // spacing, so the dots appear to march.
        float off = System.currentTimeMillis() / 40f % 8f;
        for (float d = off; d < len; d += 8) { // marching ants toward the target
            int px = Math.round(x0 + (x1 - x0) / len * d), py = Math.round(y0 + (y1 - y0) / len * d);
            ctx.method_25294(px - 1, py - 1, px + 2, py + 2, 0xE0FFD25A);
        }
        // The ring radius pulses between 8 and 11 pixels.
        float pulse = (float) (0.5 + 0.5 * Math.sin(System.currentTimeMillis() / 200.0));
        int rr = 8 + Math.round(3 * pulse);
        VexoUI.rline(ctx, Math.round(x1) - rr, Math.round(y1) - rr, rr * 2 + 1, rr * 2 + 1, rr, 0xFFFFD25A);
        String lbl = t.name + "  " + Waypoints.distText(Waypoints.distance(field_22787, t));
        int tw = VexoUI.tw(field_22793, lbl) + 10;
        VexoUI.rrect(ctx, Math.round(x1) - tw / 2, Math.round(y1) + rr + 3, tw, 12, 6, 0xD8141320);
        VexoUI.tc(ctx, field_22793, lbl, Math.round(x1), Math.round(y1) + rr + 5, 0xFFFFD25A);
    }

    private void drawPlayers(class_332 ctx) {
        // shared friend positions
        if (FriendPos.show) {
            Set<String> near = new HashSet<>();
            // Players present in the list of field_1687, keyed by their UUID string.
            for (class_742 pl : field_22787.field_1687.method_18456()) near.add(pl.method_5667().toString());
            for (FriendPos.Pos f : FriendPos.here(field_22787)) {
                int c = f.party() ? 0xFF55AAFF : 0xFF3DDC84;
                int x = sx(f.x()), y = sy(f.z());
                // A friend who is also in that list gets a white dot from the loop below instead;
                // the label is drawn either way.
                if (!near.contains(f.uuid())) { // only draw the stored dot when they're NOT actually here
                    VexoUI.rrect(ctx, x - 5, y - 5, 10, 10, 5, 0xF0000000);
                    VexoUI.rrect(ctx, x - 4, y - 4, 8, 8, 4, c);
                }
                String n = f.name() + "  " + Waypoints.distText(Math.hypot(f.x() - field_22787.field_1724.method_23317(), f.z() - field_22787.field_1724.method_23321()));
                int tw = VexoUI.tw(field_22793, n) + 8;
                VexoUI.rrect(ctx, x - tw / 2, y - 18, tw, 11, 5, 0xC0141320);
                VexoUI.ts(ctx, field_22793, n, x - VexoUI.tw(field_22793, n) * 0.45f, y - 16, 0.9f, c, false);
            }
        }
        for (class_742 pl : field_22787.field_1687.method_18456()) {
            if (pl == field_22787.field_1724) continue;
            int x = sx(pl.method_23317()), y = sy(pl.method_23321());
            VexoUI.rrect(ctx, x - 4, y - 4, 8, 8, 4, 0xF0000000);
            VexoUI.rrect(ctx, x - 3, y - 3, 6, 6, 3, 0xFFFFFFFF);
            String n = pl.method_5477().getString();
            int tw = VexoUI.tw(field_22793, n) + 8;
            VexoUI.rrect(ctx, x - tw / 2, y + 6, tw, 11, 5, 0xC0141320);
            VexoUI.ts(ctx, field_22793, n, x - VexoUI.tw(field_22793, n) * 0.45f, y + 8, 0.9f, 0xFFFFFFFF, false);
        }
    }

    private void drawCursorInfo(class_332 ctx, int mouseX, int mouseY) {
        int[] b = blockAt(mouseX, mouseY);
        if (b == null) return;
        int bx = b[0], bz = b[1];
        double dx = bx + 0.5 - field_22787.field_1724.method_23317(), dz = bz + 0.5 - field_22787.field_1724.method_23321();
        // floorDiv gives correct chunk numbers for negative blocks.
        String t = "X " + bx + "   Z " + bz + "   ·   Chunk " + Math.floorDiv(bx, 16) + ", " + Math.floorDiv(bz, 16);
        String d = "" + Waypoints.distText(Math.sqrt(dx * dx + dz * dz));
        // nether <-> overworld conversion under the cursor (1:8)
        String dimNow = Waypoints.dim(field_22787);
        // Nether coordinates multiply by 8 for the overworld. Overworld coordinates floor-divide
        // by 8 for the nether, so -9 gives -2.
        if (dimNow.endsWith("the_nether")) d += "  ·  Oberwelt " + bx * 8 + " " + bz * 8;
        else if (dimNow.endsWith("overworld")) d += "  ·  Nether " + Math.floorDiv(bx, 8) + " " + Math.floorDiv(bz, 8);
        int w = Math.max(VexoUI.twb(field_22793, t), VexoUI.tw(field_22793, d + " entfernt")) + 18;
        int x = field_22789 - listW() - 8 - w - (listOpen ? 4 : 0), y = field_22790 - 34;
        VexoUI.shadow(ctx, x, y, w, 28, 5, 110);
        VexoUI.rrect(ctx, x, y, w, 28, 9, 0xE0141320);
        VexoUI.tb(ctx, field_22793, t, x + 9, y + 5, 0xFFFFFFFF);
        VexoUI.ts(ctx, field_22793, d + " entfernt", x + 9, y + 17, 0.75f, 0xFFA9A7BC, false);
    }

    private void drawScale(class_332 ctx) { // bottom-left scale bar, blocks per step adapt to zoom
        double target = 50;
        double[] steps = {1, 2, 5, 10, 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000};
        double blocks = steps[steps.length - 1];
        // Picks the smallest step that spans at least 50 pixels. Example: bpp 3 rejects 100 blocks
        // (33 pixels) and picks 200 (67 pixels). If no step qualifies, the largest one is used.
        for (double st : steps) if (st / bpp >= target) { blocks = st; break; }
        int len = (int) Math.round(blocks / bpp);
        int x = 12, y = field_22790 - 34;
        VexoUI.rrect(ctx, x - 4, y - 4, len + 8, 16, 6, 0xC0141320);
        ctx.method_25294(x, y + 6, x + len, y + 8, 0xFFFFFFFF);
        ctx.method_25294(x, y + 2, x + 1, y + 8, 0xFFFFFFFF);
        ctx.method_25294(x + len - 1, y + 2, x + len, y + 8, 0xFFFFFFFF);
        // blocks / 1000 is a double, so 2000 shows as "2.0 km".
        String lbl = blocks >= 1000 ? (blocks / 1000) + " km" : ((int) blocks) + " Blöcke";
        VexoUI.ts(ctx, field_22793, lbl, x + 3, y - 2, 0.7f, 0xFFE6E4F0, false);
    }

    private void drawSelf(class_332 ctx) {
        float px = (float) (field_22789 / 2.0 + (field_22787.field_1724.method_23317() - cx) / bpp);
        float pz = (float) (field_22790 / 2.0 + (field_22787.field_1724.method_23321() - cz) / bpp);
        Matrix3x2fStack m = ctx.method_51448();
        // The push/pop pair keeps the translation and rotation local to the arrow.
        m.pushMatrix();
        m.translate(px, pz);
        // Rotates by the method_36454 value plus 135 degrees around the arrow's screen position.
        m.rotate((float) Math.toRadians(field_22787.field_1724.method_36454() + 180.0 - 45.0));
        // The same glyph is drawn twice, a larger dark one offset half a pixel and then the
        // colored one, giving a shadow.
        VexoUI.icon(ctx, field_22793, "\uf124", 0.5f, 0.5f, 1.9f, 0xE0000000);
        VexoUI.icon(ctx, field_22793, "\uf124", 0, 0, 1.5f, 0xFFFF5A6E);
        m.popMatrix();
    }

    private void drawTopBar(class_332 ctx, String here, int mouseX, int mouseY) {
        int right = field_22789 - listW() - 8;
        VexoUI.shadow(ctx, 8, 6, right - 8, 22, 6, 120);
        VexoUI.rrect(ctx, 8, 6, right - 8, 22, 11, 0xE6141320);
        VexoUI.rline(ctx, 8, 6, right - 8, 22, 11, 0x1EFFFFFF);
        // left: icon + title + dimension chip
        VexoUI.icon(ctx, field_22793, "\uf279", 20, 17, 0.9f, 0xFFB9A8FF);
        VexoUI.tb(ctx, field_22793, "Weltkarte", 30, 13, 0xFFFFFFFF);
        int dx = 30 + VexoUI.twb(field_22793, "Weltkarte") + 8;
        VexoUI.chip(ctx, field_22793, dx, 11, Waypoints.dimName(here), 0x337C5CFF, 0xFFB9A8FF);
        // one centered status line: position + zoom + friend-map freshness
        int[] mb = blockAt(mouseX, mouseY);
        // Shows the block under the cursor, or a dash when blockAt finds none, followed by the
        // zoom label.
        String pos = (mb == null ? "–" : "X " + mb[0] + "   Z " + mb[1]) + "   ·   " + zoomLabel();
        if (MapShare.enabled && MapShare.friends() > 0)
            pos += "   ·   " + (MapShare.recentlyMerged() ? "Freunde-Karte aktualisiert" : "Freunde-Karte: " + MapShare.friends());
        boolean caveOk = MapStore.caveActive();
        // The status line is centered between the dimension chip and a point just left of the
        // first pill, which moves when the cave pill is present.
        int edge = (caveOk ? right - 306 : right - 238) - 44;
        VexoUI.tc(ctx, field_22793, pos, (dx + edge) / 2 + 30, 13, 0xFFC8C6D8);
        // right: pills
        pill(ctx, right - (caveOk ? 348 : 280), "3D", "\uf1b3", 40, mouseX, mouseY, view3d);
        if (caveOk) pill(ctx, right - 304, "Höhle", "\uf0ac", 64, mouseX, mouseY, caveView);
        pill(ctx, right - 236, "Folgen", "\uf124", 64, mouseX, mouseY, follow);
        pill(ctx, right - 168, "Zu mir", "\uf05b", 64, mouseX, mouseY, false);
        pill(ctx, right - 100, "", "\uf068", 22, mouseX, mouseY, false);
        pill(ctx, right - 74, "", "\uf067", 22, mouseX, mouseY, false);
        pill(ctx, right - 48, "", "\uf00a", 22, mouseX, mouseY, gridOn);
        pill(ctx, right - 22, "", "\uf03a", 22, mouseX, mouseY, listOpen);
    }

    private void pill(class_332 ctx, int x, String label, String glyph, int w, int mx, int my, boolean on) {
        // The hover box matches the click boxes in click(): y 8 is used here, while the click
        // boxes start at 6.
        boolean h = VexoUI.inside(mx, my, x, 8, w, 18);
        // The on state takes precedence over hover for the fill color.
        VexoUI.rrect(ctx, x, 8, w, 18, 9, on ? 0x557C5CFF : (h ? 0x30FFFFFF : 0x16FFFFFF));
        if (label.isEmpty()) VexoUI.icon(ctx, field_22793, glyph, x + w / 2f, 17, 0.8f, 0xFFFFFFFF);
        else {
            VexoUI.icon(ctx, field_22793, glyph, x + 10, 17, 0.75f, 0xFFB9A8FF);
            VexoUI.t(ctx, field_22793, label, x + 18, 13, 0xFFFFFFFF);
        }
    }

    /**
     * Index of the first row shown; clamped in drawList against the current list size.
     */
    private int listScroll;

    private void drawList(class_332 ctx, String here, int mouseX, int mouseY) {
        int lw = listW(), lx = field_22789 - lw;
        ctx.method_25294(lx, 0, field_22789, field_22790, 0xE60F0E15);
        ctx.method_25294(lx, 0, lx + 1, field_22790, 0x22FFFFFF);
        VexoUI.tb(ctx, field_22793, "Wegpunkte", lx + 10, 13, 0xFFFFFFFF);
        boolean hNew = VexoUI.inside(mouseX, mouseY, lx + lw - 52, 9, 44, 16);
        VexoUI.rrect(ctx, lx + lw - 52, 9, 44, 16, 8, hNew ? 0xFF8C70FF : 0xFF7C5CFF);
        VexoUI.tc(ctx, field_22793, "+ Neu", lx + lw - 30, 13, 0xFFFFFFFF);
        List<Waypoints.Wp> list = visibleList(here);
        VexoUI.small(ctx, field_22793, list.size() + (folderFilter.isEmpty() ? " in dieser Dimension" : " im Ordner"), lx + 10, 25, 0xFF8E8CA2);
        if (!folders(here).isEmpty() || !folderFilter.isEmpty()) {
            String fl = "▤ " + (folderFilter.isEmpty() ? "Alle" : folderFilter) + " ▸";
            int fw = Math.min(lw / 2, VexoUI.tw(field_22793, fl) + 10);
            boolean fh = VexoUI.inside(mouseX, mouseY, lx + lw - fw - 8, 23, fw, 12);
            VexoUI.rrect(ctx, lx + lw - fw - 8, 23, fw, 12, 6, fh ? 0x447C5CFF : 0x227C5CFF);
            VexoUI.small(ctx, field_22793, VexoUI.fit(field_22793, fl, fw - 6), lx + lw - fw - 4, 25, 0xFFE6E4F0);
        }
        // Clamps the scroll to the last index, so filtering to a shorter list cannot leave an
        // empty view.
        listScroll = Math.max(0, Math.min(listScroll, Math.max(0, list.size() - 1)));
        for (int i = listScroll; i < list.size(); i++) {
            int ry = 40 + (i - listScroll) * 22;
            if (ry > field_22790 - 30) break;
            Waypoints.Wp wp = list.get(i);
            boolean h = VexoUI.inside(mouseX, mouseY, lx + 6, ry, lw - 12, 20);
            VexoUI.rrect(ctx, lx + 6, ry, lw - 12, 20, 7, h ? 0x22FFFFFF : 0x0EFFFFFF);
            VexoUI.rrect(ctx, lx + 11, ry + 5, 10, 10, 4, 0xFF000000 | (wp.color & 0xFFFFFF)); // colored marker swatch
            VexoUI.t(ctx, field_22793, VexoUI.fit(field_22793, shortName(wp), lw - 94), lx + 26, ry + 3, wp.visible ? 0xFFFFFFFF : 0xFF6E6C80);
            boolean isTarget = Waypoints.target == wp;
            // The target icon appears on hovered rows and always on the current target's row.
            if (h || isTarget) VexoUI.icon(ctx, field_22793, "\uf05b", lx + lw - 53, ry + 10, 0.7f, isTarget ? 0xFFFFD25A : (VexoUI.inside(mouseX, mouseY, lx + lw - 62, ry, 18, 20) ? 0xFFFFFFFF : 0xFF8E8CA2));
            if (h) VexoUI.icon(ctx, field_22793, "\uf304", lx + lw - 35, ry + 10, 0.7f, VexoUI.inside(mouseX, mouseY, lx + lw - 44, ry, 18, 20) ? 0xFFFFFFFF : 0xFF8E8CA2);
            String fo = folder(wp);
            VexoUI.ts(ctx, field_22793, Waypoints.distText(Waypoints.distance(field_22787, wp)) + (fo.isEmpty() ? "" : "  ·  ▤ " + fo), lx + 26, ry + 12, 0.7f, 0xFF8E8CA2, false);
            VexoUI.icon(ctx, field_22793, wp.visible ? "\uf06e" : "\uf070", lx + lw - 16, ry + 10, 0.75f, wp.visible ? 0xFFB4B2C8 : 0xFF6E6C80);
        }
        if (list.isEmpty()) { VexoUI.t(ctx, field_22793, "„+ Neu“ oder Rechtsklick", lx + 10, 44, 0xFF8E8CA2); VexoUI.t(ctx, field_22793, "auf die Karte", lx + 10, 55, 0xFF8E8CA2); }
    }

    private void drawMenu(class_332 ctx, int mouseX, int mouseY) {
        // Height is an 18-pixel header, 18 pixels per row and 4 of padding: 112 for five entries.
        // The rows use the same x, y and width (w - 8 = 132) as the hit test in click().
        int w = 140, h = 18 + MENU.length * 18 + 4;
        VexoUI.shadow(ctx, menuX, menuY, w, h, 6, 150);
        VexoUI.rrect(ctx, menuX, menuY, w, h, 8, 0xF6181722);
        VexoUI.rline(ctx, menuX, menuY, w, h, 8, 0x26FFFFFF);
        VexoUI.small(ctx, field_22793, "X " + menuBx + "  Z " + menuBz, menuX + 8, menuY + 6, 0xFF8E8CA2);
        String[] icons = {"\uf304", "\uf3c5", "\uf05b", "\uf0e7", "\uf075"};
        for (int i = 0; i < MENU.length; i++) {
            int ry = menuY + 18 + i * 18;
            boolean rowHover = VexoUI.inside(mouseX, mouseY, menuX + 4, ry, w - 8, 16);
            if (rowHover) VexoUI.rrect(ctx, menuX + 4, ry, w - 8, 16, 6, 0x407C5CFF);
            VexoUI.icon(ctx, field_22793, icons[i], menuX + 13, ry + 8, 0.75f, 0xFFB9A8FF);
            VexoUI.t(ctx, field_22793, MENU[i], menuX + 22, ry + 4, 0xFFFFFFFF);
        }
    }

    private String zoomLabel() {
        // bpp 2 gives "1:2", bpp 1.5 gives "1:1.5" and bpp 0.25 gives "4:1"; a trailing ".0" is
        // removed.
        return bpp >= 1 ? String.format(Locale.ROOT, "1:%.1f", bpp).replace(".0", "") : String.format(Locale.ROOT, "%.1f:1", 1 / bpp).replace(".0", "");
    }

    private static int brightness(int c) {
        // Weighted brightness on a 0..255 scale using the 299/587/114 weights per thousand; white
        // gives 255.
        return (((c >> 16) & 255) * 299 + ((c >> 8) & 255) * 587 + (c & 255) * 114) / 1000;
    }

    @Override
    public void method_25432() { savedBpp = bppTarget; }
}
