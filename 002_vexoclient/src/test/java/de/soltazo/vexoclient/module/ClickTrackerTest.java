/*
 * Checks ClickTracker's one-second window on a class_310 made directly. Each press counts once, on
 * the poll that first sees it held, however often it is polled, and presses older than a second
 * drop out.
 */
package de.soltazo.vexoclient.module;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.class_310;
import net.minecraft.class_315;

import org.junit.jupiter.api.Test;

class ClickTrackerTest {

    @Test
    void countsPressesOfTheLastSecondAndForgetsOlderOnes() throws InterruptedException {
        class_310 mc = new class_310();
        class_315 o = mc.field_1690;
        for (int i = 0; i < 3; i++) {
            o.field_1886.method_23481(true);
            ClickTracker.poll(mc);
            ClickTracker.poll(mc); // same press polled twice in one frame
            o.field_1886.method_23481(false);
            ClickTracker.poll(mc);
        }
        o.field_1904.method_23481(true);
        ClickTracker.poll(mc);
        o.field_1904.method_23481(false);
        ClickTracker.poll(mc);
        assertEquals(3, ClickTracker.left());
        assertEquals(1, ClickTracker.right());

        // Sleeps past the one-second window so all four presses age out.
        Thread.sleep(1050);
        assertEquals(0, ClickTracker.left());
        assertEquals(0, ClickTracker.right());
    }
}
