package de.soltazo.vexoclient.map;

import de.soltazo.vexoclient.VexoClient;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Raytracer über das geladene Blockmodell der Karte. Pro Pixel ein Strahl
 * durch ein Raster von Blöcken — der erste Block, den der Strahl trifft, ist
 * das, was man sieht.
 *
 * Rendert in gestuften Bildern: grob, solange sich die Kamera bewegt, feiner,
 * sobald Ruhe einkehrt. Die höchste Oberseite je Chunk wird einmal je Bild
 * zwischengespeichert, damit der Strahl über niedrige Chunks hinwegspringen kann.
 */
public final class Map3D {

    /** Kamera. Genordet: yaw 0 = Blick nach Norden, Pitch 0 = waagrecht. */
    public double tx, ty = 64, tz, yaw = 0, pitch = 45, dist = 120;
    /** Freie Flugkamera statt Drehen um einen Punkt. Beim Umschalten bleibt
     *  das Bild gleich. */
    public boolean fly;
    /** Blickpunkt des Flugs. */
    public double ex, ey, ez;
    private static final double FOV = 70;
    /** Rendert das Höhlennetz statt der Oberfläche. */
    public boolean cave;

    /** Ein fertig gerendertes Bild: pro Pixel die Farbe. */
    public static final class Frame {
        public int[] px;
        public int w, h, res;
        /** Pro Pixel der getroffene Block (Gitterposition), für pick(). */
        int[] pickX, pickZ;
        // Kameradaten des Bildes, damit Projektion und Tracer dieselbe Sicht nutzen.
        double ox, oy, oz, fx, fy, fz, rx, ry, rz, ux, uy, uz, tanH, tanV;
        double far, groundY;
        boolean cave;
    }

    /**
     * One core less than available, clamped to 1..6 threads.
     */
    private static final int THREADS =
            Math.max(1, Math.min(6, Runtime.getRuntime().availableProcessors() - 1));
    /** Eigener Thread fürs Rendern, damit der Spiel-Thread nicht wartet. */
    private static final ExecutorService MAIN = Executors.newSingleThreadExecutor(
            r -> daemon(r, "VexoMap3D"));
    private static final ExecutorService WORK =
            Executors.newFixedThreadPool(THREADS, r -> daemon(r, "VexoMap3D-Rechner"));

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.setPriority(Thread.NORM_PRIORITY - 1);
        return t;
    }

    /** Das fertige, noch nicht abgeholte Bild. */
    private volatile Frame done;
    /** Das zuletzt abgeholte Bild, das gerade angezeigt wird. */
    private volatile Frame shown;
    private volatile boolean busy;

    private String lastKey = "";
    private long lastChange;
    private long lastHi;
    private boolean hiDone;
    private int lastVersion = -1;
    private long lastVersionAt;

    /** Aktuelle Blickposition: freier Flug oder Bahn um den Punkt. */
    public double[] eye() {
        if (fly) return new double[]{ex, ey, ez};
        double[] f = forward();
        return new double[]{tx - f[0] * dist, ty - f[1] * dist, tz - f[2] * dist};
    }

    public double[] forward() {
        double a = Math.toRadians(yaw), p = Math.toRadians(pitch);
        // yaw 0 looks toward -z, and a positive pitch looks down. At pitch 45 the y component is
        // about -0.707.
        return new double[]{Math.sin(a) * Math.cos(p), -Math.sin(p), -Math.cos(a) * Math.cos(p)};
    }

    /** Flug ein/aus. Beim Einschalten wird das Auge übernommen, beim Ausschalten
     *  wird der Drehpunkt im Abstand dist vor das Auge gelegt. */
    public void setFly(boolean on) {
        if (on == fly) return;
        double[] e = eye();
        if (on) { ex = e[0]; ey = e[1]; ez = e[2]; }
        else {
            double[] f = forward();
            // Only tx and tz move; ty keeps its value.
            tx = e[0] + f[0] * dist; tz = e[2] + f[2] * dist;
        }
        fly = on;
    }

    /** WASD: bewegt im Flug den Blickpunkt, sonst den Drehpunkt; die Blickrichtung bleibt. */
    public void move(double right, double fwd, double up) {
        double a = Math.toRadians(yaw);
        // Right is (cos a, sin a) and forward is (sin a, -cos a), the same horizontal axes as
        // start() uses.
        double dx = Math.cos(a) * right + Math.sin(a) * fwd;
        double dz = Math.sin(a) * right - Math.cos(a) * fwd;
        if (fly) { ex += dx; ez += dz; ey += up; }
        else { tx += dx; tz += dz; }
    }

    /**
     * Entscheidet, ob ein neues Bild gerendert wird: Auflösung 4, solange sich
     * die Kamera bewegt, Auflösung 2 in der Ruhe.
     */
    public void poll(int guiW, int guiH) {
        long now = System.currentTimeMillis();
        double[] e = eye();
        // Rounding to 1/20 of a unit keeps tiny jitter from counting as movement. The cave mode
        // and GUI size are part of the key, so changing either forces a new frame.
        String key = (cave ? "c" : "s") + Math.round(e[0] * 20) + "," + Math.round(e[1] * 20) + ","
                + Math.round(e[2] * 20) + "," + Math.round(yaw * 20) + "," + Math.round(pitch * 20) + ","
                + guiW + "x" + guiH;
        int v = MapStore.version();
        if (!key.equals(lastKey)) { lastKey = key; lastChange = now; hiDone = false; }
        // Hat sich die Karte seit dem letzten Bild geändert (frühestens nach 1,5 s),
        // wird dieselbe Kameralage noch einmal fein gerendert.
        else if (v != lastVersion && now - lastVersionAt > 1500 && hiDone) hiDone = false;
        // Only one render runs at a time. The key check above still runs first, so the movement
        // timer keeps counting during a render.
        if (busy) return;
        // The camera counts as moving for 200 ms after the last key change.
        boolean moving = (now - lastChange) < 200;
        Frame s = shown;
        // Bewegt: nur neu rechnen, wenn es nichts anzuzeigen gibt oder das Bild
        // zu einer anderen Kameralage gehört. Im Stand: einmal hochaufloesen.
        if (moving) {
            // frameKey belongs to the last finished frame, so an old frame that still matches is
            // not rendered again.
            if (s == null || !key.equals(frameKey))
                start(guiW, guiH, 4, key, v, now);
        }
        else if (!hiDone) {
            hiDone = true;
            start(guiW, guiH, 2, key, v, now);
        }
    }

    private volatile String frameKey = "";
    private static final int SKY_TOP = 0xFF4F7FC4;
    private static final int SKY_HORIZON = 0xFFBCD0EC;
    private static final int VOID = 0xFF8FA3C2;

    private void start(int guiW, int guiH, int res, String key, int version, long now) {
        Frame f = new Frame();
        f.res = res;
        // One frame pixel covers res GUI units, so 960 wide at res 4 gives 240, with at least 8
        // per side.
        f.w = Math.max(8, guiW / res);
        f.h = Math.max(8, guiH / res);
        double[] o = eye();
        double[] fw = forward();
        double a = Math.toRadians(yaw);
        f.ox = o[0]; f.oy = o[1]; f.oz = o[2];
        f.fx = fw[0]; f.fy = fw[1]; f.fz = fw[2];
        f.rx = Math.cos(a); f.ry = 0; f.rz = Math.sin(a);   // Rechts-Vektor, waagrecht
        // up = right × forward. right is horizontal and orthogonal to forward, so the three
        // vectors form an orthonormal basis. With yaw 0 and pitch 0 this gives (0,1,0).
        f.ux = f.ry * f.fz - f.rz * f.fy;
        f.uy = f.rz * f.fx - f.rx * f.fz;
        f.uz = f.rx * f.fy - f.ry * f.fx;
        f.tanV = Math.tan(Math.toRadians(FOV / 2));
        // Widened by the aspect ratio. For 240x135 pixels, tanV ≈ 0.700 and tanH ≈ 1.245.
        f.tanH = f.tanV * f.w / f.h;
        // Bodenhöhe für Spalten ohne Höhenangabe.
        f.groundY = ty - 1;
        f.cave = cave;
        // Sichtweite, begrenzt auf 400..2200 Blöcke.
        f.far = Math.max(400, Math.min(2200, fly ? 900 : dist * 5 + 500));

        busy = true;
        lastVersion = version;
        lastVersionAt = now;
        MAIN.execute(() -> {
            try {
                render(f);
                // frameKey is written before done so that a frame picked up by take() already has
                // its key.
                frameKey = key;
                done = f;
            } catch (Throwable t) {
                VexoClient.LOGGER.debug("3D-Karte: {}", t.toString());
            } finally {
                // Cleared in finally so that a failed render does not block poll() forever. hiDone
                // stays set, so a failed fine frame is only repeated after the next change.
                busy = false;
            }
        });
    }

    /** Nimm das neue Bild, sobald es da ist, und gib es her zum Zeichnen. */
    public Frame take() {
        // Each frame is handed out once; afterwards take() returns null until a new one is done,
        // and shown keeps the last one.
        Frame f = done;
        if (f != null) { done = null; shown = f; }
        return f;
    }

    public Frame shown() { return shown; }

    /** Projiziert einen Weltpunkt auf den Schirm — {x,y} oder null wenn dahinter/weg. */
    public static float[] project(Frame f, double x, double y, double z, int guiW, int guiH) {
        if (f == null) return null;
        double vx = x - f.ox, vy = y - f.oy, vz = z - f.oz;
        double d = vx * f.fx + vy * f.fy + vz * f.fz;
        // Points behind or closer than 0.3 are rejected, which also avoids dividing by a depth
        // near zero.
        if (d < 0.3 || d > f.far) return null;
        double sx = (vx * f.rx + vy * f.ry + vz * f.rz) / (d * f.tanH);
        double sy = (vx * f.ux + vy * f.uy + vz * f.uz) / (d * f.tanV);
        // Maps -1..1 to GUI coordinates; y is flipped because screen y grows downward.
        return new float[]{(float) ((sx + 1) / 2 * guiW), (float) ((1 - sy) / 2 * guiH)};
    }

    /** Welcher Block unter dem Mauszeiger liegt — für den Klick auf die 3D-Karte. */
    public static int[] pick(Frame f, double gx, double gy, int guiW, int guiH) {
        if (f == null || f.pickX == null) return null;
        int px = (int) (gx / guiW * f.w), py = (int) (gy / guiH * f.h);
        if (px < 0 || py < 0 || px >= f.w || py >= f.h) return null;
        int bx = f.pickX[py * f.w + px];
        return bx == Integer.MIN_VALUE ? null : new int[]{bx, f.pickZ[py * f.w + px]};
    }

    /** Zerlegt das Bild in waagrechte Streifen und rechnet sie parallel im Pool. */
    private static void render(Frame f) throws InterruptedException {
        f.px = new int[f.w * f.h];
        f.pickX = new int[f.w * f.h];
        f.pickZ = new int[f.w * f.h];
        Map<Long, Integer> maxCache = new ConcurrentHashMap<>();
        // Three bands per thread even out uneven rows. The integer split covers every row exactly
        // once; for h = 135 and 18 bands, each band gets 7 or 8 rows.
        int bands = THREADS * 3;
        CountDownLatch latch = new CountDownLatch(bands);
        for (int b = 0; b < bands; b++) {
            final int y0 = f.h * b / bands, y1 = f.h * (b + 1) / bands;
            WORK.execute(() -> {
                try {
                    // A new Tracer per band, because its cached chunk is changed while tracing.
                    Tracer t = new Tracer(f, maxCache);
                    for (int y = y0; y < y1; y++)
                        for (int x = 0; x < f.w; x++) t.pixel(x, y);
                } catch (Throwable ignored) {
                } finally {
                    // Counted down in finally so a failing band cannot leave await() hanging.
                    latch.countDown();
                }
            });
        }
        latch.await();
    }

    /** Ein Tracer je Streifen: der zwischengespeicherte Chunk ist veränderlicher
     *  Zustand und wird nicht zwischen Threads geteilt. */
    private static final class Tracer {
        final Frame f;
        final Map<Long, Integer> maxCache;
        int cKx = Integer.MIN_VALUE, cKz = Integer.MIN_VALUE;
        int[] col;
        short[] hts, blk;
        int cMax;

        Tracer(Frame f, Map<Long, Integer> maxCache) {
            this.f = f;
            this.maxCache = maxCache;
        }

        void chunk(int kx, int kz) {
            if (kx == cKx && kz == cKz) return;
            cKx = kx; cKz = kz;
            col = f.cave ? MapStore.caveChunk(kx, kz) : MapStore.chunk(kx, kz);
            hts = f.cave ? MapStore.caveHeights(kx, kz) : MapStore.heights(kx, kz);
            blk = f.cave ? MapStore.caveBlocks(kx, kz) : MapStore.blocks(kx, kz);
            // A missing chunk gets the lowest possible maximum, so the skip test below always
            // passes and the ray jumps straight across it.
            if (col == null) { cMax = Integer.MIN_VALUE; return; }
            // Packs the chunk position into one key: kx goes in the high 32 bits, and kz is masked
            // to its low 32 bits so a negative kz cannot sign-extend over kx. For example, (-1,-1)
            // gives all ones, while (0,-1) gives 0x00000000FFFFFFFF.
            long k = ((long) kx << 32) ^ (kz & 0xffffffffL);
            Integer m = maxCache.get(k);
            if (m == null) {
                int mx = Integer.MIN_VALUE;
                // Only columns with a nonzero colour count. If every column is empty, cMax stays
                // Integer.MIN_VALUE, so every ray skips the chunk. The cache is created per render
                // and shared across bands, so two threads may compute the same value; the result
                // is identical.
                for (int i = 0; i < 256; i++) if (col[i] != 0) mx = Math.max(mx, top(i));
                m = mx;
                maxCache.put(k, m);
            }
            cMax = m;
        }

        /** Oberseite in Blöcken (eins über der letzten Zelle). */
        int top(int i) {
            short h = hts == null ? Short.MIN_VALUE : hts[i];
            // Short.MIN_VALUE marks a column without height, which falls back to the frame's
            // ground level. The +1 puts the surface on top of the cell, so height 63 gives a top
            // of 64.
            return (h == Short.MIN_VALUE ? (int) Math.floor(f.groundY) : h) + 1;
        }

        void pixel(int x, int y) {
            // Dieser Pixel als Blickstrahl im Weltraum.
            double sx = (2.0 * (x + 0.5) / f.w - 1) * f.tanH;
            double sy = (1 - 2.0 * (y + 0.5) / f.h) * f.tanV;
            double dx = f.fx + f.rx * sx + f.ux * sy;
            double dy = f.fy + f.ry * sx + f.uy * sy;
            double dz = f.fz + f.rz * sx + f.uz * sy;
            double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
            dx /= len; dy /= len; dz /= len;
            int idx = y * f.w + x;
            // Reset for every pixel; only shadeTop and shadeSide overwrite it, and pick() reads
            // MIN_VALUE as sky.
            f.pickX[idx] = Integer.MIN_VALUE;       // nichts getroffen = Himmel
            f.px[idx] = trace(dx, dy, dz, idx);
        }

        int sky(double dy) {
            if (f.cave)                         // in der Höhle: nach oben heller
                return mix(0xFF0A0A10, 0xFF1A1826, (float) Math.max(0, Math.min(1, 0.5 + dy)));
            if (dy < 0) return mix(SKY_HORIZON, VOID, (float) Math.min(1, -dy * 3));
            return mix(SKY_HORIZON, SKY_TOP, (float) Math.min(1, dy * 1.8));
        }

        int trace(double dx, double dy, double dz, int idx) {
            double ox = f.ox, oy = f.oy, oz = f.oz, far = f.far;
        int cx = (int) Math.floor(ox), cz = (int) Math.floor(oz);
        int stepX = dx > 0 ? 1 : -1, stepZ = dz > 0 ? 1 : -1;
        // The distance along the unit ray needed to cross one whole cell in x; it is infinite for
        // rays parallel to that axis.
        double tDX = dx == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / dx);
        double tDZ = dz == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / dz);
        double tMX = next(cx, ox, dx);
        double tMZ = next(cz, oz, dz);
        double t = 0;
        int axis = -1, curKx = Integer.MIN_VALUE, curKz = Integer.MIN_VALUE;
        // The guard caps the walk at 20000 cells even if far is never reached.
        for (int guard = 0; guard < 20000 && t < far; guard++) {
            int kx = cx >> 4, kz = cz >> 4;
            if (kx != curKx || kz != curKz) {
                curKx = kx; curKz = kz;
                chunk(kx, kz);
                double tcx = dx > 0 ? ((kx + 1) * 16 - ox) / dx : dx < 0 ? (kx * 16 - ox) / dx : Double.POSITIVE_INFINITY;
                double tcz = dz > 0 ? ((kz + 1) * 16 - oz) / dz : dz < 0 ? (kz * 16 - oz) / dz : Double.POSITIVE_INFINITY;
                double tExitC = Math.min(tcx, tcz);
                // Bleibt der Strahl im ganzen Chunk ueber dessen hoechster
                // Oberseite, springt er direkt an den Chunk-Rand.
                double y0 = oy + dy * t;
                double y1 = oy + dy * Math.min(tExitC, far);
                // Height is linear along the ray, so if both entry and exit lie above the highest
                // top, the whole stretch inside this chunk is empty.
                if (Math.min(y0, y1) > cMax) {
                    // Stops as sky once the chunk edge lies beyond the view distance, or once a
                    // rising ray is already above y 330.
                    if (tExitC >= far || dy > 0 && y0 > 330) break;
                    t = tExitC;
                    double px = ox + dx * t, pz = oz + dz * t;
                    if (tcx <= tcz) {
                        // Places the cell just across the chunk edge. For kx = 2, that is 48 going
                        // east or 31 going west.
                        cx = dx > 0 ? (kx + 1) * 16 : kx * 16 - 1;
                        cz = (int) Math.floor(pz);
                        axis = 0;
                    } else {
                        cz = dz > 0 ? (kz + 1) * 16 : kz * 16 - 1;
                        cx = (int) Math.floor(px);
                        axis = 1;
                    }
                    // next() measures from the original origin, so recomputing from the new cell
                    // keeps t values consistent after the jump.
                    tMX = next(cx, ox, dx);
                    tMZ = next(cz, oz, dz);
                    continue;
                }
            }
            // z goes in the high four bits and x in the low four; & 15 also wraps negatives, so cx
            // = -1 gives 15.
            int i = ((cz & 15) << 4) | (cx & 15);
            double tExit = Math.min(tMX, tMZ);
            if (col != null && col[i] != 0) {
                int top = top(i);
                double yEnter = oy + dy * t;
                // Beim Eintritt unter der Oberseite: Seitenflaeche getroffen;
                // sinkt er erst in der Zelle unter die Oberseite: Oberseite.
                if (yEnter <= top && axis >= 0)
                return shadeSide(i, cx, cz, axis, t, ox + dx * t, yEnter, oz + dz * t, top, idx, dy);
                // A top hit happens only when a falling ray drops below the top before leaving
                // this cell. th is clamped to t so the hit is never placed before the entry.
                if (dy < 0 && oy + dy * tExit <= top) {
                    double th = Math.max(t, (top - oy) / dy);
                return shadeTop(i, cx, cz, th, ox + dx * th, oz + dz * th, idx, dy);
                }
            }
            if (tMX < tMZ) { t = tMX; tMX += tDX; cx += stepX; axis = 0; }
            else           { t = tMZ; tMZ += tDZ; cz += stepZ; axis = 1; }
        }
        return sky(dy);
        }

        static double next(int c, double o, double d) {
            if (d > 0) return (c + 1 - o) / d;
            if (d < 0) return (c - o) / d;
            return Double.POSITIVE_INFINITY;
        }

        /** Ferne Blöcke im Dunst verschwinden in Richtung Himmel. */
        int fog(int c, double t, double dy) {
            // Fog starts at 45 % of far and is complete at far, rising quadratically. With far
            // 1100 it starts at 495, and at t = 770 it reaches about 0.21.
            double a = (t - f.far * 0.45) / (f.far * 0.55);
            if (a <= 0) return c;
        return mix(c, sky(Math.max(0, dy * 0.2)), (float) Math.min(1, a * a));
        }

        int shadeTop(int i, int cx, int cz, double t, double hx, double hz, int idx, double dy) {
            f.pickX[idx] = cx; f.pickZ[idx] = cz;
            int stored = col[i];
            Mat m = mat(i);
            double u = hx - Math.floor(hx), v = hz - Math.floor(hz);
            int c;
            if (m != null && m.top != null) {
                c = texel(m.top, u, v, stored);
                c = tint(c, stored, m.avgTop, m.tintTop);
            } else c = noise(stored, cx, cz, u, v);
        return fog(c, t, dy);
    }

    /** Seitenfläche: der oberste Block zeigt die Seitentextur ("side"), darunter
     *  die Textur "below"; tiefer unter der Oberseite wird es dunkler. */
        int shadeSide(int i, int cx, int cz, int axis, double t, double hx, double hy, double hz, int top, int idx, double dy) {
            f.pickX[idx] = cx; f.pickZ[idx] = cz;
            int stored = col[i];
            Mat m = mat(i);
        double depth = top - hy;
        // The side texture is laid out along the face: z for faces crossed on the x axis, x
        // otherwise. v repeats once per block of depth.
        double u = axis == 0 ? hz - Math.floor(hz) : hx - Math.floor(hx);
            double v = depth - Math.floor(depth);
            int[] tex = m == null ? null : (depth > 1 ? m.below : m.side);
            int c;
            if (tex != null) {
                c = texel(tex, u, v, stored);
                if (m.tintSide) c = tint(c, stored, m.avgTop, 1f);
            } else
                c = noise(mix(stored, 0xFF6B5139, depth > 1 ? 0.35f : 0f), cx, (int) Math.floor(hy), u, v);
            float light = axis == 0 ? 0.78f : 0.64f;   // Ostwest und Nordsüd seitlich verschieden hell
            // Each block below the first darkens by 3 %, down to no less than 0.55. At depth 6 on
            // an east-west face that gives 0.85 × 0.78.
            if (depth > 1) light *= (float) Math.max(0.55, 1 - (depth - 1) * 0.03);
        return fog(scale(c, light), t, dy);
    }

    Mat mat(int i) {
            // A negative block id means the column has no known block, so it is shaded without a
            // texture.
            if (blk == null || blk[i] < 0) return null;
            String name = MapStore.blockName(blk[i]);
            return name == null ? null : material(name);
        }
    }

    // ===================== Farbe =====================

    static int mix(int a, int b, float t) {
        int ar = a >> 16 & 255, ag = a >> 8 & 255, ab = a & 255;
        int br = b >> 16 & 255, bg = b >> 8 & 255, bb = b & 255;
        // t is not clamped here; callers keep it within 0..1.
        return 0xFF000000 | (Math.round(ar + (br - ar) * t) << 16)
                | (Math.round(ag + (bg - ag) * t) << 8) | Math.round(ab + (bb - ab) * t);
    }

    static int scale(int c, float s) {
        int r = Math.min(255, Math.round((c >> 16 & 255) * s));
        int g = Math.min(255, Math.round((c >> 8 & 255) * s));
        int b = Math.min(255, Math.round((c & 255) * s));
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /**
     * Färbt die Textur nach der gespeicherten Kartenfarbe ein (Verhältnis
     * Kartenfarbe zu Texturmittel je Kanal). strength 0 lässt die Textur
     * unverändert, 1 färbt voll ein.
     */
    static int tint(int c, int stored, int avg, float strength) {
        float kr = ratio(stored >> 16 & 255, avg >> 16 & 255);
        float kg = ratio(stored >> 8 & 255, avg >> 8 & 255);
        float kb = ratio(stored & 255, avg & 255);
        kr = 1 + (kr - 1) * strength; kg = 1 + (kg - 1) * strength; kb = 1 + (kb - 1) * strength;
        int r = Math.min(255, Math.round((c >> 16 & 255) * kr));
        int g = Math.min(255, Math.round((c >> 8 & 255) * kg));
        int b = Math.min(255, Math.round((c & 255) * kb));
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    private static float ratio(int a, int b) {
        // The +4 avoids dividing by zero and damps dark channels; the result is clamped to 0.2..3.
        // Stored 100 against an average of 50 gives 104/54 ≈ 1.93.
        return Math.max(0.2f, Math.min(3f, (a + 4f) / (b + 4f)));
    }

    /** Ein Texel der 16x16-Textur; Pixel mit Alpha unter 128 liefern die Ersatzfarbe. */
    static int texel(int[] tex, double u, double v, int fallback) {
        // Clamped so that u or v of exactly 1.0 stays on texel 15.
        int tx = Math.min(15, Math.max(0, (int) (u * 16))), ty = Math.min(15, Math.max(0, (int) (v * 16)));
        int c = tex[ty * 16 + tx];
        return (c >>> 24) < 128 ? fallback : c | 0xFF000000;
    }

    /**
     * Ohne Textur: leichte Helligkeitsschwankung je Block und 8x8-Raster, damit
     * keine glatte Fläche entsteht.
     */
    static int noise(int c, int bx, int bz, double u, double v) {
        int px = (int) (u * 8), pz = (int) (v * 8);
        int h = bx * 73856093 ^ bz * 19349663 ^ px * 83492791 ^ pz * 2654435;
        // Brightness varies between 0.93 and 1.05.
        float s = 0.93f + ((h >>> 8) & 15) / 15f * 0.12f;
        return scale(c, s);
    }

    // ===================== Materialien =====================

    /** Texturen eines Blocks (Oberseite, Seite, darunter) und wie stark sie eingefärbt werden. */
    static final class Mat {
        int[] top, side, below;
        int avgTop;
        float tintTop;
        boolean tintSide;
    }

    private static final Map<String, Mat> MATS = new ConcurrentHashMap<>();
    private static final Map<String, int[]> TEX = new ConcurrentHashMap<>();
    private static final int[] NONE = new int[0];

    static Mat material(String id) {
        return MATS.computeIfAbsent(id, Map3D::resolve);
    }

    private static int[] tex(String ns, String name) {
        // ConcurrentHashMap stores no null values, so NONE marks a missing texture and keeps it
        // from being loaded again on every lookup.
        int[] t = TEX.computeIfAbsent(ns + ":" + name, k -> { int[] r = load(ns, name); return r == null ? NONE : r; });
        return t.length == 0 ? null : t;
    }

    /**
     * Die Blocktextur aus den Ressourcen, aufs 16x16-Raster der Karte verkleinert;
     * null, wenn sie fehlt oder nicht lesbar ist.
     */
    private static int[] load(String ns, String name) {
        String path = "assets/" + ns + "/textures/block/" + name + ".png";
        ClassLoader cl = Map3D.class.getClassLoader();
        try (InputStream in = cl.getResourceAsStream(path)) {
            if (in == null) return null;
            BufferedImage img = ImageIO.read(in);
            if (img == null) return null;                                     // nicht lesbar
            // Nearest-pixel sampling of the top square. A 16x512 strip gives s = 16, and a
            // 32-pixel texture uses every second pixel.
            int s = Math.min(img.getWidth(), img.getHeight());                // animierte Streifen sind das obere Quadrat
            int[] out = new int[256];
            for (int y = 0; y < 16; y++)
                for (int x = 0; x < 16; x++)
                    out[y * 16 + x] = img.getRGB(x * s / 16, y * s / 16);
            return out;
        } catch (Exception e) {
            return null;
        }
    }

    /** Die erste vorhandene Textur in der Kette. */
    private static int[] first(String ns, String... names) {
        for (String n : names) {
            if (n == null || n.isEmpty()) continue;
            int[] t = tex(ns, n);
            if (t != null) return t;
        }
        return null;
    }

    private static Mat resolve(String id) {
        String ns = "minecraft", n = id;
        int c = id.indexOf(':');
        if (c >= 0) { ns = id.substring(0, c); n = id.substring(c + 1); }
        Mat m = new Mat();
        // Strips a shape suffix to reach the base block: "oak_stairs" gives "oak", and the
        // fallbacks become oak, oak_planks, oaks, oak_wool.
        String base = n.replaceAll("_(stairs|slab|wall|fence_gate|fence|pressure_plate|button|carpet|trapdoor|door|wall_sign|hanging_sign|sign)$", "");
        // The fallbacks stay empty when no suffix was stripped; first() skips empty names.
        String alt1 = base.equals(n) ? "" : base, alt2 = base.equals(n) ? "" : base + "_planks", alt3 = base.equals(n) ? "" : base + "s",
                alt4 = base.equals(n) ? "" : base + "_wool";
        String still = (n.equals("water") || n.equals("lava")) ? n + "_still" : "";
        // Holz nutzt die Stamm-Textur, Hyphen die des Stiels (*_stem).
        String wood = n.endsWith("_wood") ? n.replace("_wood", "_log")
                : n.endsWith("_hyphae") ? n.replace("_hyphae", "_stem") : "";
        // Order matters: the first texture found wins, so specific names like _top come before
        // generic ones.
        m.top = first(ns, still, n + "_top", n, wood, alt1 + (alt1.isEmpty() ? "" : "_top"), alt1, alt2, alt3, alt4, n + "_end");
        m.side = first(ns, still, n + "_side", n, wood, alt1 + (alt1.isEmpty() ? "" : "_side"), alt1, alt2, alt3, alt4);
        // Blocks with only one texture use it on every face.
        if (m.side == null) m.side = m.top;
        // Unter der Graskante kein zweites Gras: Dreck.
        boolean soil = n.equals("grass_block") || n.equals("podzol") || n.equals("mycelium")
                || n.equals("dirt_path") || n.equals("farmland") || n.equals("snow")
                || n.endsWith("_carpet") || n.equals("short_grass") || n.equals("tall_grass")
                || n.equals("grass") || n.equals("fern") || n.endsWith("_flower")
                || n.equals("moss_carpet");
        m.below = soil ? first("minecraft", "dirt") : m.side;
        // Was Minecraft selbst einfärbt: Laub, Gras, Wasser, Schilf. Alles andere
        // wird nur schwach eingefärbt.
        boolean plant = n.contains("leaves") || n.contains("grass") || n.contains("fern")
                || n.contains("vine") || n.equals("lily_pad") || n.equals("water")
                || n.equals("sugar_cane") || n.contains("bush");
        m.tintTop = plant ? 1.0f : 0.35f;
        // Laub, Wasser und Ranken werden auch an den Seiten eingefärbt.
        m.tintSide = n.contains("leaves") || n.equals("water") || n.contains("vine");
        if (m.top != null) {
            long r = 0, g = 0, b = 0, cnt = 0;
            for (int p : m.top) if (p >>> 24 >= 128) { r += p >> 16 & 255; g += p >> 8 & 255; b += p & 255; cnt++; }
            // The average covers only pixels with alpha of at least 128; a fully transparent
            // texture averages to grey.
            m.avgTop = cnt == 0 ? 0xFF808080 : 0xFF000000 | (int) (r / cnt) << 16 | (int) (g / cnt) << 8 | (int) (b / cnt);
        }
        return m;
    }
}
