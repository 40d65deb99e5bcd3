/*
 * Draws the top-left branding box: a logo, a two-coloured "VexoClient" title and a smaller status
 * line. The box width follows the wider of the title and the status, so a long status line makes
 * the box wider. While the printer runs, the status shows build progress and remaining time
 * instead of the module count and FPS.
 */
package de.soltazo.vexoclient.gui;

import de.soltazo.vexoclient.module.ModuleManager;
import de.soltazo.vexoclient.printer.Printer;
import de.soltazo.vexoclient.schematic.BuildVerifier;
import de.soltazo.vexoclient.schematic.SchematicManager;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Branding-Element links oben: Logo, daneben "VexoClient", darunter
 * Modul-/FPS-Status bzw. der Druckfortschritt, am linken Rand ein feiner
 * Farbakzent.
 */
public final class Watermark {
    private Watermark() {}

    public static void draw(class_332 ctx, class_310 mc) {
        class_327 f = mc.field_1772;
        int active = 0;
        // Counts modules that are enabled and not planned.
        for (de.soltazo.vexoclient.module.Module m : ModuleManager.MODULES) if (m.enabled && !m.planned) active++;
        String vexo = "Vexo", client = "Client";
        float scale = 1.15f;
        int vexoW = Math.round(VexoUI.twb(f, vexo) * scale);
        int nameW = vexoW + Math.round(VexoUI.twb(f, client) * scale);

        // Druck-Modus: statt Modul-Zahlen Baufortschritt + Restzeit zeigen
        String sub = active + " Module  \u00b7  " + mc.method_47599() + " FPS";
        if (Printer.running()) {
            BuildVerifier ver = SchematicManager.verifier();
            int pct = ver == null ? 0 : Math.round(ver.progress() * 100);
            long eta = Printer.etaSeconds();
            // Remaining time is printed as minutes:seconds, so 125 s gives "2:05 übrig"; without a
            // positive eta only the percentage appears, and a null verifier shows 0 %.
            sub = "Printer " + pct + " %"
                    + (eta > 0 ? "  \u00b7  " + (eta / 60) + ":" + String.format("%02d", eta % 60) + " \u00fcbrig" : "");
        }
        // Status-Zeile verkleinert; die Box richtet sich nach der breiteren Zeile
        float subS = 0.72f;
        int subW = Math.round(VexoUI.tw(f, sub) * subS);

        int logo = 18, logoH = PauseMenuBranding.logoHeight(logo);
        int x = 6, y = 6, h = 30;
        // 12 px left padding, the logo, a 7 px gap, the wider text line and 10 px right padding.
        int w = 12 + logo + 7 + Math.max(nameW, subW) + 10;
        VexoUI.shadow(ctx, x, y, w, h, 6, 70);
        VexoUI.rrect(ctx, x, y, w, h, 9, 0xE8111019);
        VexoUI.rline(ctx, x, y, w, h, 9, 0x1CFFFFFF);
        // feiner Neon-Akzent am linken Rand
        VexoUI.rrect(ctx, x + 1, y + h / 2 - 7, 3, 14, 1, 0xFF7C5CFF);
        PauseMenuBranding.drawLogoImage(ctx, x + 10, y + (h - logoH) / 2, logo);

        int tx = x + 10 + logo + 7;
        VexoUI.ts(ctx, f, vexo, tx, y + 5, scale, -1, true);
        // "Client" starts at the scaled width of "Vexo", so the two words join without a gap.
        VexoUI.ts(ctx, f, client, tx + vexoW, y + 5, scale, 0xFFB9A8FF, true);
        VexoUI.ts(ctx, f, sub, tx, y + 18.5f, subS, 0xFF8A879E, false);
    }
}
