/*
 * Gives each nearby villager an on-screen label and finds the work blocks of each job. tick
 * rebuilds two lists at most once every 20 ticks: the villager-to-block links and the unclaimed
 * blocks. It scans the area around the player and pairs villagers with blocks of their job,
 * shortest distance first. render reads those lists every frame. It first builds camera basis
 * vectors and the field of view into shared fields, then draws labels, dotted lines and free-block
 * tags through project, label and dotted.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.settings.Setting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1297;
import net.minecraft.class_1646;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4184;

public final class VillagerInfo extends FeatureModule {

    /** {Berufstyp, Anzeigename, Arbeitsblock, Blockname}; Index passt zu blockJob(). */
    private static final String[][] JOBS = {
        {"armorer", "Rüstungsschmied", "blast_furnace", "Hochofen"},
        {"butcher", "Metzger", "smoker", "Räucherofen"},
        {"cartographer", "Kartograf", "cartography_table", "Kartentisch"},
        {"cleric", "Geistlicher", "brewing_stand", "Braustand"},
        {"farmer", "Bauer", "composter", "Komposter"},
        {"fisherman", "Fischer", "barrel", "Fass"},
        {"fletcher", "Pfeilmacher", "fletching_table", "Bognertisch"},
        {"leatherworker", "Gerber", "cauldron", "Kessel"},
        {"librarian", "Bibliothekar", "lectern", "Lesepult"},
        {"mason", "Steinmetz", "stonecutter", "Steinsäge"},
        {"shepherd", "Schäfer", "loom", "Webstuhl"},
        {"toolsmith", "Werkzeugschmied", "smithing_table", "Schmiedetisch"},
        {"weaponsmith", "Waffenschmied", "grindstone", "Schleifstein"},
    };

    /** Farbe pro Job (gleicher Index wie JOBS). */
    private static final int[] COLORS = {
        0xFF9AA4B1, 0xFFE07A5F, 0xFF81B29A, 0xFFB57EDC, 0xFF8BC34A,
        0xFF4FC3F7, 0xFFFFB74D, 0xFFA1887F, 0xFF7C5CFF, 0xFFB0BEC5,
        0xFFF48FB1, 0xFF90A4AE, 0xFFE57373,
    };

    /**
     * The four fields below are read and written only through the setting lambdas in the
     * constructor and are checked on each tick or render.
     */
    private float range = 32.0f;
    private boolean lines = true;
    private boolean freeBlocks = true;
    private boolean levels = true;

    /** Link Dorfbewohner → besetzter Arbeitsblock (block = null, wenn kein Block zugeordnet). */
    private record Link(class_1297 villager, int job, class_2338 block) {}

    /**
     * Rebuilt by tick and read by render; a villager whose job index is -1 stays here with a null
     * block.
     */
    private final List<Link> links = new ArrayList<>();
    /** Freie (unbesetzte) Arbeitsblöcke + ihr Index in JOBS. */
    private final List<class_2338> free = new ArrayList<>();
    /**
     * Parallel to free: freeJob.get(i) is the JOBS index of free.get(i), so both lists are always
     * cleared and filled together.
     */
    private final List<Integer> freeJob = new ArrayList<>();
    /**
     * Starts at 0, so the first enabled tick decrements to -1 and recomputes at once; after that,
     * 19 ticks are skipped between scans.
     */
    private int timer;

    // aktuelle Kamera-Parameter für die World→Screen-Projektion
    private double fx, fy, fz, rx, rz, ux, uy, uz, tanHalf, aspect;
    private class_243 eye;
    /**
     * Screen size in pixels, set in render before any project call, since project scales by these.
     */
    private int sw, sh;

    VillagerInfo() {
        super("villagerinfo", "Dorfbewohner-Jobs");
        addSetting(Setting.slider("range", "Reichweite", 8, 64, 4, " Bl.", () -> range, v -> range = v));
        addSetting(Setting.toggle("lines", "Linie zum Arbeitsblock", () -> lines, v -> lines = v));
        addSetting(Setting.toggle("free", "Freie Arbeitsblöcke markieren", () -> freeBlocks, v -> freeBlocks = v));
        addSetting(Setting.toggle("levels", "Level anzeigen", () -> levels, v -> levels = v));
    }

    /** Job-Index aus dem Berufe-Typ (ohne Namespace) — -1 für Nichtsnutz/unbekannt. */
    private static int jobIndex(String profession) {
        // Strips everything up to the first colon, e.g. "ns:farmer" becomes "farmer" and matches
        // index 4; a string with no colon is compared as is.
        String p = profession.contains(":") ? profession.substring(profession.indexOf(':') + 1) : profession;
        for (int i = 0; i < JOBS.length; i++) {
            if (JOBS[i][0].equals(p)) return i;
        }
        return -1;
    }

    /** Zu welchem Job gehört dieser Blockzustand als Arbeitsblock (oder -1)? */
    private static int blockJob(class_2680 state) {
        // Compares block identity and returns the same index order as JOBS, so
        // JOBS[blockJob(s)][3] names the block; index 7 accepts four different blocks.
        class_2248 block = state.method_26204();
        if (block == class_2246.field_16333) return 0;
        if (block == class_2246.field_16334) return 1;
        if (block == class_2246.field_16336) return 2;
        if (block == class_2246.field_10333) return 3;
        if (block == class_2246.field_17563) return 4;
        if (block == class_2246.field_16328) return 5;
        if (block == class_2246.field_16331) return 6;
        if (block == class_2246.field_10593 || block == class_2246.field_27097
                || block == class_2246.field_27098 || block == class_2246.field_27878) return 7;
        if (block == class_2246.field_16330) return 8;
        if (block == class_2246.field_16335) return 9;
        if (block == class_2246.field_10083) return 10;
        if (block == class_2246.field_16329) return 11;
        if (block == class_2246.field_16337) return 12;
        return -1;
    }

    @Override
    public void tick(class_310 mc) {
        // Clearing here means a disabled module leaves nothing for render to draw once it is
        // enabled again before the next scan.
        if (!enabled || mc.field_1724 == null || mc.field_1687 == null) {
            links.clear();
            free.clear();
            freeJob.clear();
            return;
        }
        // Nur alle 20 Ticks neu berechnen.
        if (--timer > 0) return;
        timer = 20;

        int r = Math.round(range);
        class_2338 center = mc.field_1724.method_24515();

        // 1. Alle Arbeitsblöcke in der Umgebung einsammeln.
        Map<Integer, List<class_2338>> blocks = new HashMap<>();
        class_2338.class_2339 pos = new class_2338.class_2339();
        // The vertical scan is capped at 12 while the horizontal one uses the full range; at range
        // 64 this reads 129 × 129 × 25 = 416,025 block states per scan.
        int vr = Math.min(r, 12);
        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                for (int y = -vr; y <= vr; y++) {
                    pos.method_10103(center.method_10263() + x, center.method_10264() + y, center.method_10260() + z);
                    int job = blockJob(mc.field_1687.method_8320(pos));
                    // pos is one mutable position reused for every read, so an immutable copy must
                    // be stored, or every entry would alias the last position.
                    if (job >= 0) blocks.computeIfAbsent(job, k -> new ArrayList<>()).add(pos.method_10062());
                }
            }
        }

        // 2. Jedem Dorfbewohner den nächstgelegenen freien Arbeitsblock seines
        //    Berufs zuordnen (kürzeste Entfernungen zuerst).
        links.clear();
        List<Object[]> want = new ArrayList<>(); // {entity, job}
        for (class_1297 e : mc.field_1687.method_18112()) {
            if (!(e instanceof class_1646 v)) continue;
            // Compares squared distances; at range 32 a villager more than 1024 squared blocks (32
            // blocks) from the player is ignored.
            if (e.method_5858(mc.field_1724) > (double) r * r) continue;
            int job = jobIndex(v.method_7231().comp_3521().method_55840());
            want.add(new Object[]{e, job});
        }
        Set<class_2338> taken = new HashSet<>();
        // Each pair holds the squared distance, the index into want and an index into pairBlocks,
        // with all three stored as doubles and cast back below.
        List<double[]> pairs = new ArrayList<>(); // {dist², wantIndex, blockIndex}
        List<class_2338> pairBlocks = new ArrayList<>();
        for (int i = 0; i < want.size(); i++) {
            class_1297 villager = (class_1297) want.get(i)[0];
            int job = (int) want.get(i)[1];
            if (job < 0) continue;
            for (class_2338 b : blocks.getOrDefault(job, List.of())) {
                pairs.add(new double[]{b.method_40081(villager.method_23317(), villager.method_23318(), villager.method_23321()), i, pairBlocks.size()});
                pairBlocks.add(b);
            }
        }
        // Greedy matching: after sorting by distance, a pair is accepted only if neither its
        // villager nor its block is used yet. The closest villager-block pairs are therefore fixed
        // first, and each block serves at most one villager.
        pairs.sort((a, b) -> Double.compare(a[0], b[0]));
        java.util.Set<Integer> done = new java.util.HashSet<>();
        for (double[] p : pairs) {
            int i = (int) p[1];
            class_2338 b = pairBlocks.get((int) p[2]);
            if (done.contains(i) || taken.contains(b)) continue;
            // Pairs farther than 48 blocks (2304 squared) are never linked, even if no other block
            // of that job exists.
            if (p[0] > 48.0 * 48.0) continue;
            done.add(i);
            taken.add(b);
            links.add(new Link((class_1297) want.get(i)[0], (int) want.get(i)[1], b));
        }
        // Villagers with no accepted pair, including every villager whose job index is -1, still
        // get a Link with a null block so render can label them.
        for (int i = 0; i < want.size(); i++) {
            if (!done.contains(i)) links.add(new Link((class_1297) want.get(i)[0], (int) want.get(i)[1], null));
        }

        // 3. Blöcke ohne Nutzer → freie Arbeitsplätze.
        free.clear();
        freeJob.clear();
        // Any scanned block that the matching did not take is reported as free, whatever villager
        // may stand near it.
        for (var en : blocks.entrySet()) {
            for (class_2338 b : en.getValue()) {
                if (!taken.contains(b)) {
                    free.add(b);
                    freeJob.add(en.getKey());
                }
            }
        }
    }

    /** Projiziert einen Weltpunkt auf den Bildschirm — null hinter der Kamera oder außerhalb des Bildes. */
    private float[] project(double x, double y, double z) {
        // Takes the offset from the camera eye onto the forward axis for depth and onto the right
        // and up axes for lateral position. The right axis has no y part, so dy does not enter lx.
        double dx = x - eye.field_1352, dy = y - eye.field_1351, dz = z - eye.field_1350;
        double depth = dx * fx + dy * fy + dz * fz;
        // Points closer than 0.3 along the view axis, or behind it, are rejected so the later
        // division by depth cannot blow up or flip sign.
        if (depth < 0.3) return null;
        double lx = dx * rx + dz * rz;
        double ly = dx * ux + dy * uy + dz * uz;
        double nx = lx / (depth * tanHalf * aspect);
        double ny = ly / (depth * tanHalf);
        // Allows 20% overshoot past each edge, so a point just off-screen still yields coordinates
        // instead of null.
        if (Math.abs(nx) > 1.2 || Math.abs(ny) > 1.2) return null;
        // Maps normalised coordinates to pixels; y is inverted. For example, nx = 0 and ny = 1
        // give x = sw/2 and y = 0, the top centre.
        float sx = (float) ((nx * 0.5 + 0.5) * sw);
        float sy = (float) ((0.5 - ny * 0.5) * sh);
        return new float[]{sx, sy};
    }

    @Override
    public void render(class_332 context, class_310 mc) {
        if (!enabled || mc.field_1724 == null || mc.field_1687 == null) return;
        if (mc.field_1690.field_1842) return;
        if (links.isEmpty() && free.isEmpty()) return;

        class_4184 cam = mc.field_1773.method_19418();
        eye = cam.method_71156();
        double yaw = Math.toRadians(cam.method_19330());
        double pitch = Math.toRadians(cam.method_19329());
        // Forward vector from yaw and pitch; right is horizontal, and up is right × forward. At
        // yaw 0 and pitch 0 this gives forward (0,0,1), right (-1,0,0) and up (0,1,0).
        fx = -Math.sin(yaw) * Math.cos(pitch);
        fy = -Math.sin(pitch);
        fz = Math.cos(yaw) * Math.cos(pitch);
        rx = -Math.cos(yaw);
        rz = -Math.sin(yaw);
        ux = -rz * fy;
        uy = rz * fx - rx * fz;
        uz = rx * fy;
        sw = context.method_51421();
        sh = context.method_51443();
        // Beim Zoom das tatsächlich gerenderte Sichtfeld verwenden.
        float fovDeg = Zoom.renderFov() > 0 ? Zoom.renderFov()
                : mc.field_1690.method_41808().method_41753() / Zoom.divisor();
        tanHalf = Math.tan(Math.toRadians(fovDeg) / 2.0);
        aspect = (double) sw / (double) sh;

        class_327 font = mc.field_1772;

        // Dorfbewohner: Etikett über dem Kopf + gepunktete Linie zum Arbeitsplatz.
        for (Link l : links) {
            class_1297 villager = l.villager();
            // Links live until the next scan, so entities for which method_31481 is true are
            // skipped rather than drawn.
            if (villager.method_31481()) continue;

            // The head anchor sits 0.55 above the entity's height; the line starts 6 px below it
            // so it does not cover the label.
            float[] head = project(villager.method_23317(), villager.method_23318() + villager.method_17682() + 0.55, villager.method_23321());
            int color = l.job() >= 0 ? COLORS[l.job()] : 0xFFB0B0B0;

            if (l.block() != null && lines) {
                float[] blk = project(l.block().method_10263() + 0.5, l.block().method_10264() + 1.05, l.block().method_10260() + 0.5);
                if (head != null && blk != null) {
                    dotted(context, head[0], head[1] + 6, blk[0], blk[1], color);
                }
                if (blk != null) {
                    // l.block() is non-null only for villagers with a job index of 0 or more,
                    // because only those were paired, so indexing JOBS here is in range.
                    String t = JOBS[l.job()][3];
                    label(context, font, t, blk[0], blk[1] - 10, color, 0xA0000000);
                }
            }

            if (head == null) continue;
            String t;
            if (l.job() >= 0) {
                t = JOBS[l.job()][1];
                if (levels && villager instanceof class_1646 ve) {
                    t += " · Lv " + ve.method_7231().comp_3522();
                }
                if (l.block() == null) t += " (kein Block in der Nähe)";
            } else {
                String prof = villager instanceof class_1646 ve
                        ? ve.method_7231().comp_3521().method_55840() : "";
                // Villagers with job index -1 are split by the raw profession string: one ending
                // in "nitwit" gets its own text, and all others are shown as jobless.
                t = prof.endsWith("nitwit") ? "Nichtsnutz (kann keinen Job)" : "Arbeitslos";
            }
            label(context, font, t, head[0], head[1] - 4, color, 0xB0000000);
        }

        // Freie Arbeitsplätze: dezentes Etikett direkt am Block.
        if (freeBlocks) {
            for (int i = 0; i < free.size(); i++) {
                class_2338 b = free.get(i);
                float[] p = project(b.method_10263() + 0.5, b.method_10264() + 1.05, b.method_10260() + 0.5);
                if (p == null) continue;
                label(context, font, JOBS[freeJob.get(i)][3] + " · frei",
                        p[0], p[1] - 10, 0xFFFFD54F, 0xA0000000);
            }
        }
    }

    /**
     * Centres the text on x and draws a background box from 2 px above the text to 9 px below y0.
     * A 1 px strip in the job colour follows under the box, then the text in white without shadow.
     */
    private static void label(class_332 ctx, class_327 f, String t, float x, float y, int color, int bg) {
        int w = f.method_1727(t);
        int x0 = Math.round(x - w / 2f);
        int y0 = Math.round(y);
        ctx.method_25294(x0 - 3, y0 - 2, x0 + w + 2, y0 + 9, bg);
        ctx.method_25294(x0 - 3, y0 + 9, x0 + w + 2, y0 + 10, color);
        ctx.method_51433(f, t, x0, y0, 0xFFFFFFFF, false);
    }

    /** Gestrichelte Verbindungslinie als kleine Punkte — bei ~3 px Abstand. */
    private static void dotted(class_332 ctx, float x0, float y0, float x1, float y1, int color) {
        // Spaces dots about 3 px apart, capped at 400 steps. A 90 px line gives n = 30, so 31 dots
        // of 2×2 px are drawn; under 3 px, n = 0 and a single dot is drawn at the start.
        double len = Math.hypot(x1 - x0, y1 - y0);
        int n = (int) Math.min(400, len / 3.0);
        for (int i = 0; i <= n; i++) {
            float t = n == 0 ? 0 : (float) i / n;
            int x = Math.round(x0 + (x1 - x0) * t);
            int y = Math.round(y0 + (y1 - y0) * t);
            ctx.method_25294(x, y, x + 2, y + 2, color);
        }
    }
}
