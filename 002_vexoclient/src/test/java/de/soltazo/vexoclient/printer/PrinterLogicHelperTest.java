/*
 * Checks helperUsable(stock, remaining need): true only when stock exceeds the need. A negative
 * need counts as zero, so 65 over 64 is usable, 64 over 64 is not, and 1 over -5 is.
 */
package de.soltazo.vexoclient.printer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PrinterLogicHelperTest {

    @Test
    void helperUsableOnlyWithStockBeyondTheRemainingNeed() {
        assertTrue(PrinterLogic.helperUsable(65, 64));
        assertFalse(PrinterLogic.helperUsable(64, 64), "all of it is still needed for the build");
        assertFalse(PrinterLogic.helperUsable(0, 0));
        assertTrue(PrinterLogic.helperUsable(1, -5), "a negative remaining need counts as none");
    }
}
