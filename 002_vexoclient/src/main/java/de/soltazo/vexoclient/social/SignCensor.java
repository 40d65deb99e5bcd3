package de.soltazo.vexoclient.social;

import de.soltazo.vexoclient.mixin.SignEditScreenAccessor;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2625;
import net.minecraft.class_310;
import net.minecraft.class_7743;

/**
 * Zensurfilter fuer Schilder. Zwei Wege:
 *  - eigene Schilder: waehrend der Editor offen ist, werden die Zeilen bereinigt;
 *  - schon platzierte Schilder im Umkreis: ihr Text wird lokal ersetzt.
 */
public final class SignCensor {

    /**
     * Four chunks in each direction gives 9 x 9 = 81 chunks per scan.
     */
    private static final int RADIUS_CHUNKS = 4;
    private static int tick;

    private SignCensor() {}

    public static void register() {
        // Eigene Schilder: im offenen Schild-Editor vor jedem Frame pruefen.
        ScreenEvents.AFTER_INIT.register((client, screen, w, h) -> {
            if (screen instanceof class_7743) {
                // The listener is tied to this screen instance and runs before each frame while it is open.
                ScreenEvents.beforeRender(screen).register((s, ctx, mx, my, d) -> cleanOwn(client, s));
            }
        });
        ClientTickEvents.END_CLIENT_TICK.register(SignCensor::scan);
    }

    private static void cleanOwn(class_310 mc, Object screen) {
        if (!Censor.active()) return;
        // A failing cast or accessor, including a LinkageError, leaves the lines unchanged.
        try {
            var acc = (SignEditScreenAccessor) screen;
            // Lines are rewritten in place in the editor's own array.
            String[] lines = acc.vexo$getMessages();
            boolean hit = false;
            for (int i = 0; i < lines.length; i++) {
                String c = Censor.censor(lines[i]);
                // censor returns null when the line needs no change.
                if (c != null) {
                    lines[i] = c;
                    hit = true;
                }
            }
            if (hit && mc.field_1724 != null)
                mc.field_1724.method_7353(class_2561.method_43470("✖ Verbotenes Wort auf dem Schild wurde zensiert"), true);
        } catch (RuntimeException | LinkageError ignored) {
        }
    }

    private static void scan(class_310 mc) {
        if ((++tick % 40) != 0) return; // nur alle 40 Ticks, keine Dauerkosten
        if (mc.field_1724 == null || mc.field_1687 == null || !Censor.active()) return;
        var me = mc.field_1724.method_24515();
        // Shifting by 4 turns block coordinates into chunk coordinates.
        int pcx = me.method_10263() >> 4, pcz = me.method_10260() >> 4;
        for (int cx = pcx - RADIUS_CHUNKS; cx <= pcx + RADIUS_CHUNKS; cx++)
            for (int cz = pcz - RADIUS_CHUNKS; cz <= pcz + RADIUS_CHUNKS; cz++) {
                if (!mc.field_1687.method_2935().method_12123(cx, cz)) continue;
                List<class_2586> list;
                try {
                    // Arbeitskopie, da sich die Block-Entities waehrend des Scans aendern koennen.
                    list = new ArrayList<>(mc.field_1687.method_8497(cx, cz).method_12214().values());
                } catch (RuntimeException e) {
                    continue;
                }
                for (var be : list)
                    if (be instanceof class_2625 sign) {
                        // Front and back are checked separately.
                        clean(sign, true);
                        clean(sign, false);
                    }
            }
    }

    private static void clean(class_2625 sign, boolean front) {
        var t = front ? sign.method_49853() : sign.method_49854();
        boolean hit = false;
        // Each side has four lines.
        for (int i = 0; i < 4; i++) {
            String c = Censor.censor(t.method_49859(i, false).getString());
            if (c != null) {
                // The text object is replaced, not modified. The sign is written back only when a
                // line changed.
                t = t.method_49857(i, class_2561.method_43470(c));
                hit = true;
            }
        }
        if (hit) sign.method_49840(t, front);
    }
}
