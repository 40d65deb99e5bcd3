/*
 * Builds a module whose one toggle setting is bound to a local flag, and lays out its
 * SettingsPanel without a running game. It then clicks the toggle's control twice to show that
 * each click flips the value.
 */
package de.soltazo.vexoclient.gui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.soltazo.vexoclient.module.FeatureModule;
import de.soltazo.vexoclient.settings.Setting;

import net.minecraft.class_310;

import org.junit.jupiter.api.Test;

class SettingsPanelTest {

    @Test
    void clickOnTheControlOfAToggleRowFlipsTheSetting() {
        // A one-element array lets both lambdas read and write the flag, since captured locals
        // must be effectively final.
        boolean[] on = {false};
        FeatureModule module = new FeatureModule("paneltest", "Panel-Test") {
            {
                addSetting(Setting.toggle("flag", "Schalter", () -> on[0], v -> on[0] = v));
            }
        };
        class_310 mc = new class_310();
        SettingsPanel panel = new SettingsPanel(module, mc);
        // One card, so no sidebar and no preview: rows start below the 32 px head at y 36 and are
        // 22 px high; the control column is 160 px wide with an 8 px right margin.
        panel.layout(0, 0, 400, 300);
        // 400 - 8 - 160 = 232 is the control column's left edge; the click at (252, 47) falls in
        // the middle of the first 22 px row.
        int ctrlX = 400 - 8 - 160;

        assertTrue(panel.click(ctrlX + 20, 36 + 11, 0));
        assertTrue(on[0]);
        panel.click(ctrlX + 20, 36 + 11, 0);
        assertFalse(on[0]);
    }
}
