package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.settings.Setting;

import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_310;

/**
 * Zeigt bei anderen Spielern den <b>Rüstungswert</b> an.
 *
 * <p>Daneben wahlweise die <b>Haltbarkeit des schwächsten Teils</b> in Prozent.
 */
public final class EnemyArmor extends FeatureModule {
    private static final class_1304[] SLOTS = {
            class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166
    };

    private boolean showPercent = true;

    EnemyArmor() {
        super("enemyarmor", "Gegner-Rüstung");
        addSetting(Setting.toggle("percent", "Schwächstes Teil in %", () -> showPercent, v -> showPercent = v));
    }

    /** Die Zeile für ein Namensschild, ein leerer Text für alles, wo niemand Rüstung trägt. */
    public String label(int entityId) {
        class_310 mc = class_310.method_1551();
        if (!enabled || mc.field_1687 == null) return "";
        class_1297 e = mc.field_1687.method_8469(entityId);
        // Non-players and the local player get an empty label.
        if (!(e instanceof class_1657 p) || p == mc.field_1724) return "";

        int armor = p.method_6096();
        if (armor <= 0) return "";

        // 101 means no damageable piece was found. The percent only shows for values of 100 or
        // less.
        int low = 101;
        for (class_1304 s : SLOTS) {
            class_1799 st = p.method_6118(s);
            if (!st.method_7960() && st.method_7963() && st.method_7936() > 0) {
                int pct = (st.method_7936() - st.method_7919()) * 100 / st.method_7936();
                low = Math.min(low, pct);
            }
        }
        return "Rüstung " + armor
                + (showPercent && low <= 100 ? "  ·  schwächstes " + low + " %" : "");
    }

    /** Farbe nach der Haltbarkeit des schwächsten Teils: rot bis 20 %, gelb bis 50 %,
     *  sonst hellblau. */
    public int color(String label) {
        // Die Prozentzahl steht zwischen dem letzten Leerzeichen davor und dem abschließenden " %".
        int i = label.lastIndexOf(' ', label.length() - 3);
        try {
            // Labels without a percent parse an empty or non-numeric text and throw, which falls
            // back to light blue.
            int pct = Integer.parseInt(label.substring(i + 1, label.length() - 2).trim());
            return pct <= 20 ? 0xFFFF5A5A : pct <= 50 ? 0xFFFFC83D : 0xFF9FE8FF;
        } catch (RuntimeException ignored) {
            return 0xFF9FE8FF;
        }
    }
}
