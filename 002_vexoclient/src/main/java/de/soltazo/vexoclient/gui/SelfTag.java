package de.soltazo.vexoclient.gui;

import de.soltazo.vexoclient.cosmetics.CosmeticsManager;
import de.soltazo.vexoclient.social.VexoUsers;

import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

import org.joml.Matrix3x2fStack;

/**
 * Namensschild des lokalen Spielers in der eigenen Client-Optik: optional das
 * Team-Tag, darunter der dekorierte Name, darunter Beschreibung und Creator-Zeile
 * in kleiner Schrift (falls gesetzt), alles mittig ausgerichtet.
 */
public final class SelfTag {
    private SelfTag() {}

    /** Skalierung der kleinen Zusatzzeilen. */
    private static final float SMALL = 0.75f;

    /** Zeichnet das Tag mittig bei {@code cx} (Screen-Koordinaten), Oberkante bei
     * {@code y}. Gibt die gezeichnete Höhe zurück (0 = nichts gezeichnet). */
    public static int draw(class_332 ctx, class_327 tr, float cx, int y, int maxW) {
        class_310 mc = class_310.method_1551();
        UUID id;
        String plain;
        if (mc.field_1724 != null) {
            id = mc.field_1724.method_5667();
            plain = mc.field_1724.method_5477().getString();
        } else {
            id = mc.method_1548().method_44717();  // ohne Spieler, z. B. im Hauptmenü
            plain = mc.method_1548().method_1676();
        }
        // Without a name nothing is drawn and the height is 0.
        if (plain == null || plain.isEmpty()) return 0;
        class_2561 team = VexoUsers.teamTag(CosmeticsManager.role(id));
        class_2561 name = VexoUsers.decorateName(class_2561.method_43470(plain).method_54663(0xFFFFFF), id);
        String desc = VexoUsers.desc(id);
        String cc = VexoUsers.creatorLine(id);
        int teamW = team == null ? 0 : Math.round(tr.method_27525(team) * SMALL);
        int nameW = tr.method_27525(name);
        // A description wider than maxW-10 once scaled is cut to (maxW-14)/0.75 unscaled px plus
        // an ellipsis.
        if (!desc.isEmpty() && tr.method_1727(desc) * SMALL > maxW - 10) {
            desc = tr.method_27523(desc, (int) ((maxW - 14) / SMALL)) + "…";
        }
        int descW = desc.isEmpty() ? 0 : Math.round(tr.method_1727(desc) * SMALL);
        // Widest centered line plus 12 px padding, never wider than maxW.
        int w = Math.min(maxW, Math.max(nameW, Math.max(teamW, descW)) + 12);
        // Creator-Zeile darf breiter sein - Tag/Desc bleiben mittig ausgerichtet.
        int ccW = cc.isEmpty() ? 0 : Math.round(tr.method_1727(cc) * SMALL);
        w = Math.min(maxW, Math.max(w, ccW + 12));
        // 6 px padding, 10 for the name, 9 per small line. Team plus description without creator
        // line gives 6+9+10+9 = 34.
        int h = 6 + (team == null ? 0 : 9) + 10 + (desc.isEmpty() ? 0 : 9)
                + (cc.isEmpty() ? 0 : 9);
        int x = Math.round(cx - w / 2f);

        VexoUI.box(ctx, x, y, w, h, 0x8C000000);
        VexoUI.line(ctx, x, y, w, h, 822083583);

        int ly = y + 4;
        if (team != null) {
            scaled(ctx, tr, team, cx - teamW / 2f, ly, 0xFFFFFFFF);
            ly += 9;
        }
        ctx.method_51439(tr, name, Math.round(cx - nameW / 2f), ly, 0xFFFFFFFF, true);
        ly += 10;
        if (!desc.isEmpty()) {
            // Small lines sit 1 px lower to keep a gap below the line above.
            scaled(ctx, tr, class_2561.method_43470(desc), cx - descW / 2f, ly + 1, 0xFFC4C0D6);
            ly += 9;
        }
        if (!cc.isEmpty()) {
            scaled(ctx, tr, class_2561.method_43470(cc), cx - ccW / 2f, ly + 1, 0xFFFFC83D);
        }
        return h;
    }

    /** Zeichnet eine Zusatzzeile um {@link #SMALL} verkleinert. */
    private static void scaled(class_332 ctx, class_327 tr, class_2561 text, float x, float y, int color) {
        Matrix3x2fStack m = ctx.method_51448();
        // Push/pop keeps the scale from affecting anything drawn afterwards.
        m.pushMatrix();
        m.translate(x, y);
        m.scale(SMALL, SMALL);
        ctx.method_51439(tr, text, 0, 0, color, true);
        m.popMatrix();
    }
}
