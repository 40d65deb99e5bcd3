/*
 * Draws a configurable crosshair centred on the window, in one of six forms, each built from
 * filled rectangles via rect or from scanline rows via ring. tick runs first: it updates the
 * animated spread and counts down the hit timer. render then reads those fields together with the
 * settings and the current target to pick a colour and size. It draws the outline pass before the
 * fill pass, then adds the optional hit marker and attack-charge bar. The constructor registers
 * every setting with a getter and setter bound to these fields, so the settings UI writes straight
 * into the state that rendering reads.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.settings.Setting;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1569;
import net.minecraft.class_1657;
import net.minecraft.class_239;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3966;
import net.minecraft.class_746;

/**
 * A configurable crosshair that replaces the vanilla one: form, size, thickness, gap, colour,
 * dynamic expansion, target colouring and hit feedback.
 */
public final class CustomCrosshair extends FeatureModule {

    /**
     * Set by the constructor so the static hidesVanilla can reach the settings without holding a
     * reference to the module.
     */
    private static CustomCrosshair instance;

    /**
     * Returns false until an instance has been constructed, and also whenever the module is
     * disabled or the hideVanilla toggle is off.
     */
    public static boolean hidesVanilla() {
        CustomCrosshair c = instance;
        return c != null && c.enabled && c.hideVanilla;
    }

    // Main
    private int shape = 0;
    /**
     * Each of these is stored as a float because the slider setters supply floats; render rounds
     * them to whole pixels before drawing.
     */
    private float size = 6, thickness = 1, gap = 2;
    private boolean centerDot = false;
    private int arrowDir = 0;
    private int crossColor = 0xFFFFFFFF;
    private float opacity = 100;
    private boolean outline = true;
    private int outlineColor = 0xFF000000;
    private boolean hideVanilla = true;

    // Dynamic
    private final SubFeature dyn;
    private float dynAmount = 4;
    private boolean dynAir = true;

    // Hit feedback
    private final SubFeature hit;
    private int hitEffect = 3; // 0 colour, 1 weit, 2 hitmarker, 3 alles
    private int hitColor = 0xFFFF3B3B;
    private float hitTicks = 8;

    // Target colours
    private final SubFeature tgt;
    private boolean tgtHostile = true;    private int hostileColor = 0xFFFF5555;
    private boolean tgtFriendly = true;   private int friendlyColor = 0xFF55FF55;
    private boolean tgtPlayer = true;     private int playerColor = 0xFFFFAA00;
    private boolean tgtBlock = false;     private int blockColor = 0xFF55FFFF;

    // Attack cooldown
    private final SubFeature cooldown;
    private int cdPos = 0;     // 0 unter, 1 über dem Fadenkreuz
    private float cdWidth = 16;
    private int cdColor = 0xFFFFFFFF;

    private float spread;        // currently applied dynamic widening (animated)
    private int hitLeft;         // ticks remaining of hit feedback
    /**
     * Starts at 1 because render divides hitLeft by hitMax, and tick never sets it below 1.
     */
    private int hitMax = 1;
    /**
     * The value -1 means no living target was under the crosshair on the previous tick.
     */
    private int lastTarget = -1;
    private int lastHurt;

    /**
     * Registration order here sets the order of the settings and sub-features; each lambda pair
     * lets a setting read and write the matching field directly.
     */
    CustomCrosshair() {
        super("crosshair", "Custom Crosshair");
        instance = this;
        addSetting(Setting.choice("shape", "Form",
                new String[]{"Kreuz", "Punkt", "Kreis", "Pfeil", "Quadrat", "Raute"}, () -> shape, v -> shape = v));
        addSetting(Setting.slider("size", "Groesse", 1, 30, 1, "", () -> size, v -> size = v));
        addSetting(Setting.slider("thickness", "Dicke", 1, 6, 1, "", () -> thickness, v -> thickness = v));
        addSetting(Setting.slider("gap", "Luecke zur Mitte (Kreuz, Pfeil)", 0, 14, 1, "", () -> gap, v -> gap = v));
        addSetting(Setting.toggle("dot", "Mittelpunkt zusaetzlich", () -> centerDot, v -> centerDot = v));
        addSetting(Setting.choice("arrowdir", "Pfeil-Richtung", new String[]{"Nach oben", "Nach unten"}, () -> arrowDir, v -> arrowDir = v));
        addSetting(Setting.color("crosscolor", "Farbe", () -> crossColor, v -> crossColor = v));
        addSetting(Setting.slider("opacity", "Deckkraft", 10, 100, 5, "%", () -> opacity, v -> opacity = v));
        addSetting(Setting.toggle("outline", "Umrandung", () -> outline, v -> outline = v));
        addSetting(Setting.color("outlinecolor", "Farbe der Umrandung", () -> outlineColor, v -> outlineColor = v));
        addSetting(Setting.toggle("hidevanilla", "Vanilla-Fadenkreuz ausblenden", () -> hideVanilla, v -> hideVanilla = v));

        dyn = feature("dynamic", "Dynamisch",
                "Das Fadenkreuz weitet sich beim Laufen, Sprinten und Springen.", false);
        dyn.add(Setting.slider("dyn.amount", "Staerke", 1, 10, 1, "", () -> dynAmount, v -> dynAmount = v));
        dyn.add(Setting.toggle("dyn.air", "Auch beim Springen / in der Luft", () -> dynAir, v -> dynAir = v));

        hit = feature("hit", "Treffer-Feedback", "Reaktion, wenn du ein Lebewesen triffst.", true);
        hit.add(Setting.choice("hit.effect", "Effekt",
                new String[]{"Farbe", "Weiten", "Hitmarker (X)", "Alles"}, () -> hitEffect, v -> hitEffect = v));
        hit.add(Setting.color("hit.color", "Treffer-Farbe", () -> hitColor, v -> hitColor = v));
        hit.add(Setting.slider("hit.ticks", "Dauer (Ticks)", 2, 20, 1, "", () -> hitTicks, v -> hitTicks = v));

        tgt = feature("targets", "Ziel-Farben", "Das Fadenkreuz aendert die Farbe, je nachdem worauf du zielst.", false);
        tgt.add(Setting.toggle("tgt.hostile", "Monster einfaerben", () -> tgtHostile, v -> tgtHostile = v));
        tgt.add(Setting.color("tgt.hostilecolor", "Farbe Monster", () -> hostileColor, v -> hostileColor = v));
        tgt.add(Setting.toggle("tgt.friendly", "Tiere / NPCs einfaerben", () -> tgtFriendly, v -> tgtFriendly = v));
        tgt.add(Setting.color("tgt.friendlycolor", "Farbe Tiere / NPCs", () -> friendlyColor, v -> friendlyColor = v));
        tgt.add(Setting.toggle("tgt.player", "Spieler einfaerben", () -> tgtPlayer, v -> tgtPlayer = v));
        tgt.add(Setting.color("tgt.playercolor", "Farbe Spieler", () -> playerColor, v -> playerColor = v));
        tgt.add(Setting.toggle("tgt.block", "Bloecke einfaerben", () -> tgtBlock, v -> tgtBlock = v));
        tgt.add(Setting.color("tgt.blockcolor", "Farbe Bloecke", () -> blockColor, v -> blockColor = v));

        cooldown = feature("cooldown", "Angriffs-Ladung", "Kleiner Balken, solange dein Angriff noch laedt.", false);
        cooldown.add(Setting.choice("cd.pos", "Position", new String[]{"Unter dem Fadenkreuz", "Ueber dem Fadenkreuz"}, () -> cdPos, v -> cdPos = v));
        cooldown.add(Setting.slider("cd.width", "Breite", 8, 40, 2, "", () -> cdWidth, v -> cdWidth = v));
        cooldown.add(Setting.color("cd.color", "Farbe", () -> cdColor, v -> cdColor = v));
    }

    @Override
    public void tick(class_310 mc) {
        class_746 player = mc.field_1724;
        if (player == null) {
            spread = 0; hitLeft = 0; lastTarget = -1;
            return;
        }
        // The hit timer counts down even while the hit sub-feature is inactive, so enabling it
        // mid-fade shows only the remainder.
        if (hitLeft > 0) hitLeft--;

        // Detect a hit on a living entity: the damage reaction we can observe client side.
        var hr = mc.field_1765;
        if (hr instanceof class_3966 eh && eh.method_17782() instanceof class_1309 le) {
            // A hit is only detected when the same entity id was already recorded on the previous
            // tick and its field_6235 has risen since then, so the first tick spent looking at a
            // new target only stores its values.
            if (le.method_5628() == lastTarget && le.field_6235 > lastHurt && player.field_6252) {
                // Rounded and kept at least 1, so the default of 8 gives 8 ticks of feedback.
                hitMax = Math.max(1, Math.round(hitTicks));
                hitLeft = hitMax;
            }
            lastTarget = le.method_5628();
            lastHurt = le.field_6235;
        } else {
            lastTarget = -1;
            lastHurt = 0;
        }

        // Dynamic widening, smoothly approaching the target spread.
        float target = 0;
        if (dyn.active()) {
            double vx = player.method_18798().field_1352;
            double vz = player.method_18798().field_1350;
            double v = Math.sqrt(vx * vx + vz * vz);
            // The method_5624 branch gives the full amount; otherwise any horizontal speed above
            // 0.03 gives 60%. With dynAmount 4, moving on the ground gives 2.4, and the air bonus
            // of 2 makes it 4.4.
            if (player.method_5624()) target = dynAmount;
            else if (v > 0.03) target = dynAmount * 0.6f;
            if (dynAir && !player.method_24828()) target += dynAmount * 0.5f;
        }
        // Moves 35% of the remaining distance each tick, so from 0 towards 4 the spread goes 1.4,
        // then 2.31, then 2.9.
        spread += (target - spread) * 0.35f;
        // Snaps tiny leftover values to zero so an idle crosshair settles exactly at its base
        // size.
        if (spread < 0.01f) spread = 0;
    }

    private int withOpacity(int rgb) {
        // Scales the 10..100 slider to 0..255, so 100 gives 255 and 50 gives 128. Any alpha
        // already in rgb is discarded.
        int a = Math.round(opacity * 2.55f);
        return (a << 24) | (rgb & 0x00FFFFFF);
    }

    private int baseColor(class_310 mc) {
        if (!tgt.active()) return crossColor;
        var hr = mc.field_1765;
        if (hr == null) return crossColor;
        // Entity checks run player, then class_1569, then class_1309, and the first match wins; a
        // disabled toggle falls back to crossColor instead of trying the next type.
        if (hr.method_17783() == class_239.class_240.field_1331 && hr instanceof class_3966 eh) {
            class_1297 e = eh.method_17782();
            if (e instanceof class_1657) return tgtPlayer ? playerColor : crossColor;
            if (e instanceof class_1569) return tgtHostile ? hostileColor : crossColor;
            if (e instanceof class_1309) return tgtFriendly ? friendlyColor : crossColor;
        } else if (hr.method_17783() == class_239.class_240.field_1332 && tgtBlock) {
            return blockColor;
        }
        return crossColor;
    }

    @Override
    public void render(class_332 ctx, class_310 mc) {
        // Returns before anything is drawn, including the hit marker and the charge bar, when
        // there is no player or options object, or when method_31034 is false.
        if (!enabled || mc.field_1724 == null || mc.field_1690 == null || !mc.field_1690.method_31044().method_31034()) {
            // We only replace the crosshair in first person.
            return;
        }
        int w = mc.method_22683().method_4486();
        int h = mc.method_22683().method_4502();
        // For a width of 427 this gives 206 + 7 = 213, the middle pixel; an even width of 428 also
        // gives 213.
        int ccx = (w - 15) / 2 + 7;
        int ccy = (h - 15) / 2 + 7;

        int col = baseColor(mc);
        float sp = spread;
        float hitFrac = 0f;
        boolean marker = false;
        if (hit.active() && hitLeft > 0) {
            // Fades linearly from 1 to just above 0 as hitLeft counts down. Effect 3 enables the
            // colour, widening and marker branches all at once.
            hitFrac = hitLeft / (float) hitMax;
            if (hitEffect == 0 || hitEffect == 3) col = hitColor;
            // Widening adds up to 4 pixels at the moment of a hit, on top of the dynamic spread.
            if (hitEffect == 1 || hitEffect == 3) sp += 4 * hitFrac;
            marker = hitEffect == 2 || hitEffect == 3;
        }

        int s = Math.round(size);
        int t = Math.round(thickness);
        int spI = Math.round(sp);
        // The gap grows with the spread, so cross arms and the arrow tip move outwards, while
        // rings, squares and diamonds grow through spI instead.
        int g = Math.round(gap) + spI;

        int fill = withOpacity(col);
        int edge = withOpacity(outlineColor);

        // The outline is drawn first with every rectangle grown by one pixel, so the fill pass
        // covers its centre and leaves a one-pixel border.
        if (outline) drawShape(ctx, ccx, ccy, s, t, g, spI, 1, edge);
        drawShape(ctx, ccx, ccy, s, t, g, spI, 0, fill);

        if (marker) {
            // The marker ignores the opacity setting; its alpha depends only on the remaining hit
            // time.
            int alpha = Math.round(hitFrac * 255);
            int mcol = (alpha << 24) | (hitColor & 0x00FFFFFF);
            // The X starts 5 pixels out from the centre and moves outwards with the spread; each
            // of the four arms is four overlapping 2x2 squares stepping diagonally.
            int off = 5 + spI;
            for (int k = 0; k < 4; k++) {
                // Four small diagonal lines forming an X.
                ctx.method_25294(ccx + off + k, ccy + off + k, ccx + off + k + 2, ccy + off + k + 2, mcol);
                ctx.method_25294(ccx - off - k - 1, ccy + off + k, ccx - off - k + 1, ccy + off + k + 2, mcol);
                ctx.method_25294(ccx + off + k, ccy - off - k - 1, ccx + off + k + 2, ccy - off - k + 1, mcol);
                ctx.method_25294(ccx - off - k - 1, ccy - off - k - 1, ccx - off - k + 1, ccy - off - k + 1, mcol);
            }
        }

        // Attack cooldown bar.
        if (cooldown.active()) {
            float prog = mc.field_1724.method_7261(0f);
            // The bar appears only while the charge value is below 1. The fill width is bw times
            // the charge, so width 16 at 0.5 fills 8 pixels.
            if (prog < 1f) {
                int bw = Math.round(cdWidth);
                int x0 = ccx - bw / 2;
                // Places the bar 6 pixels beyond the end of a cross arm. Above the crosshair it
                // also moves up 2 more pixels for its own height.
                int reach = s + g + 6;
                int y0 = (cdPos == 0) ? ccy + reach : ccy - reach - 2;
                // Draws the translucent backing one pixel larger on every side than the
                // 2-pixel-high bar.
                ctx.method_25294(x0 - 1, y0 - 1, x0 + bw + 1, y0 + 3, 0x90000000);
                ctx.method_25294(x0, y0, x0 + Math.round(bw * Math.max(0f, prog)), y0 + 2, withOpacity(cdColor));
            }
        }
    }

    private void rect(class_332 ctx, int x, int y, int w, int h, int grow, int color) {
        // grow enlarges the rectangle equally on all four sides, which is how the outline pass is
        // made.
        ctx.method_25294(x - grow, y - grow, x + w + grow, y + h + grow, color);
    }

    /** Draws the selected shape at (cx,cy). grow=1 renders an outline. */
    private void drawShape(class_332 ctx, int cx, int cy, int s, int t, int gapTotal, int spI, int grow, int color) {
        int half = t / 2;
        switch (shape) {
            case 1 -> { // Punkt
                // For the default size of 6 the dot is 2 by 2; it is never smaller than 1 pixel.
                int d = Math.max(1, Math.round(s / 3f));
                rect(ctx, cx - d / 2, cy - d / 2, d, d, grow, color);
            }
            case 2 -> { // Kreis (Ring)
                ring(ctx, cx, cy, s + spI, t, grow, color);
            }
            case 3 -> { // Pfeil
                // Two diagonal strokes of t x t blocks starting at the tip, offset from the centre by `gapTotal`.
                int sign = arrowDir == 0 ? 1 : -1; // direction the strokes run from the tip
                // For direction 0 the tip sits gapTotal above the centre and the strokes run
                // downwards, spreading left and right by one pixel per row.
                int tipY = (arrowDir == 0) ? cy - gapTotal : cy + gapTotal;
                for (int i = 0; i < s; i++) {
                    int y = tipY + sign * i;
                    rect(ctx, cx - i - half, y - half, t, t, grow, color);
                    rect(ctx, cx + i - t + 1 + half, y - half, t, t, grow, color);
                }
            }
            case 4 -> { // Quadrat (Rahmen)
                int rad = s + spI;
                // The side length is odd so the frame is centred: size 6 with no spread gives a 13
                // by 13 frame, with every edge inset so its outer side lies at cx±rad.
                int len = rad * 2 + 1;
                rect(ctx, cx - rad, cy - rad, len, t, grow, color);
                rect(ctx, cx - rad, cy + rad - t + 1, len, t, grow, color);
                rect(ctx, cx - rad, cy - rad, t, len, grow, color);
                rect(ctx, cx + rad - t + 1, cy - rad, t, len, grow, color);
            }
            case 5 -> { // Raute
                int rad = s + spI;
                for (int dy = -rad; dy <= rad; dy++) {
                    // Row half-width shrinks by one per row away from the middle. Where it is
                    // smaller than the thickness the whole row is filled, so the corner tips stay
                    // solid.
                    int hw = rad - Math.abs(dy);
                    if (hw - t < 0) { // solid around the corners
                        rect(ctx, cx - hw, cy + dy, hw * 2 + 1, 1, grow, color);
                    } else {
                        rect(ctx, cx - hw, cy + dy, t, 1, grow, color);
                        rect(ctx, cx + hw - t + 1, cy + dy, t, 1, grow, color);
                    }
                }
            }
            default -> { // Kreuz
                int x0 = cx - half, y0 = cy - half;
                // Each arm is s pixels long and starts gapTotal pixels beyond the t-by-t centre
                // square, on the left, right, top and bottom.
                rect(ctx, x0 - gapTotal - s, y0, s, t, grow, color);
                rect(ctx, x0 + t + gapTotal, y0, s, t, grow, color);
                rect(ctx, x0, y0 - gapTotal - s, t, s, grow, color);
                rect(ctx, x0, y0 + t + gapTotal, t, s, grow, color);
            }
        }
        // Skipped for the dot form, which already fills the centre.
        if (centerDot && shape != 1) {
            rect(ctx, cx - half, cy - half, t, t, grow, color);
        }
    }

    /** Hollow ring of `rad` outer radius and `t` thickness, drawn as horizontal scanline fills. */
    private void ring(class_332 ctx, int cx, int cy, int rad, int t, int grow, int color) {
        // The outline pass widens the ring both ways, one pixel out and one pixel in. An inner
        // radius of zero or less draws a filled disc.
        int outer = rad + grow;
        int inner = rad - t - grow;
        for (int dy = -outer; dy <= outer; dy++) {
            int ow = (int) Math.round(Math.sqrt((double) outer * outer - (double) dy * dy));
            // Rows that cross the hole get two spans. For radius 6 and thickness 1 the middle row
            // gives ow 6 and iw 5, one pixel each at cx-6 and cx+6.
            if (inner > 0 && Math.abs(dy) < inner) {
                int iw = (int) Math.round(Math.sqrt((double) inner * inner - (double) dy * dy));
                ctx.method_25294(cx - ow, cy + dy, cx - iw, cy + dy + 1, color);
                ctx.method_25294(cx + iw + 1, cy + dy, cx + ow + 1, cy + dy + 1, color);
            } else {
                ctx.method_25294(cx - ow, cy + dy, cx + ow + 1, cy + dy + 1, color);
            }
        }
    }
}
