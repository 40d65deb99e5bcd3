/*
 * Draws the voice-chat panel and handles its clicks in the same drawing method. Each call of
 * method_25394 clears hits and lays out the panel. Every button call both paints a control and
 * records its rectangle with a Runnable. After that, a fresh left-button press runs the first
 * recorded rectangle that contains the mouse. Toggles and volumes are written straight into
 * VoiceChat's static fields and collections, so the panel keeps no player state of its own, only
 * the previous mouse-button state in wasLeft.
 */
package de.soltazo.vexoclient.gui;

import de.soltazo.vexoclient.module.ModuleManager;
import de.soltazo.vexoclient.module.VoiceModule;
import de.soltazo.vexoclient.settings.Setting;
import de.soltazo.vexoclient.social.VoiceChat;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Uebersicht ueber den Sprachchat: gehoerte Spieler, jedem einzeln
 * leiser/lauter oder stumm schalten, Stumm und Mithoeren fuer dich
 * und den Mikrofon-Pegel samt Mikro-Test.
 */
public class VoiceScreen extends class_437 {
    /**
     * Left-button state from the previous call; a click counts only on the change from up to down,
     * so holding the button fires one action.
     */
    private boolean wasLeft;
    /** Klick-Flaechen des aktuellen Bildes: {x,y,w,h} + Aktion */
    private final List<Object[]> hits = new ArrayList<>();

    public VoiceScreen() { super(class_2561.method_43470("Sprachchat")); }

    @Override
    public boolean method_25421() { return false; }

    @Override
    public void method_25432() {
        // Clears the echo-test flag that the Mikro-Test button toggles, so the test is off after
        // this method runs.
        VoiceChat.echoTest = false;
    }

    @Override
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {
        VexoUI.backdrop(ctx, field_22789, field_22790);
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25394(ctx, mouseX, mouseY, delta);
        hits.clear();

        var tr = field_22793;
        // The panel is at most 320 by 220 and keeps 10 px free at the edges; with a 300 px wide
        // window, w is 280 and x is 10.
        int w = Math.min(320, field_22789 - 20);
        int x = (field_22789 - w) / 2;
        int y = Math.max(10, field_22790 / 2 - 110);
        int h = Math.min(220, field_22790 - 20);

        VexoUI.box(ctx, x, y, w, h, 0xF2111019);
        VexoUI.line(ctx, x, y, w, h, 0x1CFFFFFF);
        VexoUI.t(ctx, tr, "Sprachchat", x + 10, y + 8, -1);
        // When connected, the text shows whether proximity is allowed; otherwise VoiceChat.status
        // is shown, or "Nicht verbunden" when status is empty.
        String st = VoiceChat.connected()
                ? (VoiceChat.proximityAllowed ? "Verbunden \u00b7 N\u00e4he + Party" : "Verbunden \u00b7 nur Party")
                : (VoiceChat.status.isEmpty() ? "Nicht verbunden" : VoiceChat.status);
        VexoUI.t(ctx, tr, st, x + w - 10 - VexoUI.tw(tr, st), y + 8,
                VoiceChat.connected() ? 0xFF3DDC84 : 0xFF8A879E);

        // Kopfzeile: Mikro / Hoeren / Modul-Einstellungen
        int by = y + 24;
        button(ctx, x + 10, by, 96, 16, VoiceChat.micMuted ? "Mikro: STUMM" : "Mikro: an",
                VoiceChat.micMuted, mouseX, mouseY, () -> VoiceChat.micMuted = !VoiceChat.micMuted);
        button(ctx, x + 112, by, 96, 16, VoiceChat.deafened ? "H\u00f6ren: AUS" : "H\u00f6ren: an",
                VoiceChat.deafened, mouseX, mouseY, () -> VoiceChat.deafened = !VoiceChat.deafened);
        // Width w - 224 stretches this button from x + 214 to x + w - 10, the same right margin as
        // the other rows.
        button(ctx, x + 214, by, w - 224, 16, "Einstellungen", false, mouseX, mouseY,
                () -> field_22787.method_1507(MenuScreen.openModule(ModuleManager.VOICE)));

        // Kandidaten: alle, die in den letzten 120 Sekunden in HEARD auftauchen
        Set<UUID> ids = new LinkedHashSet<>();
        // HEARD values are compared with the current time in milliseconds; old entries are only
        // skipped here, not removed. The LinkedHashSet keeps the map's iteration order for the
        // rows.
        long now = System.currentTimeMillis();
        for (var e : VoiceChat.HEARD.entrySet())
            if (now - e.getValue() < 120_000) ids.add(e.getKey());

        // Mikrofon-Pegel + Echo-Test
        int my = by + 22;
        // Leaves 92 px on the right for the 78 px Mikro-Test button at x + w - 88.
        int mw = w - 20 - 92;
        VexoUI.rrect(ctx, x + 10, my + 4, mw, 8, 4, 0x22FFFFFF);
        float lvl = VoiceChat.connected() ? VoiceChat.micLevel : 0;
        // Levels up to 0.005 draw no fill; above that the fill is at least 6 px wide, so with mw
        // 208 a level of 0.01 (2 px) still shows 6 px.
        if (lvl > 0.005f)
            VexoUI.rrect(ctx, x + 10, my + 4, Math.max(6, Math.round(mw * lvl)), 8, 4,
                    VoiceChat.sending ? 0xFF3DDC84 : 0xFF8E8CA2);
        // Rauschboden als feiner gelber Strich
        int fx = x + 10 + Math.round(mw * Math.min(1f, VoiceChat.noiseFloor * 6f * 2.8f));
        ctx.method_25294(fx, my + 2, fx + 1, my + 14, 0xC0FFC83D);
        button(ctx, x + w - 88, my, 78, 16, VoiceChat.echoTest ? "Test: AN" : "Mikro-Test",
                VoiceChat.echoTest, mouseX, mouseY, () -> VoiceChat.echoTest = !VoiceChat.echoTest);

        int ry = by + 46;
        if (ids.isEmpty()) {
            VexoUI.t(ctx, tr, "Noch niemanden geh\u00f6rt. Spieler mit VexoClient in deiner N\u00e4he", x + 10, ry + 4, 0xFFB8B6C8);
            VexoUI.t(ctx, tr, "oder in deiner Party erscheinen hier.", x + 10, ry + 16, 0xFFB8B6C8);
        }
        for (UUID id : ids) {
            // Stops adding rows once the next one would reach the footer line; further heard
            // players are not drawn.
            if (ry > y + h - 22) break;
            boolean muted = VoiceChat.MUTED.contains(id);
            // Players without an entry play at 1.0, shown as 100%.
            float vol = VoiceChat.PLAYER_VOL.getOrDefault(id, 1f);
            VexoUI.box(ctx, x + 8, ry, w - 16, 18, VoiceChat.talking(id) ? 0x303DDC84 : 0x10FFFFFF);
            // Name + Kanal
            String name = VoiceModule.nameOf(field_22787, id)
                    + (VoiceChat.ART.getOrDefault(id, 1) == 1 ? "  \u00b7 Party" : "  \u00b7 N\u00e4he");
            VexoUI.t(ctx, tr, VexoUI.head(tr, name, w - 150), x + 14, ry + 5, muted ? 0xFF8A879E : -1);
            // Lautstaerke 0 .. 200 %
            int bx = x + w - 140;
            // The lambdas capture vol from this call and step by 0.10 within 0 to 2; at 1.95, a
            // "+" click stores 2.0.
            button(ctx, bx, ry + 2, 16, 14, "-", false, mouseX, mouseY,
                    () -> VoiceChat.PLAYER_VOL.put(id, Math.max(0f, vol - 0.10f)));
            String pct = Math.round(vol * 100) + "%";
            // Centres the percentage in the 32 px gap between the "-" button, which ends at bx +
            // 16, and the "+" button at bx + 56.
            VexoUI.t(ctx, tr, pct, bx + 20 + (32 - VexoUI.tw(tr, pct)) / 2, ry + 5, 0xFFE0E0E6);
            button(ctx, bx + 56, ry + 2, 16, 14, "+", false, mouseX, mouseY,
                    () -> VoiceChat.PLAYER_VOL.put(id, Math.min(2f, vol + 0.10f)));
            button(ctx, bx + 76, ry + 2, 56, 14, muted ? "Stumm" : "H\u00f6rbar", muted, mouseX, mouseY, () -> {
                // Toggles mute: remove returns false when the id was not muted, and then it is
                // added.
                if (!VoiceChat.MUTED.remove(id)) VoiceChat.MUTED.add(id);
            });
            ry += 20;
        }

        VexoUI.t(ctx, tr, "Esc = schlie\u00dfen \u00b7 gelber Strich = Grundrauschen", x + 10, y + h - 12, 0xFF8A879E);

        // Klicks
        boolean left = Setting.Key.isDown(field_22787.method_22683().method_4490(), 1000);
        if (left && !wasLeft) {
            // Rectangles are checked in the order they were drawn, and only the first match runs.
            for (Object[] hit : hits) {
                int[] r = (int[]) hit[0];
                if (mouseX >= r[0] && mouseX < r[0] + r[2] && mouseY >= r[1] && mouseY < r[1] + r[3]) {
                    ((Runnable) hit[1]).run();
                    break;
                }
            }
        }
        wasLeft = left;
    }

    /**
     * Hover is taken from the mouse position passed in; the rectangle and action are appended to
     * hits for the click check at the end of method_25394.
     */
    private void button(class_332 ctx, int x, int y, int w, int h,
                        String label, boolean on, int mx, int my, Runnable action) {
        boolean hover = VexoUI.inside(mx, my, x, y, w, h);
        VexoUI.button(ctx, field_22793, x, y, w, h, label, null, hover, on, true);
        hits.add(new Object[]{new int[]{x, y, w, h}, action});
    }
}
