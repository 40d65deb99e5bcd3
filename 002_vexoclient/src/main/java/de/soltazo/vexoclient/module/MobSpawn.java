/*
 * Scans blocks around the player to find floor spots where monsters could spawn now or only at
 * night, draws them as ground crosses, and shows a panel of likely mobs for the current dimension
 * and biome. tick() refreshes the biome, the state of the player's own block and the spots list
 * every tenth tick; render() draws from that list, and drawContent() writes the panel. An optional
 * sphere mode counts spawn surfaces in a 24 to 128 block shell around the player or a saved AFK
 * point. It spreads that count over several ticks through scanCol, sumNow and sumNight, and
 * publishes totals to lastNow and lastNight when a pass ends. state() is the single classifier
 * behind the standing check, the marker scan and the sphere count.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.gui.VexoUI;
import de.soltazo.vexoclient.gui.WorldProj;
import de.soltazo.vexoclient.settings.Setting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1299;
import net.minecraft.class_1944;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3481;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_638;

/**
 * Markiert auf dem Boden, wo Monster spawnen können.
 * Rote Kreuze = jetzt, gelb = nur nachts.
 */
public final class MobSpawn extends Module {

    /**
     * Setting values live in these fields; the constructor binds each one to a setting through a
     * getter and a setter lambda.
     */
    private boolean markers = true;
    private float radius = 16;
    private boolean nightToo = true;
    private boolean panel = true;
    /** aus: Punkte nur dort, wo du freie Sicht drauf hast, nicht hinter Wänden */
    private boolean throughWalls = false;
    /** int[]{x, y, z, state 1=nur nachts 2=jetzt} */
    private final List<int[]> spots = new ArrayList<>();
    /**
     * Tick counter; only every tenth tick runs the biome lookup and the marker rescan.
     */
    private int scanTick;
    /**
     * biomeKey is the biome path passed to mobsFor; biomeName is the translated display text. Both
     * fall back to empty if the lookup throws.
     */
    private String biomeKey = "", biomeName = "";
    /** 0 sicher, 1 nur nachts, 2 JETZT möglich – für den Hier-Balken */
    private int hereState;
    /**
     * Block light at the player's position, shown only in the "safe" status text.
     */
    private int hereLight;
    /**
     * Tallies of the entries in spots, rebuilt together with the list on each rescan.
     */
    private int countNow, countNight;

    /* Spawn-Kugel: zeigt die Zone, in der Monster spawnen können — um dich herum
     * oder um deinen AFK-Punkt — und zählt die Spawn-Flächen darin. */
    private boolean sphere = false;
    private boolean sphereLines = true;
    public int afkKey = -1;
    private final KeyPoll afkPoll = new KeyPoll();
    /**
     * Stays null until the AFK key is pressed; afkDim records the dimension so center() ignores
     * the point in any other dimension.
     */
    private class_2338 afk;
    private String afkDim = "";
    /** Zähl-Fortschritt über mehrere Ticks verteilt */
    private int scanCol = -1, sumNow, sumNight;
    /**
     * -1 means no full pass has finished yet, so the panel shows the running sumNow with "zählt"
     * instead.
     */
    private int lastNow = -1, lastNight = -1;
    /**
     * The sphere scan walks a square of 257 × 257 columns, 66049 in total, and keeps only those
     * inside this radius.
     */
    private static final int SPHERE_R = 128;
    /** innerhalb davon spawnen keine Monster */
    private static final int SPHERE_IN = 24;

    /**
     * Radius is a slider from 6 to 32 in steps of 2; tick() rounds it before use.
     */
    MobSpawn() {
        super("mobspawn", "Mob-Spawn", false, 6, 160);
        addSetting(Setting.toggle("markers", "Spawn-Stellen auf dem Boden markieren", () -> markers, v -> markers = v)
                .tip("Rotes Kreuz = hier können jetzt Monster spawnen. Gelb = nur nachts (zu viel Himmelslicht am Tag)."));
        addSetting(Setting.toggle("night", "Auch „nur nachts“ zeigen (gelb)", () -> nightToo, v -> nightToo = v));
        addSetting(Setting.slider("radius", "Bereich", 6, 32, 2, " Blöcke", () -> radius, v -> radius = v));
        addSetting(Setting.toggle("walls", "Auch hinter Wänden zeigen", () -> throughWalls, v -> throughWalls = v));
        addSetting(Setting.toggle("panel", "Liste: welche Mobs hier spawnen", () -> panel, v -> panel = v));
        addSetting(Setting.toggle("sphere", "Spawn-Kugel (für AFK-Farmen)", () -> sphere, v -> sphere = v)
                .tip("Monster spawnen nur 24-128 Blöcke von dir entfernt. Zeigt die Kugel um deinen AFK-Punkt und zählt alle Spawn-Flächen darin - je weniger, desto besser läuft die Farm."));
        addSetting(Setting.key("afkkey", "Taste: AFK-Punkt hier setzen", () -> afkKey, v -> afkKey = v)
                .tip("Ohne AFK-Punkt ist die Kugel um dich herum."));
        addSetting(Setting.toggle("spherelines", "Kugel-Umriss zeigen", () -> sphereLines, v -> sphereLines = v));
    }

    @Override protected int style() { return 4; }

    /** Mobs nach Dimension + Biom. {Name, Hinweis}, {Name, ""} = normaler Fall. */
    private static List<String[]> mobsFor(String dim, String biome) {
        List<String[]> out = new ArrayList<>();
        // A null or failed biome lookup becomes "", which falls to the default Nether branch or
        // the plain overworld list.
        String b = biome == null ? "" : biome;
        if (dim.endsWith("the_nether")) {
            switch (b) {
                case "crimson_forest" -> { out.add(new String[]{"Piglin", ""}); out.add(new String[]{"Hoglin", ""}); out.add(new String[]{"Zombifizierter Piglin", ""}); }
                case "warped_forest" -> { out.add(new String[]{"Enderman", ""}); out.add(new String[]{"Schreiter", "auf Lava"}); }
                case "soul_sand_valley" -> { out.add(new String[]{"Skelett", ""}); out.add(new String[]{"Ghast", ""}); out.add(new String[]{"Enderman", "selten"}); }
                case "basalt_deltas" -> { out.add(new String[]{"Magmawürfel", ""}); out.add(new String[]{"Ghast", ""}); }
                default -> { // Nether Wastes & Rest
                    out.add(new String[]{"Zombifizierter Piglin", ""}); out.add(new String[]{"Ghast", ""});
                    out.add(new String[]{"Magmawürfel", ""}); out.add(new String[]{"Piglin", ""});
                    out.add(new String[]{"Enderman", "selten"});
                }
            }
            // Appended after every Nether branch, including the default.
            out.add(new String[]{"Lohe & Witherskelett", "nur in Netherfestungen"});
            return out;
        }
        if (dim.endsWith("the_end")) {
            out.add(new String[]{"Enderman", ""});
            out.add(new String[]{"Shulker", "nur in Endstädten"});
            return out;
        }
        // These two biomes return before the overworld list, so they show only their single entry.
        if (b.equals("mushroom_fields")) { out.add(new String[]{"Keine Monster", "Pilzland ist sicher"}); return out; }
        if (b.equals("deep_dark")) { out.add(new String[]{"Keine normalen Monster", "Warden nur durch Sculk-Kreischer"}); return out; }
        // Oberwelt
        boolean desert = b.equals("desert");
        boolean snowy = b.contains("snowy") || b.contains("frozen") || b.contains("ice_spikes");
        out.add(new String[]{desert ? "Wüstenzombie" : "Zombie", desert ? "statt normaler Zombies" : ""});
        out.add(new String[]{snowy ? "Eiswanderer" : "Skelett", snowy ? "statt normaler Skelette (Himmel frei)" : ""});
        out.add(new String[]{"Creeper", ""});
        out.add(new String[]{"Spinne", ""});
        out.add(new String[]{"Enderman", "selten"});
        out.add(new String[]{"Hexe", "selten"});
        out.add(new String[]{"Zombiedorfbewohner", "selten"});
        if (b.contains("swamp")) { out.add(new String[]{"Schleim", "nachts, bei Vollmond öfter"}); out.add(new String[]{"Sumpfskelett", ""}); }
        else out.add(new String[]{"Schleim", "nur in Schleim-Chunks unter Y 40"});
        if (b.contains("ocean") || b.contains("river") || b.contains("dripstone"))
            out.add(new String[]{"Ertrunkener", "im Wasser"});
        if (b.contains("ocean") && !b.contains("frozen"))
            out.add(new String[]{"Wächter", "nur an Ozeanmonumenten"});
        return out;
    }

    @Override
    public void tick(class_310 mc) {
        if (!enabled || mc.field_1724 == null || mc.field_1687 == null) return;
        // The key is polled only while field_1755 is null. Setting -1 on scanCol restarts the
        // sphere count from the new center and discards the partial sums of the old one.
        if (mc.field_1755 == null && afkPoll.pressed(mc, afkKey)) {
            afk = mc.field_1724.method_24515();
            afkDim = Waypoints.dim(mc);
            scanCol = -1; // Zählung neu starten
            mc.field_1724.method_7353(class_2561.method_43470(
                    "AFK-Punkt gesetzt: " + afk.method_10263() + " " + afk.method_10264() + " " + afk.method_10260()), true);
        }
        // Runs on every tick, before the throttle below, so the sphere count advances even on
        // ticks that skip the marker rescan.
        if (sphere) sphereScan(mc);
        // Pre-increment, so the first rescan happens on tick 10, then 20 and so on.
        if (++scanTick % 10 != 0) return;
        try {
            biomeKey = mc.field_1687.method_23753(mc.field_1724.method_24515()).method_40230()
                    .map(k -> k.method_29177().method_12832()).orElse("");
            biomeName = mc.field_1687.method_23753(mc.field_1724.method_24515()).method_40230()
                    .map(k -> class_2561.method_43471("biome." + k.method_29177().method_12836() + "." + k.method_29177().method_12832()).getString())
                    .orElse("");
        } catch (RuntimeException e) { biomeKey = ""; biomeName = ""; }
        // Cleared before the markers check, so turning markers off empties the list and counts at
        // the next rescan while the status bar still updates.
        spots.clear(); countNow = 0; countNight = 0;
        class_2338 me = mc.field_1724.method_24515();
        hereState = state(mc, me);
        hereLight = mc.field_1687.method_8314(class_1944.field_9282, me);
        if (!markers) return;
        // With radius 16 this checks a disc of dx² + dz² ≤ 256, and for each column the 11 layers
        // from 6 below to 4 above the feet.
        int r = Math.round(radius);
        class_243 eye = mc.field_1724.method_33571();
        class_2338.class_2339 p = new class_2338.class_2339();
        for (int dx = -r; dx <= r; dx++) for (int dz = -r; dz <= r; dz++) {
            if (dx * dx + dz * dz > r * r) continue;
            for (int dy = -6; dy <= 4; dy++) {
                p.method_10103(me.method_10263() + dx, me.method_10264() + dy, me.method_10260() + dz);
                int st = state(mc, p);
                if (st == 0 || (st == 1 && !nightToo)) continue;
                // With the sphere on, markers are limited to the shell that the sphere counts. d2
                // is a squared distance to the center block's middle, so it is compared with
                // squared radii.
                if (sphere) { // nur Flächen innerhalb der Kugel
                    class_2338 c0 = center(mc);
                    double d2 = p.method_40081(c0.method_10263() + 0.5, c0.method_10264() + 0.5, c0.method_10260() + 0.5);
                    if (d2 < SPHERE_IN * SPHERE_IN || d2 > SPHERE_R * SPHERE_R) continue;
                }
                // A ray goes from the eye to a point 0.3 above the spot. The spot is dropped when
                // the hit is of type field_1332 on any block other than the floor block beneath p,
                // which is the block state() checked.
                if (!throughWalls) { // zeigt nur, was du auch wirklich sehen könntest
                    class_243 c = new class_243(p.method_10263() + 0.5, p.method_10264() + 0.3, p.method_10260() + 0.5);
                    class_3965 hit = mc.field_1687.method_17742(new class_3959(
                            eye, c, class_3959.class_3960.field_23142,
                            class_3959.class_242.field_1348, mc.field_1724));
                    if (hit.method_17783() == class_239.class_240.field_1332
                            && !hit.method_17777().equals(p.method_10074())) continue;
                }
                spots.add(new int[]{p.method_10263(), p.method_10264(), p.method_10260(), st});
                if (st == 2) countNow++; else countNight++;
                // Returning here stops the whole scan, so spots and counts cover only the area
                // scanned before the limit was reached.
                if (spots.size() > 1500) return; // Sicherung: nie die Grafik zumüllen
            }
        }
    }

    /** Bezugspunkt der Kugel: AFK-Punkt wenn in dieser Dimension gesetzt, sonst du */
    private class_2338 center(class_310 mc) {
        return afk != null && afkDim.equals(Waypoints.dim(mc)) ? afk : mc.field_1724.method_24515();
    }

    /** Zählt die Spawn-Flächen in der Kugel, verteilt über mehrere Ticks.
     * Spalten in nicht geladenen Chunks werden übersprungen. */
    private void sphereScan(class_310 mc) {
        class_2338 c = center(mc);
        int side = SPHERE_R * 2 + 1;
        int cols = side * side;
        if (scanCol < 0 || scanCol >= cols) { // neuer Durchlauf
            // Totals are published only when a pass reaches the last column; a reset through −1
            // skips this.
            if (scanCol >= cols) { lastNow = sumNow; lastNight = sumNight; }
            scanCol = 0; sumNow = 0; sumNight = 0;
        }
        class_2338.class_2339 p = new class_2338.class_2339();
        // The vertical range is clamped to the world's height limits, so columns near the bottom
        // or top are shortened.
        int minY = Math.max(mc.field_1687.method_31607(), c.method_10264() - SPHERE_R);
        int maxY = Math.min(mc.field_1687.method_31600(), c.method_10264() + SPHERE_R);
        int budget = 40000; // Blöcke pro Tick – hält die Framerate ruhig
        while (budget > 0 && scanCol < cols) {
            int dx = scanCol % side - SPHERE_R, dz = scanCol / side - SPHERE_R;
            scanCol++;
            int h2 = dx * dx + dz * dz;
            if (h2 > SPHERE_R * SPHERE_R) continue;
            int x = c.method_10263() + dx, z = c.method_10260() + dz;
            // x >> 4 and z >> 4 give chunk coordinates. Unloaded columns add nothing, so the count
            // covers only the loaded part of the sphere.
            if (!mc.field_1687.method_2935().method_12123(x >> 4, z >> 4)) continue;
            // Vertical half-height of the sphere at this column. With h2 = 0 it is 128; with dx =
            // dz = 64, h2 = 8192 and span = (int) √8192 = 90.
            int span = (int) Math.sqrt(SPHERE_R * SPHERE_R - h2);
            for (int y = Math.max(minY, c.method_10264() - span); y <= Math.min(maxY, c.method_10264() + span); y++) {
                budget--;
                int dy = y - c.method_10264();
                // Blocks inside the 24 block inner sphere use budget but are never classified.
                if (h2 + dy * dy < SPHERE_IN * SPHERE_IN) continue; // innen spawnt nichts
                p.method_10103(x, y, z);
                int st = state(mc, p);
                if (st == 2) sumNow++; else if (st == 1) sumNight++;
            }
        }
    }

    /** 0 = hier spawnt nichts, 1 = nur nachts, 2 = jetzt. */
    private static int state(class_310 mc, class_2338 p) {
        class_638 w = mc.field_1687;
        var at = w.method_8320(p);
        if (!at.method_26220(w, p).method_1110() || !at.method_26227().method_15769()
                || at.method_26219() || at.method_26164(class_3481.field_24459)) return 0;
        var up = w.method_8320(p.method_10084());
        if (!up.method_26220(w, p.method_10084()).method_1110() || !up.method_26227().method_15769()) return 0;
        var down = w.method_8320(p.method_10074());
        if (!down.method_26206(w, p.method_10074(), class_2350.field_11036)
                || !down.method_26170(w, p.method_10074(), class_1299.field_6051)) return 0;
        int block = w.method_8314(class_1944.field_9282, p);
        boolean nether = w.method_27983().method_29177().method_12832().equals("the_nether");
        // The Nether ignores sky light: block light 11 or lower counts as "now".
        if (nether) return block <= 11 ? 2 : 0; // im Nether zählt nur Blocklicht
        if (block > 0) return 0; // die meisten Mobs spawnen bei Blocklicht 1+ nicht
        // The value from method_8594 is subtracted from sky light. For example, sky 15 minus 0
        // gives 15 > 7, so the result is 1 (night only); 15 minus 11 gives 4, so the result is 2
        // (now). Dimensions other than the Nether, the End included, take this path.
        int sky = w.method_8314(class_1944.field_9284, p) - w.method_8594();
        return sky <= 7 ? 2 : 1; // sonst erst nachts dunkel genug
    }

    @Override
    public void render(class_332 ctx, class_310 mc) {
        if (enabled && markers && mc.field_1724 != null && WorldProj.begin(ctx, mc)) {
            for (int[] s : spots) {
                // Red for "now", yellow otherwise; state 1 entries exist only when nightToo was on
                // during the scan.
                int col = s[3] == 2 ? 0xD0FF4D5A : 0xB0FFC83D;
                double y = s[1] + 0.03;
                // Each diagonal of the cross gets 7 dots, with t running from 0.15 to 0.85 in
                // steps of 0.7 / 6. The extra 0.03 lifts them off the floor surface.
                for (int i = 0; i <= 6; i++) { // Kreuz auf dem Boden
                    double t = 0.15 + i * 0.7 / 6;
                    dot(ctx, s[0] + t, y, s[2] + t, col);
                    dot(ctx, s[0] + t, y, s[2] + 1 - t, col);
                }
            }
        }
        // Spawn-Kugel als Drahtgitter
        if (enabled && sphere && sphereLines && mc.field_1724 != null && WorldProj.begin(ctx, mc)) {
            class_2338 c = center(mc);
            drawSphere(ctx, c, SPHERE_R, 0x90FF5A5A, 15); // Monster-Schwelle
            drawSphere(ctx, c, SPHERE_IN, 0xB03DDC84, 30); // darin spawnt nichts
            // AFK-Punkt als Bezugspunkt zeigen
            if (afk != null)
                dot(ctx, c.method_10263() + 0.5, c.method_10264() + 0.1, c.method_10260() + 0.5, 0xFFFFD25A);
        }
        // Panel drawing is handed to super.render only when the panel setting is on; markers and
        // sphere are drawn regardless.
        if (panel) super.render(ctx, mc);
    }

    /** Kugel als Punkt-Drahtgitter aus Breiten- und Längenkreisen. */
    private static void drawSphere(class_332 ctx, class_2338 c, int r, int color, int stepDeg) {
        double cx = c.method_10263() + 0.5, cy = c.method_10264() + 0.5, cz = c.method_10260() + 0.5;
        int dots = Math.max(48, r * 2);
        // Breitenkreise und ein paar Meridiane reichen als Drahtgitter
        for (int lat = -90 + stepDeg; lat < 90; lat += stepDeg) {
            double y = Math.sin(Math.toRadians(lat)) * r;
            double rr = Math.cos(Math.toRadians(lat)) * r;
            for (int i = 0; i < dots; i++) {
                double a = i * Math.PI * 2 / dots;
                far(ctx, cx + Math.cos(a) * rr, cy + y, cz + Math.sin(a) * rr, color);
            }
        }
        for (int lon = 0; lon < 180; lon += stepDeg) {
            double ca = Math.cos(Math.toRadians(lon)), sa = Math.sin(Math.toRadians(lon));
            for (int i = 0; i < dots; i++) {
                double a = i * Math.PI * 2 / dots;
                double h = Math.cos(a) * r;
                far(ctx, cx + h * ca, cy + Math.sin(a) * r, cz + h * sa, color);
            }
        }
    }

    /**
     * Unlike dot(), this has no distance cutoff, so the 128 block sphere stays visible; points
     * nearer than 40 get a 2-pixel square.
     */
    private static void far(class_332 ctx, double x, double y, double z, int color) {
        if (!WorldProj.project(x, y, z)) return;
        int sx = Math.round(WorldProj.sx), sy = Math.round(WorldProj.sy);
        int k = WorldProj.depth < 40 ? 2 : 1;
        ctx.method_25294(sx, sy, sx + k, sy + k, color);
    }

    /** In der Welt verankerter Punkt, nur bis 48 Blöcke Entfernung */
    private static void dot(class_332 ctx, double x, double y, double z, int color) {
        if (!WorldProj.project(x, y, z) || WorldProj.depth >= 48) return;
        int sx = Math.round(WorldProj.sx), sy = Math.round(WorldProj.sy);
        int k = WorldProj.depth < 8 ? 2 : 1;
        ctx.method_25294(sx, sy, sx + k, sy + k, color);
    }

    private List<String[]> list(class_310 mc) {
        // Uses the full namespaced id, which mobsFor matches by suffix; with no world it assumes
        // the overworld.
        String dim = mc.field_1687 == null ? "minecraft:overworld" : mc.field_1687.method_27983().method_29177().toString();
        return mobsFor(dim, biomeKey);
    }

    @Override public int baseWidth(class_310 mc) { return 168; }
    /**
     * A 46-pixel header, 10 pixels per mob row and 4 pixels of padding; without a world, 6 rows
     * are assumed.
     */
    @Override public int baseHeight(class_310 mc) { return 46 + (mc.field_1687 == null ? 6 : list(mc).size()) * 10 + 4; }

    @Override
    protected void drawContent(class_332 ctx, class_310 mc) {
        class_327 font = mc.field_1772;
        int w = baseWidth(mc), h = baseHeight(mc);
        if (background) {
            VexoUI.shadow(ctx, 0, 0, w, h, 5, 0x5A);
            VexoUI.rrect(ctx, 0, 0, w, h, 8, 0xE6121119);
            VexoUI.rline(ctx, 0, 0, w, h, 8, 0x1AFFFFFF);
        }
        VexoUI.tb(ctx, font, "Mob-Spawn", 8, 6, 0xFFFFFFFF);
        String bn = biomeName.isEmpty() ? "" : biomeName;
        // The biome name is drawn at 0.75 scale, right-aligned 8 pixels from the edge, with its
        // width capped at 90 before scaling.
        VexoUI.ts(ctx, font, VexoUI.fit(font, bn, 90), w - 8 - Math.min(90, VexoUI.tw(font, bn)) * 0.75f, 7, 0.75f, 0xFF8E8CA2, false);
        // Hier-Status
        String here = hereState == 2 ? "Hier: Monster können JETZT spawnen"
                : hereState == 1 ? "Hier: nur nachts Monster" : "Hier: sicher (Licht " + hereLight + ")";
        int hc = hereState == 2 ? 0xFFFF6B6B : hereState == 1 ? 0xFFFFC83D : 0xFF6EE7A0;
        VexoUI.rrect(ctx, 8, 18, w - 16, 11, 5, (hc & 0xFFFFFF) | 0x26000000);
        VexoUI.ts(ctx, font, here, 12, 20, 0.75f, hc, false);
        // Mobliste
        int y = 46;
        // The sphere text shows the last finished total, or the running sum while the first pass
        // is still going; the night part appears only when lastNight is above 0.
        String c = sphere
                ? "Kugel: " + (lastNow < 0 ? "zählt ... " + sumNow : String.valueOf(lastNow))
                        + " Spawn-Flächen jetzt" + (lastNight > 0 ? " · " + lastNight + " nachts" : "")
                        + (afk == null ? " (um dich)" : " (AFK-Punkt)")
                : markers ? countNow + " Spawn-Stellen jetzt"
                        + (nightToo ? " · " + countNight + " nur nachts" : "") : "Mögliche Mobs:";
        VexoUI.ts(ctx, font, c, 9, 33, 0.65f, 0xFF8E8CA2, false);
        for (String[] m : list(mc)) {
            VexoUI.rrect(ctx, 9, y + 3, 3, 3, 1, 0xFF7C5CFF);
            VexoUI.ts(ctx, font, m[0], 16, y + 1, 0.8f, 0xFFE6E4F0, false);
            if (!m[1].isEmpty()) {
                float nx = 16 + VexoUI.tw(font, m[0]) * 0.8f + 4;
                // The space left after the name is divided by 0.65 because the hint is drawn at
                // 0.65 scale, so fit() gets the width in unscaled text units.
                VexoUI.ts(ctx, font, VexoUI.fit(font, m[1], Math.round((w - 8 - nx) / 0.65f)),
                        nx, y + 2, 0.65f, 0xFF8E8CA2, false);
            }
            y += 10;
        }
    }
}
