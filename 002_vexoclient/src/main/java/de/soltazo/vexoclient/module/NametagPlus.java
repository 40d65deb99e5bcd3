/*
 * Draws a small pill with health and ping above nearby living entities, projecting each entity's
 * world position to the screen through WorldProj. render walks the world's entities and filters
 * them by the toggles, the squared range and a per-entity check on the player. It then builds the
 * label text and draws it scaled by the projected pixels per block. WorldProj.begin must succeed
 * before project() is called for any entity.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.gui.VexoUI;
import de.soltazo.vexoclient.gui.WorldProj;
import de.soltazo.vexoclient.settings.Setting;

import java.util.Locale;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_640;

import org.joml.Matrix3x2fStack;

/** Leben und Ping über jedem Spieler, optional auch über Tieren/Monstern. */
public final class NametagPlus extends FeatureModule {

    NametagPlus() {
        super("nametagplus", "Nametag-Plus");
        addSetting(Setting.toggle("health", "Leben anzeigen", () -> health, v -> health = v));
        addSetting(Setting.toggle("hearts", "Leben in Herzen statt Punkten", () -> hearts, v -> hearts = v));
        addSetting(Setting.toggle("ping", "Ping anzeigen", () -> ping, v -> ping = v));
        addSetting(Setting.toggle("mobs", "Auch Tiere und Monster", () -> mobs, v -> mobs = v));
        addSetting(Setting.slider("range", "Reichweite (Blöcke)", 8, 64, 4, "", () -> range, v -> range = v));
    }

    private boolean health = true, ping = true, mobs = false, hearts = false;
    private float range = 32f;

    /**
     * Green above 60% of max health, yellow above 30%, red otherwise; exactly 0.3 is red.
     */
    private static int hpColor(float f) {
        return f > 0.6f ? 0xFF3DDC84 : f > 0.3f ? 0xFFFFC83D : 0xFFFF5A5F;
    }

    @Override
    public void render(class_332 ctx, class_310 mc) {
        if (!enabled || mc.field_1687 == null || mc.field_1724 == null || !WorldProj.begin(ctx, mc)) return;
        class_327 font = mc.field_1772;
        Matrix3x2fStack pose = ctx.method_51448();
        float tp = WorldProj.partial;
        // Squared range, compared against a squared distance so no square root is needed.
        double r2 = range * range;

        for (class_1297 e : mc.field_1687.method_18112()) {
            if (e == mc.field_1724 || !(e instanceof class_1309 living) || e.method_5767() || !living.method_5805()) continue;
            boolean player = e instanceof class_1657;
            if (!player && !mobs) continue;
            if (e.method_5858(mc.field_1724) > r2 || !mc.field_1724.method_6057(e)) continue;

            class_243 pos = e.method_30950(tp);
            // The label anchor is raised by method_17682 plus 0.25 for players or 0.55 for other
            // entities.
            double y = pos.field_1351 + e.method_17682() + (player ? 0.25 : 0.55);
            if (!WorldProj.project(pos.field_1352, y, pos.field_1350)) continue;

            // health: hearts (hp / 2) or plain number
            StringBuilder sb = new StringBuilder();
            // Max is at least 1, so the colour ratio never divides by zero.
            float max = Math.max(1f, living.method_6063());
            // The shown number adds method_6067 to method_6032, while the colour ratio uses
            // method_6032 alone.
            float hp = living.method_6032() + living.method_6067();
            // Hearts mode halves the value and prints one decimal in a locale-independent format,
            // e.g. 15 becomes 7.5.
            if (health) sb.append(hearts ? String.format(Locale.ROOT, "%.1f", hp / 2f)
                    : String.valueOf(Math.round(hp)));
            // ping for players
            int ms = -1;
            if (ping && player && mc.method_1562() != null) {
                class_640 pi = mc.method_1562().method_2871(e.method_5667());
                ms = pi == null ? -1 : pi.method_2959();
            }
            String pingText = ms >= 0 ? ms + " ms" : "";
            // With health off and no known ping there is nothing to show, so the entity is
            // skipped.
            if (sb.length() == 0 && pingText.isEmpty()) continue;

            // Scale follows the projected pixels per block, clamped to 0.45..1.1; for example, 36
            // px per block gives 36*0.22/9 = 0.88.
            float s = (float) Math.min(1.1, Math.max(0.45, WorldProj.pxPerBlock * 0.22 / 9.0));
            int hw = health ? 10 + VexoUI.twb(font, sb.toString()) : 0;
            int pw = pingText.isEmpty() ? 0 : VexoUI.tw(font, pingText) + (health ? 8 : 0);
            // Total width is the health part, plus the ping part with an 8 px gap when both are
            // shown, plus 10 px padding.
            int w = hw + pw + 10;

            // Push and pop keep each entity's translate and scale separate; x0 = -w/2 centres the
            // pill on the projected point.
            pose.pushMatrix();
            pose.translate(WorldProj.sx, WorldProj.sy);
            pose.scale(s, s);
            int x0 = -w / 2;
            VexoUI.rrect(ctx, x0, -6, w, 13, 6, 0xB0101018);
            int cx = x0 + 5;
            if (health) {
                // The ratio is capped at 1 so values above max health still count as green.
                float f = Math.min(1f, living.method_6032() / max);
                int col = hpColor(f);
                VexoUI.icon(ctx, font, "\uf004", cx + 4f, 0.5f, 0.75f, col);
                VexoUI.tb(ctx, font, sb.toString(), cx + 10, -4, col);
                cx += hw;
            }
            if (!pingText.isEmpty()) {
                // Draws a thin divider between health and ping and steps past it.
                if (health) { ctx.method_25294(cx + 2, -3, cx + 3, 4, 0x40FFFFFF); cx += 7; }
                // Ping colour is green below 80 ms, yellow below 160 ms, red otherwise.
                int pc = ms < 80 ? 0xFF9FE6B8 : ms < 160 ? 0xFFFFD98A : 0xFFFF9A9A;
                VexoUI.t(ctx, font, pingText, cx, -4, pc);
            }
            pose.popMatrix();
        }
    }
}
