package net.minecraft;

import java.util.Locale;

/** StatusEffectUtil: effect texts. */
public final class class_1292 {
    private class_1292() {}

    /** getDurationText: "mm:ss" (or "hh:mm:ss") of the remaining time scaled by the multiplier; infinite effects their own text */
    public static class_2561 method_5577(class_1293 effect, float multiplier, float tickRate) {
        if (effect.method_48559()) return class_2561.method_43471("effect.duration.infinite");
        int seconds = (int) Math.floor(Math.floor(effect.method_5584() * multiplier) / tickRate);
        int h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
        return class_2561.method_43470(h > 0 ? String.format(Locale.ROOT, "%02d:%02d:%02d", h, m, s)
                : String.format(Locale.ROOT, "%02d:%02d", m, s));
    }
}
