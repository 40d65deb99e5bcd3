package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.VexoClient;
import de.soltazo.vexoclient.settings.Setting;

import net.minecraft.class_310;

/** Client-side override of the shown weather (rain/thunder levels) and
 *  day time. */
public final class WeatherTime extends FeatureModule {
    private static final String[] WEATHER = { "Server", "Klar", "Regen", "Gewitter" };
    private static final String[] TIMES = { "Server", "Morgen", "Mittag", "Sonnenuntergang",
            "Nacht", "Mitternacht" };
    /**
     * Indexed like TIMES. The -1 for "Server" is never applied because tick only uses indices
     * above 0.
     */
    private static final long[] TICKS = { -1, 1000, 6000, 12500, 15000, 18000 };
    private int weather = 1, time = 0;
    private float rain;

    WeatherTime() {
        super("weathertime", "Wetter & Zeit");
        addSetting(Setting.choice("weather", "Wetter", WEATHER, () -> weather, v -> weather = v));
        addSetting(Setting.choice("time", "Tageszeit", TIMES, () -> time, v -> time = v)
                .tip("Nur Anzeige - Monster spawnen weiter nach der echten Zeit des Servers."));
    }

    @Override
    public void onToggle(class_310 mc, boolean nowEnabled) {
        if (!nowEnabled && mc.field_1687 != null) {
            // Turning off resets rain and thunder to 1 or 0 according to the world's flags, so the
            // eased override values do not stay.
            mc.field_1687.method_8519(mc.field_1687.method_28104().method_156() ? 1f : 0f);
            mc.field_1687.method_8496(mc.field_1687.method_28104().method_203() ? 1f : 0f);
        }
    }

    @Override
    public void tick(class_310 mc) {
        if (!enabled || mc.field_1687 == null) return;
        if (weather != 0) {
            // Ease the visibility instead of a hard snap.
            float want = weather == 1 ? 0f : 1f;
            // Moves 10 % of the remaining gap per tick. Starting from 0, rain reaches 0.1 after
            // one tick and about 0.65 after ten.
            rain += (want - rain) * 0.1f;
            mc.field_1687.method_8519(rain);
            // Thunder follows the rain level only for "Gewitter". For "Regen" it stays at 0.
            mc.field_1687.method_8496(weather == 3 ? rain : 0f);
        } else {
            // "Server": track the world's own rain level so a later switch eases from there.
            rain = mc.field_1687.method_8430(1f);
        }
        // Re-applied every tick while active.
        if (time > 0 && time < TICKS.length) setDayTime(mc, TICKS[time]);
    }

    // A failing call is caught once and remembered so the tick keeps running.
    private static boolean timeFailed;

    private static void setDayTime(class_310 mc, long t) {
        if (timeFailed) return;
        try {
            mc.field_1687.method_28104().method_165(t);
        } catch (RuntimeException ex) {
            // Static, so after the first failure no instance tries again until restart. Only
            // RuntimeException is caught.
            timeFailed = true;
            VexoClient.LOGGER.info("Wetter & Zeit: Tageszeit kann in dieser Version nicht gesetzt werden");
        }
    }
}
