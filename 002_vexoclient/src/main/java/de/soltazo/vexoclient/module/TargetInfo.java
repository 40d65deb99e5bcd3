/*
 * Builds a floating panel for whatever the hit result points at. drawContent calls update() every
 * frame; update() fills the shared fields name, sub, line, lineColor, icon, hp, maxHp, armor and
 * dist, and drawContent lays them out. For blocks those fields are rebuilt only when the key in
 * lastKey changes, while entity data is refreshed every frame. Each draw recomputes the panel size
 * w and h, which baseWidth and baseHeight report. An eased appear value fades the whole panel, and
 * shownHp and trailHp animate the health bar and its damage trail.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.gui.HudEditorScreen;
import de.soltazo.vexoclient.gui.VexoUI;
import de.soltazo.vexoclient.settings.Setting;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2248;
import net.minecraft.class_2302;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_7923;

import org.joml.Matrix3x2fStack;

/** Name, health (eased bar), armour, tool verdict and distance for the block or entity under the crosshair. */
public final class TargetInfo extends Module {

    /**
     * Live storage for the toggles. The Setting lambdas read and write these fields directly.
     */
    private boolean blocks = true, entities = true, modName = true, tool = true, health = true, centered = true;
    TargetInfo() {
        super("targetinfo", "Ziel-Info", false, 200, 4);
        addSetting(Setting.toggle("blocks", "Blöcke", () -> blocks, v -> blocks = v));
        addSetting(Setting.toggle("entities", "Lebewesen", () -> entities, v -> entities = v));
        addSetting(Setting.toggle("mod", "Mod-Name anzeigen", () -> modName, v -> modName = v)
                .tip("Aus welcher Mod der Block kommt (z. B. Minecraft)."));
        addSetting(Setting.toggle("tool", "Werkzeug-Hinweis", () -> tool, v -> tool = v)
                .tip("Grün = dein Werkzeug baut den Block richtig ab, Rot = falsches Werkzeug (kein Drop)."));
        addSetting(Setting.toggle("health", "Leben und Rüstung", () -> health, v -> health = v));
        // The distance flag is declared further down with the entity state. When it is off,
        // update() stores -1 in dist, which hides the metre suffix.
        addSetting(Setting.toggle("distance", "Entfernung anzeigen", () -> distance, v -> distance = v)
                .tip("Abstand zum Lebewesen in Metern (Blöcken)."));
        addSetting(Setting.toggle("centered", "Oben in der Mitte", () -> centered, v -> centered = v)
                .tip("Aus = frei verschiebbar im HUD-Editor."));
    }
    @Override protected int style() { return 4; }

    /**
     * lastKey holds either the block key string or the entity object itself; null forces a rebuild
     * on the next target. Colours are ARGB.
     */
    private Object lastKey; private String name = "", sub = "", line = ""; private int lineColor = 0xFFB4B2C8;
    private class_1799 icon = class_1799.field_8037;
    /**
     * hp of -1 means no health row. shownHp and trailHp of -1 mean they are not yet seeded for the
     * current target. hitAt is the millisecond time of the last health drop.
     */
    private float hp = -1, maxHp; private int armor; private float shownHp = -1, trailHp = -1; private long hitAt;
    private float dist = -1; private boolean distance = true; // meters to the live-tracked entity
    private Object hpKey;
    /**
     * Starting size, used until the first draw recomputes it.
     */
    private int w = 120, h = 34;
    /**
     * lastFrame is set at construction, so the first frame's dt is large and gets clamped to 0.1
     * s.
     */
    private float appear; private long lastFrame = System.nanoTime();

    @Override public int baseWidth(class_310 mc) { return w; }
    @Override public int baseHeight(class_310 mc) { return h; }

    private static final Map<String, String> MOD_NAMES = new HashMap<>();
    /**
     * Caches one display name per namespace. If the Fabric loader has a mod container for it, its
     * metadata name is used; otherwise the first letter is capitalised, e.g. "foo" becomes "Foo".
     * An empty namespace stays empty.
     */
    private static String modName(String ns) {
        return MOD_NAMES.computeIfAbsent(ns, k -> FabricLoader.getInstance()
                .getModContainer(k).map(c -> c.getMetadata().getName())
                .orElse(k.isEmpty() ? "" : Character.toUpperCase(k.charAt(0)) + k.substring(1)));
    }

    private boolean update(class_310 mc) {
        class_239 hr = mc.field_1765;
        // With no player, world or hit, or with a miss, lastKey is cleared so the next real target
        // always rebuilds.
        if (mc.field_1724 == null || mc.field_1687 == null || hr == null || hr.method_17783() == class_239.class_240.field_1333) { lastKey = null; return false; }
        if (hr instanceof class_3965 bhr && hr.method_17783() == class_239.class_240.field_1332) {
            if (!blocks) return false;
            class_2338 pos = bhr.method_17777();
            class_2680 st = mc.field_1687.method_8320(pos); class_1799 held = mc.field_1724.method_6047();
            // The key joins the state text, the packed position and the held item. The item is
            // part of it because the tool verdict depends on what is held.
            Object key = st.toString() + "|" + pos.method_10063() + "|" + held.method_7909();
            if (key.equals(lastKey)) return true;            // unchanged block - don't remeasure every frame
            lastKey = key;
            class_2248 b = st.method_26204();
            name = b.method_9518().getString();
            // When the block's item is class_1802.field_8162 the icon stays empty, which narrows
            // the text inset from 30 to 10.
            icon = b.method_8389() == class_1802.field_8162 ? class_1799.field_8037 : new class_1799(b.method_8389());
            sub = modName ? modName(class_7923.field_41175.method_10221(b).method_12836()) : "";
            // Block targets never draw a health row. line is cleared so a block with neither
            // verdict shows no chip.
            hp = -1; line = "";
            // The crop branch takes precedence: a crop never gets a tool verdict.
            if (b instanceof class_2302 crop) {               // crop growth stage
                boolean ripe = crop.method_9825(st);
                line = ripe ? "✔ Reif" : "Wächst noch";
                lineColor = ripe ? 0xFF6EE7A0 : 0xFFFFD25A;
            } else if (tool && st.method_29291()) {           // tool verdict (precomputed, no per-frame cost)
                boolean ok = mc.field_1724.method_7305(st);
                line = ok ? "✔ Richtiges Werkzeug" : "✖ Kein Drop mit diesem Werkzeug";
                lineColor = ok ? 0xFF6EE7A0 : 0xFFFF6B6B;
            }
            return true;
        }
        if (hr instanceof class_3966 ehr && hr.method_17783() == class_239.class_240.field_1331) {
            if (!entities) return false;
            class_1297 e = ehr.method_17782();
            // hpKey is compared by identity. Resetting both values to -1 makes drawContent seed
            // them with the new target's hp.
            if (hpKey != e) { hpKey = e; shownHp = -1; trailHp = -1; }   // target switched - drop old fight state
            // An entity object can never equal a block key string, so looking back at a block
            // always rebuilds it.
            lastKey = e;                                     // no key flattening for mobs; health already eases per frame
            dist = distance ? mc.field_1724.method_5739(e) : -1;
            name = e.method_5476().getString(); icon = class_1799.field_8037;
            sub = modName ? modName(class_7923.field_41177.method_10221(e.method_5864()).method_12836()) : "";
            // Only class_1657 instances get the secondary label, always drawn in the neutral grey.
            line = e instanceof class_1657 ? "Spieler" : "";
            lineColor = 0xFFB4B2C8;
            // armor keeps its old value otherwise, but it is only drawn while hp >= 0.
            if (e instanceof class_1309 le && health) { hp = le.method_6032(); maxHp = le.method_6063(); armor = le.method_6096(); }
            else hp = -1;
            return true;
        }
        lastKey = null; return false;
    }

    @Override protected void drawContent(class_332 context, class_310 mc) {
        boolean editor = mc.field_1755 instanceof HudEditorScreen;
        boolean has = update(mc);
        // In the HUD editor with no target, sample content is filled in so the panel stays visible
        // and can be placed.
        if (!has && editor) { name = "Stein"; sub = "Minecraft"; line = "✔ Richtiges Werkzeug"; lineColor = 0xFF6EE7A0;
            icon = new class_1799(class_1802.field_20391); hp = -1; has = true; }
        long now = System.nanoTime();                        // animation always advances, even when idle
        // dt is in seconds and capped at 0.1, so a stall cannot jump the animations. A 16.7 ms
        // frame gives dt ≈ 0.0167.
        float dt = Math.min(0.1f, (now - lastFrame) / 1_000_000_000f); lastFrame = now;
        // Exponential ease. At 60 fps, 0.0167 × 14 ≈ 0.23 of the remaining gap closes each frame.
        appear += ((has ? 1f : 0f) - appear) * Math.min(1f, dt * 14f);   // fade in/out, never a hard pop
        // Returns before pushMatrix, so the pop at the end is never left unbalanced.
        if (appear < 0.03f) return;

        // ic is the text x offset. 30 leaves room for the 16 px icon drawn at x 8; 10 is used when
        // there is no icon.
        class_327 tr = mc.field_1772; int pad = 8, ic = icon.method_7960() ? 10 : 30;
        int nw = VexoUI.twb(tr, name);
        // The secondary texts are drawn at 0.75 and 0.70 scale, so their widths are scaled the
        // same way.
        int chipW = line.isEmpty() ? 0 : Math.round(VexoUI.tw(tr, line) * .75f);
        int sw = sub.isEmpty() ? 0 : Math.round(VexoUI.tw(tr, sub) * .70f);
        int metaW = chipW + (chipW > 0 && sw > 0 ? 6 : 0) + sw;
        // 132 px reserves room for the 86 px bar, a 5 px gap and the numbers.
        int hw = hp >= 0 ? 132 : 0; // health row: bar + numbers
        // Example: with an icon (30), a 60 px name, no meta and no hp, max(80, 30 + 60 + 8 + 2) =
        // 100.
        w = Math.max(80, ic + Math.max(nw, Math.max(metaW, hw)) + pad + 2);

        boolean meta = metaW > 0;
        // 16 for the name, 12 for the meta row, 11 for health and 5 of bottom padding. All rows
        // give 44. A name alone gives 21, raised to 22 without an icon or 28 with one.
        h = 16 + (meta ? 12 : 0) + (hp >= 0 ? 11 : 0) + 5;
        h = Math.max(h, icon.method_7960() ? 22 : 28);

        Matrix3x2fStack ms = context.method_51448(); ms.pushMatrix();
        if (centered) { int sw2 = mc.method_22683().method_4486();
            // The offsets subtract x and y and are divided by scale. This cancels the module's own
            // placement and puts the scaled panel centred horizontally, 4 px from the top.
            ms.translate((sw2 / 2f - w * scale / 2f - x) / scale, (4 - y) / scale); }

        int a = Math.round(255 * appear);
        VexoUI.shadow(context, 0, 0, w, h, 5, Math.round(90 * appear));
        // The fill takes its alpha from the top byte of bgArgb times appear; the RGB is forced
        // opaque before alpha() re-applies that alpha.
        VexoUI.rrect(context, 0, 0, w, h, 7, background ? alpha(bgArgb | 0xFF000000, Math.round((bgArgb >>> 24) * appear)) : 0);
        VexoUI.rline(context, 0, 0, w, h, 7, alpha(0x1AFFFFFF, a));

        // The icon is centred vertically: (h - 16) / 2.
        if (!icon.method_7960()) context.method_51427(icon, 8, (h - 16) / 2);
        int tx = ic, y = 6;
        VexoUI.tb(context, tr, name, tx, y, alpha(0xFFFFFFFF, a));

        y += 12;
        if (meta) {                                        // verdict + mod name share one secondary row
            int mx = tx;
            // The chip comes first, and mx moves past it by chipW + 8 before the mod name.
            if (chipW > 0) { VexoUI.ts(context, tr, line, mx, y + 1, .75f, alpha(lineColor, a), false); mx += chipW + 8; }
            if (sw > 0) VexoUI.ts(context, tr, sub, mx, y + 1, .70f, alpha(0xFF8E8CA2, a), false);
            y += 12;
        }
        if (hp >= 0) {                                      // health bar with eased damage-trail
            int bw = 86;
            if (shownHp < 0) { shownHp = hp; trailHp = hp; } // new target - appear settled, no fly-in
            // A drop of more than 0.01 stamps hitAt, which drives both the white flash and the
            // trail delay.
            if (hp < shownHp - 0.01f) hitAt = System.currentTimeMillis();
            shownHp += (hp - shownHp) * Math.min(1f, dt * 12f);
            // When healing, the trail follows at rate 12. After a hit it waits 450 ms and then
            // catches up at rate 4, leaving a pale strip for the lost health.
            if (hp > trailHp || System.currentTimeMillis() - hitAt > 450) trailHp += (shownHp - trailHp) * Math.min(1f, dt * (hp > trailHp ? 12f : 4f));
            // Both fractions are clamped to 0..1. A maxHp of 0 or less yields 0 instead of a
            // division.
            float f = maxHp <= 0 ? 0 : Math.max(0, Math.min(1f, shownHp / maxHp));
            float ft = maxHp <= 0 ? 0 : Math.max(0, Math.min(1f, trailHp / maxHp));
            boolean flash = System.currentTimeMillis() - hitAt < 160;
            VexoUI.rrect(context, tx, y + 2, bw, 5, 2, alpha(0x26FFFFFF, a));
            // The trail is drawn only when it is ahead of the fill, underneath it.
            if (ft > f) VexoUI.rrect(context, tx, y + 2, Math.max(4, Math.round(bw * ft)), 5, 2, alpha(0xCCFFFFFF, a));
            // White for 160 ms after a hit, then green above 50 %, amber above 25 % and red below.
            // f = 0.3 gives amber.
            int hc = flash ? 0xFFFFFFFF : f > 0.5f ? 0xFF3DDC84 : f > 0.25f ? 0xFFFFC83D : 0xFFFF5A5F;
            // A minimum width of 4 keeps a visible nub even at 0 health.
            VexoUI.rrect(context, tx, y + 2, Math.max(4, Math.round(bw * f)), 5, 2, alpha(hc, a));
            // Locale.ROOT keeps a dot as the decimal separator. hp 14.4, maxHp 20 and dist 3.27
            // give "14/20  3.3 m".
            String t = String.format(Locale.ROOT, "%.0f/%.0f", hp, maxHp) + (dist >= 0 ? String.format(Locale.ROOT, "  %.1f m", dist) : "");
            VexoUI.ts(context, tr, t + (armor > 0 ? "  ◆" + armor : ""), tx + bw + 5, y, .72f, alpha(0xFFE6E4F0, a), false);
        }
        ms.popMatrix();
    }

    /**
     * Multiplies the colour's own alpha by a/255. 0x1AFFFFFF (alpha 26) with a = 128 gives 26 ×
     * 128 / 255 = 13, i.e. 0x0D.
     */
    private static int alpha(int color, int a) { int ca = (color >>> 24) & 0xFF; return ((ca * a / 255) << 24) | (color & 0x00FFFFFF); }
}
