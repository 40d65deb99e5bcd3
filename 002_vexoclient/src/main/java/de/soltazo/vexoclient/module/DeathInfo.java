/*
 * Tracks where the player died and what they carried, and shows it in a HUD panel with a
 * countdown. tick takes an inventory snapshot every 10 alive ticks and calls onDeath on the tick
 * the player goes from alive to dead. onDeath turns the last snapshot into the lost list and
 * starts the timer. tick then shows a toast after respawn and counts the time down. drawContent
 * reads the same fields, and in the HUD editor it shows fixed sample values when no death is
 * active.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.gui.HudEditorScreen;
import de.soltazo.vexoclient.gui.VexoToasts;
import de.soltazo.vexoclient.gui.VexoUI;
import de.soltazo.vexoclient.settings.Setting;
import de.soltazo.vexoclient.social.StreamerMode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

import org.joml.Matrix3x2fStack;

/**
 * Zeigt nach dem Tod den Todesort mit Entfernung und Richtungspfeil, die verlorenen
 * Items und einen Countdown, bis sie verschwinden (5 Minuten). Der Countdown
 * pausiert, solange der Ort nicht geladen ist.
 */
public final class DeathInfo extends Module {
    private static final int W = 150;
    private static final long DESPAWN_MS = 5 * 60_000L;

    private boolean showItems = true;
    private boolean toast = true;
    private boolean hideNear = true;
    private boolean timer = true;

    // Letzter Stand des Inventars vor dem Tod.
    private final Map<class_1792, Integer> snap = new LinkedHashMap<>();
    private int snapXp;
    private int snapTick;
    private boolean wasDead;

    // Aktiver Todesort.
    private boolean active;
    private double dx, dy, dz;
    private String dDim = "", dWorld = "";
    private final List<class_1799> lost = new ArrayList<>(); // für die Anzeige
    private int lostTotal, lostXp;
    private long remainingMs;                    // wird nur tickweise abgezogen, während geladen
    private long lastTick;

    DeathInfo() {
        super("deathinfo", "Todes-Info", false, 6, 60);
        addSetting(Setting.toggle("items", "Verlorene Items zeigen", () -> showItems, v -> showItems = v));
        addSetting(Setting.toggle("timer", "Countdown bis die Items verschwinden", () -> timer, v -> timer = v)
                .tip("Items verschwinden nach 5 Minuten. Die Zeit läuft nur, solange der Ort geladen ist (du in der Nähe bist)."));
        addSetting(Setting.toggle("toast", "Hinweis nach dem Wiederbeleben", () -> toast, v -> toast = v));
        addSetting(Setting.toggle("near", "Ausblenden, wenn du angekommen bist", () -> hideNear, v -> hideNear = v));
    }

    @Override protected int style() { return 4; }
    @Override public int baseWidth(class_310 mc) { return 150; }
    @Override public int baseHeight(class_310 mc) {
        // The item row adds 22 px of height.
        return showItems ? 58 : 36;
    }

    /** Zählt die Items im Inventar. */
    private void snapshot(class_310 mc) {
        snap.clear();
        class_1661 inv = mc.field_1724.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 s = inv.method_5438(i);
            // Stacks of the same item are summed, so three stacks of 64 become one entry of 192.
            if (!s.method_7960()) snap.merge(s.method_7909(), s.method_7947(), Integer::sum);
        }
        snapXp = mc.field_1724.field_7520;
    }

    @Override
    public void tick(class_310 mc) {
        if (!enabled || mc.field_1724 == null || mc.field_1687 == null) { wasDead = false; return; }

        // Health at or below 0, or a false method_5805, counts as dead. Snapshots are taken only
        // while alive, so the lost list can be up to 10 ticks old.
        boolean dead = mc.field_1724.method_6032() <= 0.0f || !mc.field_1724.method_5805();

        // Inventar regelmäßig sichern (aber nicht im Tod-Tick, sonst ist es leer).
        if (!dead && ++snapTick >= 10) { snapTick = 0; snapshot(mc); }

        // Beim Tod gilt der letzte Snapshot davor als verloren.
        if (dead && !wasDead) onDeath(mc);

        // Einmal nach dem Wiederbeleben hinweisen.
        if (!dead && wasDead && active) {
            // Fires once, on the dead-to-alive tick, with rounded coordinates, the dimension name
            // and, if the timer is on, the remaining time.
            if (toast) VexoToasts.push(VexoToasts.Kind.INFO, "Deine Items warten",
                    Math.round(dx) + " " + Math.round(dy) + " " + Math.round(dz)
                            + " · " + Waypoints.dimName(dDim)
                            + (timer ? " · noch " + mmss(remainingMs) : ""));
        }
        // Stored only now, so the death and respawn checks above compare against the previous
        // tick.
        wasDead = dead;

        if (!active) return;

        long now = System.currentTimeMillis();
        // The first tick after a death subtracts 0. Later ticks use the real elapsed time capped
        // at 1000 ms, so a long freeze costs at most one second.
        long dt = lastTick == 0 ? 0 : Math.min(1000, now - lastTick); // kappen gegen lange Pausen
        lastTick = now;

        boolean sameWorld = dWorld.equals(String.valueOf(Waypoints.worldKey(mc)));
        boolean sameDim = sameWorld && dDim.equals(Waypoints.dim(mc));
        // In another world both the timer and the near check are skipped. In another dimension of
        // the same world the distance is MAX_VALUE, so the timer pauses there too.
        if (!sameWorld) return; // andere Welt: pausiert

        double dist = sameDim ? Math.hypot(dx - mc.field_1724.method_23317(), dz - mc.field_1724.method_23321()) : Double.MAX_VALUE;
        int sim = mc.field_1690.method_42510().method_41753();
        // With a simulation distance of 10 chunks the limit is 10*16+8 = 168 blocks, measured
        // horizontally only.
        boolean loaded = sameDim && dist <= sim * 16 + 8; // grob "geladen", solange in Simulationsdistanz

        if (loaded) remainingMs -= dt;   // pausiert, wenn der Ort nicht geladen ist
        // The panel turns off when the time runs out.
        if (remainingMs <= 0) { active = false; return; }

        // Ausblenden, wenn am Todesort angekommen (nach kurzer Wartezeit).
        if (hideNear && !dead && dist < 3.5) {
            // More than 60 consecutive ticks within 3.5 blocks hide the panel; moving away resets
            // the count.
            if (++nearTicks > 60) active = false;
        } else nearTicks = 0;
    }
    private int nearTicks;

    private void onDeath(class_310 mc) {
        dx = mc.field_1724.method_23317(); dy = mc.field_1724.method_23318(); dz = mc.field_1724.method_23321();
        dDim = Waypoints.dim(mc);
        dWorld = String.valueOf(Waypoints.worldKey(mc));
        lost.clear();
        lostTotal = 0;
        // Größte Stapel zuerst.
        List<Map.Entry<class_1792, Integer>> l = new ArrayList<>(snap.entrySet());
        // Largest totals come first, so the six icons shown are the biggest. Each displayed stack
        // is capped at 99, while lostTotal keeps the full sum.
        l.sort((a, b) -> b.getValue() - a.getValue());
        for (var e : l) {
            lostTotal += e.getValue();
            lost.add(new class_1799(e.getKey(), Math.min(99, e.getValue())));
        }
        lostXp = snapXp;
        remainingMs = DESPAWN_MS;
        // lastTick 0 makes the next tick subtract nothing.
        lastTick = 0;
        nearTicks = 0;
        active = true;
    }

    private static String mmss(long ms) {
        long s = Math.max(0, ms / 1000);
        // 241000 ms gives "4:01"; negative input shows "0:00".
        return (s / 60) + ":" + (s % 60 < 10 ? "0" : "") + (s % 60);
    }

    @Override
    protected void drawContent(class_332 context, class_310 mc) {
        boolean editor = mc.field_1755 instanceof HudEditorScreen;
        // Outside the editor nothing is drawn without an active death and a player. In the editor
        // an inactive panel uses sample data.
        if ((!active && !editor) || (mc.field_1724 == null && !editor)) return;
        boolean demo = editor && !active;
        class_327 font = mc.field_1772;
        int h = baseHeight(mc);
        if (background) VexoUI.rrect(context, 0, 0, W, h, 8, bgArgb);

        // Kopfzeile: Pfeil links, Ort/Entfernung daneben.
        VexoUI.rrect(context, 5, 5, 26, 26, 13, 0x30FF5A5A);
        // In der Vorschau zeigt der Pfeil in eine feste Richtung.
        boolean sameDim = demo || (mc.field_1724 != null && dDim.equals(Waypoints.dim(mc))
                && dWorld.equals(String.valueOf(Waypoints.worldKey(mc))));
        double dist = 0;
        if (demo) {
            drawArrow(context, 18, 18, 30);
            dist = 142;
        } else if (sameDim) {
            double ddx = dx - mc.field_1724.method_23317(), ddz = dz - mc.field_1724.method_23321();
            dist = Math.hypot(ddx, ddz);
            // Bearing to the death point from atan2(-dx, dz): a point straight along +z gives 0
            // and one along -x gives 90. Subtracting method_36454 makes the arrow's angle
            // relative.
            float target = (float) Math.toDegrees(Math.atan2(-ddx, ddz));
            float rel = target - mc.field_1724.method_36454();
            drawArrow(context, 18, 18, rel);
        } else {
            // In another dimension or world only an icon is drawn, and the dimension name replaces
            // the distance.
            VexoUI.icon(context, font, "\uf54c", 18f, 18f, 1f, 0xFFFF8A8A);
        }
        VexoUI.ts(context, font, "Todesort", 36, 6, 0.85f, -1, true);
        String where = demo ? "120 64 -340"
                : (Math.round(dx) + " " + Math.round(dy) + " " + Math.round(dz));
        // In streamer mode the coordinates are replaced with a placeholder.
        if (StreamerMode.hidesNames()) where = "versteckt";
        String d2 = sameDim ? Waypoints.distText(dist) : Waypoints.dimName(dDim);
        VexoUI.ts(context, font, d2 + "  ·  " + where, 36, 17, 0.70f, 0xFFB4B2C8, false);

        if (timer) {
            long rem = demo ? 4 * 60_000L + 1000 : remainingMs;
            String t = mmss(rem);
            // Picks one of three colours by remaining time (below 60 s, below 150 s, the rest);
            // the bar below uses the same colour.
            int col = rem < 60_000 ? 0xFFFF6B6B : rem < 150_000 ? 0xFFFFB02E : 0xFF6EE7A0;
            VexoUI.ts(context, font, t,
                    143 - VexoUI.twb(font, t) * 0.85f, 6, 0.85f, col, true);
            int bw = 109;
            VexoUI.rrect(context, 36, 27, bw, 3, 1, 0x30FFFFFF);
            // The fill is proportional to the share of five minutes left: the sample 241 s gives
            // 109*0.803 ≈ 88 px. Below 2 px nothing is drawn.
            int fw = Math.round(bw * (rem / (float) DESPAWN_MS));
            if (fw >= 2) VexoUI.rrect(context, 36, 27, fw, 3, 1, col);
        }
        if (showItems) {
            // Items mit Menge.
            List<class_1799> list = lost;
            int xp = lostXp;
            if (demo) {
                list = List.of(new class_1799(class_1802.field_8377),
                        new class_1799(class_1802.field_8620, 23),
                        new class_1799(class_1802.field_20412, 64),
                        new class_1799(class_1802.field_8810, 12));
                xp = 14;
            }
            int x = 6, max = 6;
            // At most six icons are drawn, 18 px apart starting at x=6, each with its count
            // overlay.
            for (int i = 0; i < Math.min(max, list.size()); i++) {
                context.method_51427(list.get(i), x, 37);
                context.method_51431(font, list.get(i), x, 37);
                x += 18;
            }
            // The extra text is "Keine Items" or "+n mehr" when there are more than six entries (8
            // entries give "+2 mehr"), followed by the XP level when it is above 0.
            String rest = list.isEmpty() ? "Keine Items" : (list.size() > max ? "+" + (list.size() - max) + " mehr" : "");
            if (xp > 0) rest += (rest.isEmpty() ? "" : " · ") + xp + " Lvl";
            if (!rest.isEmpty()) {
                // Starts 3 px after the last icon, but is pulled left so it ends 6 px before the
                // panel edge.
                VexoUI.ts(context, font, rest, Math.min(x + 3, W - 6 - VexoUI.tw(font, rest) * 0.7f),
                        42, 0.70f, 0xFF8E8CA2, false);
            }
        }
    }

    /** Zeichnet einen kleinen Pfeil, um deg Grad gedreht. 0 Grad = nach oben. */
    private static void drawArrow(class_332 ctx, float cx, float cy, float deg) {
        // Translation and rotation are pushed on the matrix stack and popped at the end, so later
        // drawing is not rotated.
        Matrix3x2fStack m = ctx.method_51448();
        m.pushMatrix();
        m.translate(cx, cy);
        m.rotate((float) Math.toRadians(deg));
        // Schaft + Spitze, vertikal = 0 Grad.
        ctx.method_25294(-1, -2, 1, 7, 0xFFFF8A8A);
        // Five 1-px rows widen downwards from y -7, with row i spanning x -i to i+1; this forms
        // the tip at negative y, which points up before rotation.
        for (int i = 0; i < 5; i++)
            ctx.method_25294(-i, -7 + i, i + 1, -6 + i, 0xFFFF8A8A);
        m.popMatrix();
    }
}
