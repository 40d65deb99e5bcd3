/*
 * Draws a HUD minimap from terrain colors that MapStore records per chunk, plus vector overlays
 * for nearby entities, waypoints, friends, the wayfinder target, a compass and info lines beneath
 * it. tick() feeds MapStore, polls the world-map and zoom keys and refreshes the biome name once a
 * second. drawContent() eases the displayed zoom toward the chosen level, decides whether the
 * cached texture needs a repaint, and then layers overlays on top of it. paint() and toMap() apply
 * the same rotation and scale in opposite directions, so markers land on the terrain pixels
 * beneath them. The values that paint() last used (position, yaw, zoom, version) are stored so
 * later frames can skip repainting.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.gui.VexoUI;
import de.soltazo.vexoclient.map.MapShare;
import de.soltazo.vexoclient.map.MapStore;
import de.soltazo.vexoclient.map.MapTexture;
import de.soltazo.vexoclient.map.WorldMapScreen;
import de.soltazo.vexoclient.settings.Setting;
import de.soltazo.vexoclient.social.FriendPos;

import java.util.Locale;

import net.minecraft.class_1011;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1569;
import net.minecraft.class_1657;
import net.minecraft.class_1944;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.joml.Matrix3x2fStack;

/**
 * Minimap with zoom, coordinates, heading, biome and a configurable
 * radar (players/mobs/animals/items), waypoint markers and a colored
 * block view of the surrounding terrain. The map texture repaints when
 * the player moves, the zoom or day/night tint changes, new chunks were
 * revealed, or at the latest once a second.
 */
public final class Minimap extends Module {

    /**
     * The index into this array is the zoom setting, so it must keep five entries to match the
     * five labels of the zoom choice. Index 1 (the default) shows one block per screen pixel, and
     * index 4 shows eight.
     */
    private static final float[] ZOOMS = {0.5F, 1, 2, 4, 8}; // blocks per pixel

    /**
     * Side length of the square map in screen pixels. It also sets the texture resolution and the
     * width of the info pills.
     */
    private float size = 120f;
    /**
     * 0 is round and 1 is square. This matches the order of the choice labels, and paint(),
     * toMap() and the frame radius all test shape == 0.
     */
    private int shape = 1;
    private boolean rotate = true;
    private boolean recordAlways = true;
    /**
     * Index into ZOOMS, kept between 0 and ZOOMS.length - 1 by the key handling in tick().
     */
    private int zoom = 1;
    private boolean coords = true;
    private boolean direction = true;
    private boolean biome = true;
    private boolean grid = false;
    private boolean players = true;
    private boolean playerNames = true;
    private boolean hostiles = true;
    private boolean animals = false;
    private boolean items = false;
    private boolean showWaypoints = true;
    private boolean wpNames = true;
    private boolean clock = false;
    private boolean light = false;
    private boolean dimLine = false;
    private boolean compass = true;
    private boolean nightLight = true;
    private boolean heightFade = true;
    /**
     * Time of the last zoom step, used by drawContent() to show and fade the zoom badge for 1.6
     * seconds.
     */
    private long zoomShownAt;
    private float opacity = 100f;
    /**
     * Public so code outside this class can read the world-map key binding.
     */
    public int mapKey = 77;
    private int zoomInKey = 61;
    private int zoomOutKey = 45;
    /**
     * A separate KeyPoll for each bound key, so the three keys are tracked independently.
     */
    private final KeyPoll mapPoll = new KeyPoll();
    private final KeyPoll inPoll = new KeyPoll();
    private final KeyPoll outPoll = new KeyPoll();

    Minimap() {
        // Settings are grouped into four cards. Each setting reads and writes its value through a
        // getter and setter lambda. Several of them target static fields of MapStore, FriendPos or
        // MapShare, so those switches are shared with the rest of the client rather than owned by
        // this module.
        super("minimap", "Minimap", false, 6, 6);

        SubFeature look = card("look", "Aussehen", "Größe, Form, Drehen, Zoom und Deckkraft");
        look.add(Setting.slider("size", "Größe", 64, 220, 2, " px", () -> size, v -> size = v));
        look.add(Setting.choice("shape", "Form", new String[]{"Rund", "Eckig"}, () -> shape, v -> shape = v));
        look.add(Setting.toggle("rotate", "Dreht sich mit dir", () -> rotate, v -> rotate = v)
                .tip("Aus = Norden ist immer oben (wie eine echte Karte)."));
        // The five labels line up with the five ZOOMS entries, from 0.5 to 8 blocks per pixel.
        look.add(Setting.choice("zoom", "Zoom", new String[]{"Sehr nah", "Nah", "Mittel", "Weit", "Sehr weit"},
                () -> zoom, v -> zoom = v));
        look.add(Setting.slider("opacity", "Deckkraft", 30, 100, 5, " %", () -> opacity, v -> opacity = v));
        look.add(Setting.toggle("grid", "Chunk-Gitter", () -> grid, v -> grid = v)
                .tip("Zeigt die Chunk-Grenzen (16 x 16 Blöcke)."));
        look.add(Setting.toggle("compass", "Himmelsrichtungen am Rand", () -> compass, v -> compass = v));
        // Writes straight to MapStore.caveEnabled. paint() reads the result through
        // MapStore.caveActive(), not through this field.
        look.add(Setting.toggle("cave", "Höhlenmodus unter Tage", () -> MapStore.caveEnabled, v -> MapStore.caveEnabled = v)
                .tip("Unter Tage zeigt die Minimap die Ebene, auf der du bist (wie bei Xaero)."));
        look.add(Setting.toggle("night", "Tag/Nacht auf der Karte", () -> nightLight, v -> nightLight = v)
                .tip("Nachts wird die Karte etwas dunkler - wie im Spiel."));

        SubFeature info = card("info", "Info-Zeilen", "Was unter der Karte steht");
        info.add(Setting.toggle("coords", "Koordinaten", () -> coords, v -> coords = v));
        // Takes effect in tick(), which feeds MapStore even while the module is disabled.
        info.add(Setting.toggle("record", "Karte immer aufzeichnen", () -> recordAlways, v -> recordAlways = v)
                .tip("Erkundete Gebiete werden je Welt/Server und Dimension gespeichert - auch wenn die Minimap aus ist."));
        info.add(Setting.toggle("direction", "Blickrichtung", () -> direction, v -> direction = v));
        info.add(Setting.toggle("biome", "Biom", () -> biome, v -> biome = v));
        info.add(Setting.toggle("clock", "Uhrzeit im Spiel (Tag/Nacht)", () -> clock, v -> clock = v)
                .tip("Zeigt die Spielzeit, z. B. 21:30 - ab ca. 19 Uhr spawnen Monster."));
        info.add(Setting.toggle("light", "Lichtlevel unter dir", () -> light, v -> light = v)
                .tip("Block-Licht an deiner Position. 0 = hier können Monster spawnen (rot)."));
        info.add(Setting.toggle("dimline", "Dimension", () -> dimLine, v -> dimLine = v));

        SubFeature radar = card("radar", "Radar", "Wer und was auf der Karte erscheint");
        radar.add(Setting.toggle("players", "Spieler", () -> players, v -> players = v));
        radar.add(Setting.toggle("names", "Spielernamen", () -> playerNames, v -> playerNames = v));
        radar.add(Setting.toggle("hostiles", "Monster", () -> hostiles, v -> hostiles = v));
        radar.add(Setting.toggle("animals", "Tiere", () -> animals, v -> animals = v));
        radar.add(Setting.toggle("items", "Items am Boden", () -> items, v -> items = v));
        radar.add(Setting.toggle("heightfade", "Höhe anzeigen (▲ über, ▼ unter dir)", () -> heightFade, v -> heightFade = v)
                .tip("Wer weit über oder unter dir ist, wird blasser und bekommt einen kleinen Pfeil."));
        radar.add(Setting.toggle("waypoints", "Wegpunkte", () -> showWaypoints, v -> showWaypoints = v));
        radar.add(Setting.toggle("wpnames", "Wegpunkt-Namen in der Nähe", () -> wpNames, v -> wpNames = v)
                .tip("Name unter dem Marker, wenn der Wegpunkt auf der Karte (nicht am Rand) liegt."));
        radar.add(Setting.toggle("friends", "VexoClient-Freunde (auch weit weg)", () -> FriendPos.show, v2 -> FriendPos.show = v2)
                .tip("Freunde und Party-Mitglieder auf demselben Server erscheinen grün auf Minimap und Weltkarte."));
        radar.add(Setting.toggle("sharepos", "Meine Position mit Freunden teilen", () -> FriendPos.share, v2 -> FriendPos.share = v2)
                .tip("Nur Freunde und Party-Mitglieder auf demselben Server sehen dich. Aus = niemand."));
        radar.add(Setting.toggle("sharemap", "Weltkarte mit Freunden teilen", () -> MapShare.enabled, v2 -> MapShare.enabled = v2)
                .tip("Was du erkundest, sehen deine Freunde auf ihrer Weltkarte - und du ihre (nur auf Servern, live)."));

        SubFeature keys = card("keys", "Tasten", "Weltkarte und Zoom");
        keys.add(Setting.key("mapkey", "Weltkarte öffnen", () -> mapKey, v -> mapKey = v));
        keys.add(Setting.key("zoomin", "Hineinzoomen", () -> zoomInKey, v -> zoomInKey = v));
        keys.add(Setting.key("zoomout", "Herauszoomen", () -> zoomOutKey, v -> zoomOutKey = v));
    }

    @Override
    protected int style() {
        return 9;
    }

    /**
     * Must count exactly the lines that drawContent() prints under the map, in the same
     * conditions, including the wayfinder-target line. Otherwise baseHeight() would reserve the
     * wrong space.
     */
    private int infoLines() {
        return (coords ? 1 : 0) + (direction ? 1 : 0) + (biome ? 1 : 0)
                + (clock ? 1 : 0) + (light ? 1 : 0) + (dimLine ? 1 : 0)
                + (Waypoints.target != null ? 1 : 0);
    }

    @Override
    public int baseWidth(class_310 mc) { return Math.round(size); }

    @Override
    public int baseHeight(class_310 mc) {
        int n = infoLines();
        return Math.round(size) + (n > 0 ? 6 + n * 11 : 0);
    }

    @Override
    public void tick(class_310 mc) {
        // Recording runs before the enabled check, so explored terrain keeps growing while the map
        // is hidden as long as recordAlways is set.
        if (enabled || recordAlways) MapStore.tick(mc); // record even with the map hidden
        if (!enabled) return;
        if (mc.field_1724 == null) return;
        if (mapPoll.pressed(mc, mapKey)) mc.method_1507(new WorldMapScreen());
        // A lower index means a closer zoom. Each step resets zoomShownAt, so the badge appears
        // again. Steps past either end of ZOOMS are ignored.
        if (inPoll.pressed(mc, zoomInKey) && zoom > 0) {
            zoom--;
            zoomShownAt = System.currentTimeMillis();
        }
        if (outPoll.pressed(mc, zoomOutKey) && zoom < ZOOMS.length - 1) {
            zoom++;
            zoomShownAt = System.currentTimeMillis();
        }
        long now = System.currentTimeMillis();
        // biomeAt starts at 0, so the first enabled tick always computes a name. After that, the
        // cached biomeName shown by drawContent() refreshes once per second.
        if (biome && now - biomeAt > 1000) {
            biomeAt = now; // re-checking once a second is plenty
            biomeName = biomeOf(mc);
        }
    }

    /**
     * Builds the translation key "biome.<namespace>.<path>" from the biome's registry key and
     * resolves it to display text. It returns an empty string when the biome has no key or when
     * any runtime exception occurs, and drawContent() shows an empty string as "-".
     */
    private static String biomeOf(class_310 mc) {
        try {
            return mc.field_1687.method_23753(mc.field_1724.method_24515()).method_40230()
                    .map(k -> class_2561.method_43471("biome." + k.method_29177().method_12836()
                            + "." + k.method_29177().method_12832()).getString()).orElse("");
        } catch (RuntimeException ignored) {
            return "";
        }
    }

    /**
     * Single reusable texture. paint() fills it and drawContent() draws it stretched to size ×
     * size.
     */
    private final MapTexture tex = new MapTexture("minimap");
    private long lastDraw;
    private int lastVersion = -1;
    /**
     * NaN marks "never painted", which makes the first moved check in drawContent() true.
     */
    private double lastX = Double.NaN, lastZ;
    private float lastYaw;
    /**
     * zoomNow is the eased, displayed zoom. paintedZoom is the zoom of the last paint, and setting
     * it to -1 forces a repaint.
     */
    private float zoomNow = 1f, paintedZoom = -1f;
    private long lastFrame = System.nanoTime();
    private String biomeName = "";
    private long biomeAt;
    /** Day/night brightness factor applied to the explored terrain. */
    private float nightK = 1f;

    /** The map is one texture: every block becomes a pixel. Repaints are batched. */
    private void paint(class_310 mc, int res, float yawDeg, float bppNow) {
        // Every texture pixel is recomputed on each call, so the cost grows with res squared. This
        // is why drawContent() caps res at 200 and throttles how often paint() runs.
        class_1011 img = tex.begin(res, res);
        // Blocks per texture pixel, scaled so the zoom stays blocks per screen pixel.
        double bpp = bppNow * (Math.round(size) / (double) res);
        double px = mc.field_1724.method_23317(), pz = mc.field_1724.method_23321();
        // With rotation on, yaw 0 gives an angle of 180°. cos is then -1, so the screen's upward
        // direction maps to +z, the way the player faces. With rotation off the angle is 0 and -z
        // stays up.
        double ang = rotate ? Math.toRadians(yawDeg + 180) : 0;
        double cos = Math.cos(ang), sin = Math.sin(ang);
        // c is the pixel-centre origin, so res 192 gives 95.5 and the centre falls between the two
        // middle pixels.
        double c = (res - 1) / 2.0;
        double radius = res / 2.0;
        // Corner radius of the square shape, about 23 texture pixels at res 192.
        double corner = res * 0.12;
        boolean round = shape == 0;
        // Opacity 50 % gives Math.round(127.5f) = 128.
        int alpha = Math.round(255f * opacity / 100f);

        // Cave mode could change during the loop, so it is read once here. That keeps every pixel
        // of one paint on the same layer.
        boolean cave = MapStore.caveActive(); // resolved once per paint
        // Cached chunk coordinates. Neighbouring pixels usually fall in the same chunk, so
        // MapStore is only queried when the chunk changes.
        int lastCx = Integer.MIN_VALUE, lastCz = Integer.MIN_VALUE;
        int[] chunk = null;
        for (int y = 0; y < res; y++) {
            for (int x = 0; x < res; x++) {
                // Signed distance to the shape edge: anti-aliased for the round
                // case (smooth circle at any resolution), near-crisp for the rect
                // (so blocks stay hard-edged but the border isn't jagged).
                double u = x - c, v = y - c;
                double cover;
                if (round) {
                    // Round case: a pixel 95.6 from the centre with radius 96 gets cover 0.4,
                    // which becomes partial alpha on the edge.
                    cover = Math.max(0, Math.min(1, radius - Math.sqrt(u * u + v * v)));
                } else {
                    double qx = Math.max(Math.abs(u) - (radius - corner), 0);
                    double qy = Math.max(Math.abs(v) - (radius - corner), 0);
                    // qx and qy are 0 everywhere in the straight interior, so dOut bottoms out at
                    // -corner there. This is enough for coverage but not for the vignette, which
                    // uses dOutOf().
                    double dOut = Math.sqrt(qx * qx + qy * qy) - corner; // <0 inside
                    // The 0.5 offset gives a pixel lying exactly on the edge half coverage, so the
                    // rectangle border is smoothed by only about one pixel.
                    cover = Math.max(0, Math.min(1, 0.5 - dOut));
                }
                if (cover <= 0) {
                    // Pixels outside the shape are written fully transparent because the texture
                    // is reused across paints.
                    MapTexture.set(img, x, y, 0);
                    continue;
                }
                // Inverse-rotate the screen pixel into the world direction.
                double wx = px + (u * cos - v * sin) * bpp;
                double wz = pz + (u * sin + v * cos) * bpp;
                int bx = (int) Math.floor(wx), bz = (int) Math.floor(wz);
                // The arithmetic shift floors negative coordinates correctly. For example, block
                // -1 lies in chunk -1 at local offset 15.
                int cx = bx >> 4, cz = bz >> 4;
                if (cx != lastCx || cz != lastCz) {
                    chunk = cave ? MapStore.caveChunk(cx, cz) : MapStore.chunk(cx, cz);
                    lastCx = cx;
                    lastCz = cz;
                }
                // Row-major index within a 16 × 16 chunk. For bx = -1 and bz = 17 this gives (1 <<
                // 4) | 15 = 31. A missing chunk or a stored 0 counts as unexplored.
                int col = chunk == null ? 0 : chunk[((bz & 15) << 4) | (bx & 15)];
                if (col == 0) {
                    // The shift binds after the addition, so this is ((bx + bz) >> 2) & 1. It
                    // draws diagonal stripes four blocks wide in two dark shades.
                    col = ((bx + bz >> 2) & 1) == 0 ? 0xFF15141C : 0xFF1A1924; // unexplored
                } else {
                    // Chunk grid only when zoomed in far enough to resolve it.
                    if (grid && bpp <= 2.0 && ((bx & 15) == 0 || (bz & 15) == 0))
                        col = darken(col, 0.78f);
                    // Day/night: nights dim the discovered terrain.
                    if (nightK < 0.999f) col = darken(col, nightK);
                }
                // Vignette: a soft band just inside the shape edge for depth.
                double inside = round ? radius - Math.sqrt(u * u + v * v)
                        : -dOutOf(u, v, radius, corner);
                double band = res * 0.07;
                // Example with band 13.44 (res 192): a pixel 6 px inside the edge is multiplied by
                // 0.72 + 0.28 × 6 / 13.44 ≈ 0.845. Pixels on the edge get 0.72.
                if (inside < band) col = darken(col, (float) (0.72 + 0.28 * Math.max(0, inside) / band));
                // Edge coverage scales the opacity setting, so anti-aliased edge pixels fade out
                // instead of being cut off.
                int a = (int) Math.round(alpha * cover);
                // The alpha stored in col is dropped here and replaced by the computed alpha.
                MapTexture.set(img, x, y, (a << 24) | (col & 0xFFFFFF));
            }
        }
        tex.upload();
    }

    /**
     * Signed distance to the rounded rectangle. Unlike the dOut in paint(), the inX term makes
     * interior points negative by their true distance to the nearest edge. Example with radius 96
     * and corner 23.04: u = 80, v = 0 gives 7.04 - 23.04 = -16.
     */
    private static double dOutOf(double u, double v, double radius, double corner) {
        double qx = Math.max(Math.abs(u) - (radius - corner), 0);
        double qy = Math.max(Math.abs(v) - (radius - corner), 0);
        double inX = Math.min(Math.max(Math.abs(u) - (radius - corner), Math.abs(v) - (radius - corner)), 0);
        return Math.sqrt(qx * qx + qy * qy) + inX - corner;
    }

    /**
     * Scales each RGB channel by f and keeps alpha. Factor 0.5 turns 0xFF804020 into 0xFF402010.
     */
    private static int darken(int c, float f) {
        int r = Math.round(((c >> 16) & 0xFF) * f), g = Math.round(((c >> 8) & 0xFF) * f), b = Math.round((c & 0xFF) * f);
        return (c & 0xFF000000) | (r << 16) | (g << 8) | b;
    }

    @Override
    protected void drawContent(class_332 context, class_310 mc) {
        int s = Math.round(size);
        boolean round = shape == 0;
        // The round shape uses half the side as its corner radius, which makes a circle. The
        // square uses 12 % of the side with a minimum of 6, so size 120 gives 14.
        int frameR = round ? s / 2 : Math.max(6, Math.round(s * 0.12f));

        // Without a player there is no position to map, so only a placeholder is drawn.
        if (mc.field_1724 == null) {
            VexoUI.rrect(context, 0, 0, s, s, frameR, 0xE0141320);
            VexoUI.tc(context, mc.field_1772, "Minimap", s / 2, s / 2 - 4, 0xFFB4B2C8);
            return;
        }

        // Smooth zoom: ease toward the target level, so a zoom step glides
        // instead of snapping - the map then repaints progressively on the
        // changing zoomNow.
        long nowNs = System.nanoTime();
        // dt is capped at 0.1 s, so a long pause cannot overshoot the ease. At 60 fps each frame
        // closes about 17 % of the remaining gap.
        float dt = Math.min(0.1f, (nowNs - lastFrame) / 1e9f);
        lastFrame = nowNs;
        zoomNow += (ZOOMS[zoom] - zoomNow) * Math.min(1f, dt * 10f);
        // Snapping to the exact level matters: the repaint check compares zoomNow with
        // paintedZoom, so without the snap the map would keep repainting every 45 ms.
        if (Math.abs(zoomNow - ZOOMS[zoom]) < 0.01f) zoomNow = ZOOMS[zoom];

        float yaw = mc.field_1724.method_36454();
        // Day/night factor: 1 = day, 0.68 = full night. One day is 24 000 ticks.
        float nk = 1f;
        if (nightLight) {
            long tod = Math.floorMod(mc.field_1687.method_8532(), 24000L);
            // Ramps dark from 12k to 13.5k ticks, full dark until 22.5k, then
            // ramps back to day by 24k.
            float dark = tod < 12000 ? 0f : tod < 13500 ? (tod - 12000) / 1500f
                    : tod < 22500 ? 1f : tod < 24000 ? (24000 - tod) / 1500f : 0f;
            // Example: tick 12750 is halfway through the dusk ramp, so dark is 0.5 and nk is 0.84.
            // Full night gives 0.68.
            nk = 1f - 0.32f * dark;
        }
        if (Math.abs(nk - nightK) > 0.01f) {
            nightK = nk;
            // Resetting paintedZoom makes the moved check below true, so the new tint is repainted
            // through the throttled path.
            paintedZoom = -1f; // the terrain color changed - repaint
        }
        // The texture is about 1.6 times the screen size for smoother edges, capped at 200. Size
        // 120 gives 192, and size 220 would give 352 but is limited to 200.
        int res = Math.min(200, Math.round(s * 1.6f));
        long now = System.currentTimeMillis();
        // Position changes under 0.05 blocks and yaw changes under 0.3° are ignored. Yaw only
        // counts when the map rotates.
        boolean moved = Double.isNaN(lastX)
                || Math.abs(mc.field_1724.method_23317() - lastX) > 0.05
                || Math.abs(mc.field_1724.method_23321() - lastZ) > 0.05
                || (rotate && Math.abs(yaw - lastYaw) > 0.3f)
                || zoomNow != paintedZoom;
        // Movement or explored-terrain changes repaint at most every 45 ms;
        // otherwise the map refreshes once a second.
        boolean explored = tex.ready() && (moved || MapStore.version() != lastVersion)
                && now - lastDraw > 45;
        // Three triggers: the texture has not been built yet, a throttled change has occurred, or
        // a full second has passed since the last paint.
        if (!tex.ready() || explored || now - lastDraw > 1000) {
            paint(mc, res, yaw, zoomNow);
            lastDraw = now;
            // All the "last" values are stored together here. The overlays below use lastYaw and
            // paintedZoom, so markers match the painted texture rather than the live yaw.
            lastVersion = MapStore.version();
            lastX = mc.field_1724.method_23317();
            lastZ = mc.field_1724.method_23321();
            lastYaw = yaw;
            paintedZoom = zoomNow;
        }

        VexoUI.shadow(context, 0, 0, s, s, 6, 110);
        VexoUI.rrect(context, -2, -2, s + 4, s + 4, frameR + 2,
                border ? (0xFF000000 | color) : 0xF0201E2C);
        tex.draw(context, 0, 0, s, s);
        // Soft top sheen over the terrain, clipped to the silhouette.
        VexoUI.rline(context, 0, 0, s, s, Math.min(12, frameR), 0x30FFFFFF);

        // ---- vector overlays on top of the texture ----
        double bpp = paintedZoom;
        double ang = rotate ? Math.toRadians(lastYaw + 180) : 0;
        double cos = Math.cos(ang), sin = Math.sin(ang);
        float mid = s / 2f;
        // 4 px short of the edge, so markers and clamped icons stay inside the frame.
        float rad = s / 2f - 4f;

        // Radar: players/hostiles/animals/items within the map range.
        if (players || hostiles || animals || items) {
            // Entities are first filtered by a circle of this radius in blocks. toMap() is then
            // called without clamping, so anything outside the shape is hidden rather than pinned
            // to the rim.
            double range = rad * bpp;
            for (class_1297 e : mc.field_1687.method_18112()) {
                if (e == mc.field_1724) continue;
                int c;
                int sz = 4;
                // The checks run in this order and the first match wins, so an entity matching
                // several types is controlled by the earliest toggle. The class_1309 branch comes
                // last and is covered by the animals toggle.
                if (e instanceof class_1657) {
                    if (!players) continue;
                    c = 0xFFFFFFFF;
                    sz = 5;
                } else if (e instanceof class_1569) {
                    if (!hostiles) continue;
                    c = 0xFFFF4D5E;
                } else if (e instanceof class_1542) {
                    if (!items) continue;
                    c = 0xFFFFD54F;
                    sz = 3;
                } else if (e instanceof class_1309) {
                    if (!animals) continue;
                    c = 0xFF6EE7A0;
                } else continue;
                double dx = e.method_23317() - mc.field_1724.method_23317(), dz = e.method_23321() - mc.field_1724.method_23321();
                if (dx * dx + dz * dz > range * range) continue; // outside the map
                float[] p = toMap(dx, dz, bpp, cos, sin, mid, rad, false);
                if (p == null) continue;
                int x = Math.round(p[0]), y = Math.round(p[1]);
                // Height hint: fade entities far above/below your own y.
                double dy = e.method_23318() - mc.field_1724.method_23318();
                if (heightFade && Math.abs(dy) > 6) {
                    // Beyond 6 blocks of height difference the opacity falls linearly. A 21-block
                    // gap gives k = 0.5, and the floor of 0.35 is reached at about 25.5 blocks.
                    float k = (float) Math.max(0.35, 1 - (Math.abs(dy) - 6) / 30.0);
                    c = (Math.round(255 * k) << 24) | (c & 0xFFFFFF);
                }
                if (e instanceof class_1657) {
                    // Player facing rolls around the arrow icon.
                    Matrix3x2fStack pm = context.method_51448();
                    pm.pushMatrix();
                    pm.translate(p[0], p[1]);
                    // The icon points up-right at rest, hence -45°. The other entity's yaw is
                    // taken relative to the map's orientation: lastYaw when the map rotates, 180°
                    // when north is up.
                    pm.rotate((float) Math.toRadians(e.method_36454() - (rotate ? lastYaw : 180f) - 45));
                    VexoUI.icon(context, mc.field_1772, "\uf124", 0.3F, 0.3F, 0.75F, 0xD0000000);
                    VexoUI.icon(context, mc.field_1772, "\uf124", 0, 0, 0.6F, c);
                    pm.popMatrix();
                } else {
                    // Mob / item dot with a shadow for contrast over terrain.
                    VexoUI.rrect(context, x - sz / 2 - 1, y - sz / 2 - 1, sz + 2, sz + 2, (sz + 2) / 2, 0xD0000000);
                    VexoUI.rrect(context, x - sz / 2, y - sz / 2, sz, sz, sz / 2, c);
                }
                if (heightFade && Math.abs(dy) > 3) {
                    String arrow = dy > 0 ? "▲" : "▼";
                    VexoUI.ts(context, mc.field_1772, arrow, x + sz / 2f + 0.5f, y - 3, 0.45F,
                            dy > 0 ? 0xFFB8F0FF : 0xFFFFB0B0, true);
                }
                // The name's x offset is 0.3 times its full width, which is half its width at 0.6
                // scale, so the name is centred under the marker.
                if (e instanceof class_1657 pe && playerNames) {
                    String n = pe.method_5477().getString();
                    VexoUI.ts(context, mc.field_1772, n, x - VexoUI.tw(mc.field_1772, n) * 0.3F, y + 4, 0.6F, 0xFFFFFFFF, false);
                }
            }
        }

        // Waypoint markers of the current dimension, clamped to the rim when far.
        if (showWaypoints) {
            String here = Waypoints.dim(mc);
            for (Waypoints.Wp wp : Waypoints.LIST) {
                if (!wp.visible || !wp.dim.equals(here)) continue;
                // The +0.5 aims at the centre of the waypoint's block. Clamping to rad - 3 keeps
                // far waypoints visible on the rim, so p is never null here.
                float[] p = toMap(wp.x + 0.5 - mc.field_1724.method_23317(), wp.z + 0.5 - mc.field_1724.method_23321(),
                        bpp, cos, sin, mid, rad - 3f, true);
                int c = 0xFF000000 | (wp.color & 0xFFFFFF);
                int x = Math.round(p[0]), y = Math.round(p[1]);
                VexoUI.rrect(context, x - 5, y - 5, 11, 11, 4, 0xE0000000);
                VexoUI.rrect(context, x - 4, y - 4, 9, 9, 3, c);
                // Empty names show "?". Otherwise the first character is uppercased with
                // Locale.ROOT so the result does not depend on the system language.
                String letter = wp.name.isEmpty() ? "?" : wp.name.substring(0, 1).toUpperCase(Locale.ROOT);
                // Marker colors with luma above 150 get black text and darker ones get white,
                // judged by brightness().
                VexoUI.ts(context, mc.field_1772, letter, x - VexoUI.twb(mc.field_1772, letter) * 0.3F + 0.5F, y - 2.5F,
                        0.6F, brightness(c) > 150 ? 0xFF000000 : 0xFFFFFFFF, true);
                // Name label when the marker rests INSIDE the map (not pinned
                // to the rim).
                float ex = p[0] - mid, ey = p[1] - mid;
                // A marker pinned to the rim sits at rad - 3 from the centre, so it fails this rad
                // - 8 test and gets no label.
                if (wpNames && ex * ex + ey * ey < (rad - 8f) * (rad - 8f)) {
                    String n = wp.name.length() > 12 ? wp.name.substring(0, 12) + "…" : wp.name;
                    float tw = VexoUI.tw(mc.field_1772, n) * 0.55F;
                    VexoUI.rrect(context, Math.round(x - tw / 2 - 2), y + 6, Math.round(tw + 4), 7, 3, 0xB0141320);
                    VexoUI.ts(context, mc.field_1772, n, x - tw / 2, y + 7, 0.55F, 0xFFFFFFFF, false);
                }
            }
        }

        // VexoClient friends on this server - even far away: clamped to the
        // rim, optionally labelled with their name. Green = friend, blue = party.
        if (FriendPos.show) {
            // Each friend is always clamped to the rim, so friends out of view still show their
            // direction.
            for (FriendPos.Pos f : FriendPos.here(mc)) {
                float[] p = toMap(f.x() - mc.field_1724.method_23317(), f.z() - mc.field_1724.method_23321(),
                        bpp, cos, sin, mid, rad - 3f, true);
                int x = Math.round(p[0]), y = Math.round(p[1]);
                int c = f.party() ? 0xFF55AAFF : 0xFF3DDC84;
                VexoUI.rrect(context, x - 4, y - 4, 9, 9, 4, 0xE0000000);
                VexoUI.rrect(context, x - 3, y - 3, 7, 7, 3, c);
                if (playerNames) {
                    String n = f.name();
                    VexoUI.ts(context, mc.field_1772, n, x - VexoUI.tw(mc.field_1772, n) * 0.3F, y + 5, 0.6F, c, false);
                }
            }
        }

        // Active wayfinder target: a dashed line to it + a pulsing ring at it.
        Waypoints.Wp tgt = Waypoints.target;
        if (tgt != null && tgt.dim.equals(Waypoints.dim(mc))) {
            float[] p = toMap(tgt.x + 0.5 - mc.field_1724.method_23317(), tgt.z + 0.5 - mc.field_1724.method_23321(),
                    bpp, cos, sin, mid, rad - 3f, true);
            float lx = p[0] - mid, ly = p[1] - mid;
            float len = (float) Math.sqrt(lx * lx + ly * ly);
            // Dashes are drawn every 4 px, starting 6 px out so they clear the player arrow and
            // stopping 4 px before the marker.
            for (float d = 6; d < len - 4; d += 4) { // dashes from the center toward the marker
                int dx = Math.round(mid + lx / len * d), dy = Math.round(mid + ly / len * d);
                context.method_25294(dx, dy, dx + 2, dy + 2, 0xE0FFD25A);
            }
            // The sine of time / 200 has a period of about 1.26 s, so the ring radius swings
            // between 5 and 7 px.
            float pulse = (float) (0.5 + 0.5 * Math.sin(System.currentTimeMillis() / 200.0));
            int rr = 5 + Math.round(2 * pulse);
            VexoUI.rline(context, Math.round(p[0]) - rr, Math.round(p[1]) - rr, rr * 2 + 1, rr * 2 + 1, rr, 0xFFFFD25A);
        }

        // Player arrow at the center - white with a dark shadow, turned to
        // the facing when the map is north-up.
        Matrix3x2fStack m = context.method_51448();
        m.pushMatrix();
        m.translate(mid, mid);
        // When north is up, the arrow itself turns to show the facing. When the map rotates, the
        // facing is always up and only the -45° icon correction applies.
        if (!rotate) m.rotate((float) Math.toRadians(lastYaw + 180));
        m.rotate((float) Math.toRadians(-45)); // icon points up-right at rest
        VexoUI.icon(context, mc.field_1772, "\uf124", 0.4F, 0.4F, 1.45F, 0xE0000000);
        VexoUI.icon(context, mc.field_1772, "\uf124", 0, 0, 1.15F, 0xFFFFFFFF);
        m.popMatrix();

        // Compass N/O/S/W letters at the rim.
        if (compass) {
            String[] dirs = {"N", "O", "S", "W"};
            double[][] vec = {{0, -1}, {1, 0}, {0, 1}, {-1, 0}};
            for (int i = 0; i < 4; i++) {
                // Unit directions are scaled to a million blocks at 1 block per pixel, which
                // always exceeds the rim, so each letter is clamped onto the edge. N is -z, and O,
                // S and W follow clockwise.
                float[] p = toMap(vec[i][0] * 1e6, vec[i][1] * 1e6, 1, cos, sin, mid, rad - 1f, true);
                int x = Math.round(p[0]), y = Math.round(p[1]);
                VexoUI.rrect(context, x - 5, y - 5, 11, 11, 5, i == 0 ? 0xF0E5484D : 0xE0141320); // N tinted
                VexoUI.ts(context, mc.field_1772, dirs[i], x - VexoUI.twb(mc.field_1772, dirs[i]) * 0.3F + 0.5F, y - 2.5F,
                        0.6F, 0xFFFFFFFF, true);
            }
        }

        // Cave mode is live: small corner badge so the view is never a mystery.
        if (MapStore.caveActive()) {
            int cw = VexoUI.tw(mc.field_1772, "Höhle") + 8;
            VexoUI.rrect(context, 4, 4, cw, 11, 5, 0xC0141320);
            VexoUI.ts(context, mc.field_1772, "Höhle", 8, 6, 0.8F, 0xFFB9A8FF, false);
        }

        // Zoom HUD badge, shown briefly after a step.
        long since = System.currentTimeMillis() - zoomShownAt;
        if (since < 1600) {
            // The badge holds alpha 224 for 1.2 s and then fades linearly to 0 over 0.4 s. For
            // example, at 1400 ms the alpha is 112.
            int al = since < 1200 ? 224 : (int) (224 * (1600 - since) / 400f);
            // Zoom below 1 block per pixel is shown as magnification: 0.5 becomes "x2". Otherwise
            // it is shown as a scale: 4 becomes "1:4".
            String zt = ZOOMS[zoom] < 1 ? "x" + Math.round(1 / ZOOMS[zoom]) : "1:" + Math.round(ZOOMS[zoom]);
            int zw = VexoUI.tw(mc.field_1772, zt) + 8;
            VexoUI.rrect(context, s - zw - 4, s - 15, zw, 11, 5, (al << 24) | 0x141320);
            VexoUI.ts(context, mc.field_1772, zt, s - zw, s - 13, 0.8F, (al << 24) | 0xFFFFFF, false);
        }

        // Info lines under the map - one pill with an icon per line
        // (spacing 6+11n matches baseHeight).
        int y0 = s + 6;
        if (coords) {
            String t = String.format(Locale.ROOT, "%d, %d, %d",
                    (int) Math.floor(mc.field_1724.method_23317()), (int) Math.floor(mc.field_1724.method_23318()),
                    (int) Math.floor(mc.field_1724.method_23321()));
            infoLine(context, mc, t, s, y0, "\uf3c5");
            y0 += 11;
        }
        if (direction) {
            infoLine(context, mc, facing(lastYaw), s, y0, "\uf14e");
            y0 += 11;
        }
        if (biome) {
            infoLine(context, mc, biomeName.isEmpty() ? "-" : biomeName, s, y0, "\uf1bb");
            y0 += 11;
        }
        if (clock) {
            long t = Math.floorMod(mc.field_1687.method_8532(), 24000L);
            // Tick 0 is 06:00, so 6 hours are added. Tick 18000 gives 00:00, and tick 500 gives 30
            // minutes.
            int h = (int) ((t / 1000 + 6) % 24), min = (int) ((t % 1000) * 60 / 1000);
            boolean night = t >= 12542 && t <= 23460;
            infoLine(context, mc, String.format(Locale.ROOT, "%02d:%02d%s", h, min,
                    night ? "  ·  Nacht" : ""), s, y0, night ? "\uf186" : "\uf185");
            y0 += 11;
        }
        if (light) {
            int l = mc.field_1687.method_8314(class_1944.field_9282, mc.field_1724.method_24515());
            infoLine(context, mc, "Licht " + l + (l == 0 ? "  ·  Monster möglich" : ""), s, y0, "\uf0eb");
            y0 += 11;
        }
        if (dimLine) {
            infoLine(context, mc, Waypoints.dimName(Waypoints.dim(mc)), s, y0, "\uf0ac");
            y0 += 11;
        }
        // This line is counted by infoLines() whenever a target exists. The distance is only shown
        // for a target in the current dimension; for other dimensions the dimension name is shown
        // instead.
        Waypoints.Wp tg = Waypoints.target;
        if (tg != null) {
            String d = tg.dim.equals(Waypoints.dim(mc))
                    ? Waypoints.distText(Waypoints.distance(mc, tg)) : Waypoints.dimName(tg.dim);
            infoLine(context, mc, tg.name + "  ·  " + d, s, y0, "\uf05b");
        }
    }

    private void infoLine(class_332 context, class_310 mc, String text, int s, int y, String glyph) {
        // Text is trimmed to the map width minus room for the icon and padding. The pill is text
        // width + 18 and is centred horizontally.
        String shown = VexoUI.fit(mc.field_1772, text, s - 22);
        int tw = VexoUI.tw(mc.field_1772, shown) + 18;
        int x = (s - tw) / 2;
        VexoUI.rrect(context, x, y, tw, 10, 5, 0xC0141320);
        VexoUI.icon(context, mc.field_1772, glyph, x + 6, y + 5, 0.6F, 0xFFB9A8FF);
        VexoUI.ts(context, mc.field_1772, shown, x + 12, y + 2, 0.8F, 0xFF000000 | color, false);
    }

    /**
     * Yaw 0 maps to south. Each 45° step moves one entry, and floorMod handles negative yaw: yaw
     * -90 gives -2 mod 8 = 6, which is east.
     */
    private static String facing(float yaw) {
        String[] d = {"Süden (S)", "Süd-West (SW)", "Westen (W)", "Nord-West (NW)",
                "Norden (N)", "Nord-Ost (NO)", "Osten (O)", "Süd-Ost (SO)"};
        int i = Math.floorMod(Math.round(yaw / 45f), 8);
        return d[i];
    }

    /** Rec.601 luma (0..255) - tells when a color sits on the bright side, so
     *  text on it knows whether black or white reads better. */
    private static int brightness(int c) {
        // Integer weights per thousand. White gives 255 and pure red gives 76, so red markers get
        // white text.
        return (((c >> 16) & 0xFF) * 299 + ((c >> 8) & 0xFF) * 587 + (c & 0xFF) * 114) / 1000;
    }

    /** World →screen. clampRim pins overflow to the map border (waypoints/north). */
    private float[] toMap(double dx, double dz, double bpp, double cos, double sin, float mid, float rad, boolean clampRim) {
        // This is the transpose of paint()'s rotation divided by the zoom, so it turns a world
        // offset back into the screen pixel where paint() drew that block.
        double u = (dx * cos + dz * sin) / bpp;
        double v = (-dx * sin + dz * cos) / bpp;
        boolean round = shape == 0;
        // The round map measures Euclidean distance and the square map measures the larger axis,
        // so the rim matches the shape. Example: an offset of 200 blocks east at bpp 1, no
        // rotation and rad 56 is clamped to mid + 56.
        double len = round ? Math.sqrt(u * u + v * v) : Math.max(Math.abs(u), Math.abs(v));
        if (len > rad) {
            if (!clampRim) return null; // hide instead of clamping
            u = u / len * rad;
            v = v / len * rad;
        }
        return new float[]{(float) (mid + u), (float) (mid + v)};
    }
}
