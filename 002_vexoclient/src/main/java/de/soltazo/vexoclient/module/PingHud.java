/*
 * Builds one line with the player's own latency from the player list. When there is no player or
 * network handler, it shows the fixed preview value of 42 ms. When mc.method_1542() is true, it
 * shows the singleplayer label instead.
 */
package de.soltazo.vexoclient.module;

import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_640;

public final class PingHud extends LinesModule {
    PingHud() {
        super("pinghud", "Ping", 6, 232);
    }

    @Override
    protected List<String> lines(class_310 mc) {
        if (mc.field_1724 == null || mc.method_1562() == null) {
            return List.of("Ping: 42 ms");
        }
        if (mc.method_1542()) {
            return List.of("Ping: Einzelspieler");
        }
        class_640 entry = mc.method_1562().method_2871(mc.field_1724.method_5667());
        int ping = entry == null ? 0 : entry.method_2959();
        // A latency of 0 or less, including a missing entry, shows "?" with no marker; otherwise
        // the marker changes below 60 and below 150 ms.
        String quality = ping <= 0 ? "" : ping < 60 ? "  ●" : ping < 150 ? "  ◐" : "  ○";
        return List.of("Ping: " + (ping <= 0 ? "?" : ping + " ms") + quality);
    }
}
