/*
 * Shows the current local time as the single line returned by lines(); the seconds, date and
 * 12-hour toggles only change the format pattern.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.settings.Setting;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_310;

public final class ClockHud extends LinesModule {

    private boolean seconds = false;
    private boolean date = false;
    private boolean h12 = false;

    ClockHud() {
        super("clock", "Uhr", 6, 220);
        addSetting(Setting.toggle("seconds", "Sekunden", () -> seconds, v -> seconds = v));
        addSetting(Setting.toggle("date", "Datum", () -> date, v -> date = v));
        addSetting(Setting.toggle("h12", "12-Stunden-Format (AM/PM)", () -> h12, v -> h12 = v));
    }

    @Override
    protected List<String> lines(class_310 mc) {
        // The pattern is rebuilt on every call, so toggles take effect at once. With only seconds
        // on it is "HH:mm:ss" (e.g. 15:07:09); 12-hour mode uses "h" and appends the AM/PM marker.
        String pat = (h12 ? "h:mm" : "HH:mm") + (seconds ? ":ss" : "") + (h12 ? " a" : "")
                + (date ? "  ·  EE dd.MM." : "");
        return List.of(LocalDateTime.now().format(DateTimeFormatter.ofPattern(pat, Locale.GERMANY)));
    }
}
