/*
 * Checks the four armor slots every tick and raises one Alerts warning per slot when its remaining
 * durability falls to or below the configured percent. The warned map, keyed by slot index,
 * remembers which slots have already alerted. An entry is cleared once the slot is empty,
 * unbreakable or back above the threshold, so a new or repaired piece can warn again.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.settings.Setting;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_310;

/** Warnt einmalig (mit Toast, optional mit Ton), wenn eine Ruestung kurz vor dem Kaputtgehen ist. */
public final class ArmorWarn extends FeatureModule {

    private static final class_1304[] SLOTS = {
            class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166};
    private static final String[] NAMES = {"Helm", "Brustplatte", "Hose", "Stiefel"};

    private float percent = 15f;
    private boolean sound = true;
    private final Map<Integer, Boolean> warned = new HashMap<>();

    ArmorWarn() {
        super("armorwarn", "Rüstungs-Warnung");
        addSetting(Setting.slider("percent", "Warnen ab", 5f, 50f, 5f, " %", () -> percent, v -> percent = v));
        addSetting(Setting.toggle("sound", "Mit Ton", () -> sound, v -> sound = v));
    }

    @Override
    public void tick(class_310 mc) {
        if (!enabled || mc.field_1724 == null) return;
        for (int i = 0; i < SLOTS.length; i++) {
            class_1799 stack = mc.field_1724.method_6118(SLOTS[i]);
            if (stack.method_7960() || !stack.method_7963() || stack.method_7936() <= 0) {
                warned.remove(i);
                continue;
            }
            int left = stack.method_7936() - stack.method_7919();
            // Integer division rounds down. For example, 36 of 240 left gives 3600 / 240 = 15,
            // which triggers at the default 15 percent.
            int pct = left * 100 / stack.method_7936();
            if (pct <= percent) {
                if (!warned.containsKey(i)) {
                    warned.put(i, true);
                    Alerts.warn(mc, "Rüstung fast kaputt", NAMES[i] + ": nur noch " + pct + " % (" + left + ")", sound);
                }
            } else {
                warned.remove(i);
            }
        }
    }
}
