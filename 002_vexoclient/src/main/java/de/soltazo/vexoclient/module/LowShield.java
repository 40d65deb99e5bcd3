package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.settings.Setting;

import net.minecraft.class_1799;
import net.minecraft.class_1802;

/**
 * "Lowshield" – Schild tiefer halten.
 */
public final class LowShield extends FeatureModule {

    /**
     * Slider range 10..100 maps to a final offset of 0.035..0.35 in offset().
     */
    public float amount = 40f; // Prozent der maximalen Absenkung

    LowShield() {
        super("lowshield", "Low Shield");
        addSetting(Setting.slider("amount", "Wie tief", 10f, 100f, 5f, " %",
                () -> amount, v -> amount = v));
    }

    /** Absenkung fürs Schild; 0 für alle anderen Gegenstände. */
    public float offset(class_1799 stack) {
        // Returns 0 when disabled, for a null stack or for any other item.
        if (!enabled || stack == null || !stack.method_31574(class_1802.field_8255)) return 0f;
        // Default 40 % gives 40 / 100 × 0.35 = 0.14.
        return amount / 100f * 0.35f;
    }
}
