/*
 * On a non-Windows OS, checks that WinTitles reports itself unavailable with a non-empty reason
 * and lists no windows; on Windows the assumption skips the test.
 */
package de.soltazo.vexoclient.social;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class WinTitlesTest {

    @Test
    void unavailableOffWindowsWithReason() {
        assumeFalse(System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("win"));
        assertFalse(WinTitles.available());
        assertFalse(WinTitles.error.isEmpty(), "the log line needs a reason");
        assertTrue(WinTitles.windows().isEmpty());
    }
}
