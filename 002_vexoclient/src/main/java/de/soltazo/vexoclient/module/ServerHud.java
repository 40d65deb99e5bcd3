/*
 * Draws a panel of rows, each an icon, a label and a coloured value, for the server address, ping,
 * player count, FPS and an estimated TPS. drawContent runs the flow: on each call it updates the
 * TPS estimate and rebuilds rows through read at most every 250 ms or while rows is empty. It then
 * measures the rows to set w and h, which baseWidth and baseHeight report.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.gui.VexoUI;
import de.soltazo.vexoclient.settings.Setting;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_640;
import net.minecraft.class_642;

/**
 * Server-HUD mit Icon-Leiste: Adresse, Ping, Spieler, FPS, TPS.
 * Die Werte werden viermal pro Sekunde gelesen, das Zeichnen ist günstig.
 */
public final class ServerHud extends Module {

    private boolean showAddress = true, showPing = true, showPlayers = true, showFps = true, showTps = true;

    /** Zeigt statt der Adresse nur „Server“ (Privatsphäre beim Streamen). */
    private boolean hideIp = false;

    /**
     * read fills this list; drawContent parses the hex colour back into an int.
     */
    private final List<String[]> rows = new ArrayList<>();   // {icon, label, value, color hex}
    private long nextRead;
    /**
     * Sizes used before the first draw; afterwards they hold the last measured panel size.
     */
    private int w = 120;
    private int h = 40;

    /** TPS-Schätzung aus der Weltzeit. */
    private long tpsWall;
    /**
     * Game time and wall time at the start of the current TPS window; -1 means no window yet.
     */
    private long tpsGame = -1;
    private float tps = 20f;

    ServerHud() {
        super("serverinfo", "Server-Info", false, 6, 60);
        addSetting(Setting.toggle("address", "Server-Adresse", () -> showAddress, v -> showAddress = v));
        addSetting(Setting.toggle("hideip", "Adresse verstecken (Streamer)", () -> hideIp, v -> hideIp = v)
                .tip("Zeigt nur „Server“ statt der Adresse - gut für Streams."));
        addSetting(Setting.toggle("ping", "Ping", () -> showPing, v -> showPing = v));
        addSetting(Setting.toggle("players", "Spieler online", () -> showPlayers, v -> showPlayers = v));
        addSetting(Setting.toggle("fps", "FPS", () -> showFps, v -> showFps = v));
        addSetting(Setting.toggle("tps", "TPS (geschätzt)", () -> showTps, v -> showTps = v)
                .tip("Aus der Weltzeit geschätzt: unter 20 = der Server laggt."));
    }

    @Override protected int style() { return 4; }

    @Override public int baseWidth(class_310 mc) { return w; }
    @Override public int baseHeight(class_310 mc) { return h; }

    /**
     * Ping bands: 0 or less (no entry found) grey, under 60 ms green, then under 120, then under
     * 200, and red from 200 on; 150 ms gives 0xFFFFC83D.
     */
    private static int pingColor(int ms) {
        return ms <= 0 ? 0xFFB4B2C8 : ms < 60 ? 0xFF3DDC84 : ms < 120 ? 0xFFB8E05A : ms < 200 ? 0xFFFFC83D : 0xFFFF5A5F;
    }

    private void read(class_310 mc) {
        rows.clear();
        // In single player the address row shows fixed text and the ping row is left out.
        boolean local = mc.method_1542();
        if (showAddress) {
            class_642 sd = mc.method_1558();
            String addr = local ? "Einzelspieler" : (sd == null ? "-" : (hideIp ? "Server" : sd.field_3761));
            rows.add(new String[]{"\uf233", "Server", addr, "FFFFFFFF"});
        }
        if (showPing && !local) {
            int ping = 0;
            // Without a handler, player or list entry the ping stays 0 and is drawn grey.
            if (mc.method_1562() != null && mc.field_1724 != null) {
                class_640 e = mc.method_1562().method_2871(mc.field_1724.method_5667());
                ping = e == null ? 0 : e.method_2959();
            }
            rows.add(new String[]{"\uf012", "Ping", ping + " ms", Integer.toHexString(pingColor(ping))});
        }
        if (showPlayers && mc.method_1562() != null) {
            rows.add(new String[]{"\uf0c0", "Spieler", String.valueOf(mc.method_1562().method_2880().size()), "FFFFFFFF"});
        }
        if (showFps) {
            int fps = mc.method_47599();
            int c = fps >= 100 ? 0xFF3DDC84 : fps >= 50 ? 0xFFFFC83D : 0xFFFF5A5F;
            rows.add(new String[]{"\uf625", "FPS", String.valueOf(fps), Integer.toHexString(c)});
        }
        if (showTps && mc.field_1687 != null) {
            int c = tps >= 19f ? 0xFF3DDC84 : tps >= 15f ? 0xFFFFC83D : 0xFFFF5A5F;
            rows.add(new String[]{"\uf017", "TPS", String.format(java.util.Locale.ROOT, "%.1f", tps), Integer.toHexString(c)});
        }
    }

    /**
     * TPS schätzen: die Weltzeit des Servers zählt 20 Ticks pro echter Sekunde.
     * Gemessen wird, wie schnell sie tatsächlich vorankommt, über mindestens drei Sekunden.
     */
    private void sampleTps(class_310 mc) {
        if (mc.field_1687 == null) { tpsGame = -1; return; }
        long now = System.currentTimeMillis();
        long game = mc.field_1687.method_75260();
        // The first sample, or a game time lower than the stored one, restarts the window without
        // computing a rate.
        if (tpsGame < 0 || game < tpsGame) { tpsGame = game; tpsWall = now; return; }
        long dt = now - tpsWall;
        if (dt >= 3000) {
            // Ticks per real second over the window, blended 40 % old and 60 % new and held within
            // 0..20. For example, 54 ticks in 3000 ms gives 18.0, and from a previous 20 the
            // result is 18.8.
            float t = (game - tpsGame) * 1000f / dt;
            tps = Math.max(0f, Math.min(20f, tps * 0.4f + t * 0.6f));   // geglättet gegen Zuckeln
            tpsGame = game;
            tpsWall = now;
        }
    }

    @Override
    protected void drawContent(class_332 context, class_310 mc) {
        long now = System.currentTimeMillis();
        sampleTps(mc);
        // With every row toggled off, rows stays empty, so read runs on each frame.
        if (now >= nextRead || rows.isEmpty()) { nextRead = now + 250; read(mc); }
        class_327 font = mc.field_1772;

        int labelW = 0, valueW = 0;
        for (String[] r : rows) {
            labelW = Math.max(labelW, VexoUI.tw(font, r[1]));
            valueW = Math.max(valueW, VexoUI.twb(font, r[2]));
        }
        // Width is 20 for the icon column, then the label, a 10 gap, the value and 8 right
        // padding, at least 80: label 30 and value 40 give 108. Five rows give a height of 6 + 60
        // + 2 = 68.
        w = Math.max(80, 20 + labelW + 10 + valueW + 8);
        h = Math.max(14, 6 + rows.size() * 12 + 2);

        if (background) VexoUI.rrect(context, 0, 0, w, h, 8, bgArgb);
        int y = 5;
        for (String[] r : rows) {
            // Parsed as long and cast because an 8-digit value like FFFFFFFF is beyond
            // Integer.parseInt's range; the cast gives back the negative ARGB int.
            int c = (int) Long.parseLong(r[3], 16);
            VexoUI.icon(context, font, r[0], 10f, y + 4.5f, 0.75f, 0xFFB9A8FF);
            VexoUI.t(context, font, r[1], 19, y, 0xFFB4B2C8);
            // Values are right-aligned 7 pixels from the panel's right edge.
            VexoUI.tb(context, font, r[2], w - 7 - VexoUI.twb(font, r[2]), y, c);
            y += 12;
        }
    }
}
