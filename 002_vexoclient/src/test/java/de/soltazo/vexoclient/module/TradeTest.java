/*
 * Covers the villager and anvil helpers on one shared client that joins once and is never
 * rejoined, so blocks and entities from one test stay in the world for the next. The trade test
 * opens a merchant screen by hand, picks the paper offer and lets Auto-Trade repeat it. The anvil
 * test clicks through the enchantment panel. The planner test calls EnchantPlanner directly and
 * needs no game at all.
 */
package de.soltazo.vexoclient.module;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.soltazo.vexoclient.TestGame;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_1646;
import net.minecraft.class_1661;
import net.minecraft.class_1728;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_471;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Villager and anvil help: "Max traden" on the trade screen, the anvil planner's order and cost. */
class TradeTest {
    @TempDir
    static Path game;
    static class_310 mc;

    static class_310 mc() {
        // Unlike the other test classes, there is no fresh world per test: only the first call
        // joins.
        if (mc == null) mc = TestGame.joinWithoutKeys(game);
        return mc;
    }

    @AfterAll
    static void stop() {
        TestGame.stop(mc);
    }

    @Test
    void maxTradenTradesTheSelectedOfferUntilThePaymentRunsOut() {
        class_310 mc = mc();
        TestGame.command(mc, "summon villager 3.5 -60 3.5");
        class_1646 villager = TestGame.entity(mc, class_1646.class);
        TestGame.place(mc, "cartography_table", new class_2338(4, -60, 3));
        mc.standinTick(); // the cartography table makes it a cartographer: 24 paper for an emerald among its offers
        int paper = 0;
        while (!villager.method_8264().get(paper).method_19272().method_31574(class_1802.field_8407)) paper++;
        class_1661 inv = mc.field_1724.method_31548();
        // 74 paper pays for three trades of 24 (72 in all) with 2 left over, too few for a fourth.
        TestGame.command(mc, "give @s paper 74");
        // A delay of 1 lets all three trades fit in the 30 ticks that follow.
        TestGame.set(TestGame.module(AutoTrade.class), "delay", 1);
        class_1728 handler = new class_1728(31, inv, villager);
        mc.field_1724.field_7512 = handler;
        Mixed.Merchant screen = new Mixed.Merchant(handler, inv);
        mc.method_1507(screen);
        // Rows are 20 pixels apart, starting 28 below the screen's top edge.
        TestGame.click(mc, screen.field_2776 + 20, screen.field_2800 + 28 + paper * 20); // the offer in the list

        TestGame.click(mc.field_1755, "» Max traden");
        TestGame.ticks(mc, 30);
        assertEquals(3, villager.method_8264().get(paper).method_8249(), "74 paper pay for three trades");
        assertTrue(TestGame.toasts().contains("Auto-Trade: Fertig · 3 Trades"));
        // Three trades yield three of field_8687.
        assertEquals(3, inv.method_18861(class_1802.field_8687));
    }

    @Test
    void theAnvilPanelListsWhatFitsAndPricesTheChoice() {
        class_310 mc = mc();
        class_2338 anvil = new class_2338(-2, -60, 0);
        TestGame.place(mc, "anvil", anvil);
        TestGame.useOn(mc, anvil);
        assertInstanceOf(class_471.class, mc.field_1755);
        TestGame.command(mc, "give @s diamond_sword");
        TestGame.shiftClick(mc, class_1802.field_8802); // the sword onto the anvil
        TestGame.frame(mc);
        assertEquals("Bane of Arthropods I–V", TestGame.button(mc.field_1755, "B").method_25369().getString(), "sorted by name, 6 a page");
        TestGame.click(mc.field_1755, ">");
        // Choosing Smite after Sharpness replaces it, so the panel shows the replacement and only
        // one of the two stays chosen.
        TestGame.click(mc.field_1755, "Sharpness I–V");
        TestGame.click(mc.field_1755, "Smite I–V");
        assertTrue(TestGame.frame(mc).has("Ersetzt: Sharpness"), "smite and sharpness don't go together");
        TestGame.click(mc.field_1755, "Unbreaking I–III");
        // Smite and Unbreaking make the two chosen, since Sharpness was replaced.
        assertTrue(TestGame.frame(mc).has("2 gewählt · Gesamt: 9 Level"));
    }

    @Test
    void thePlannerKeepsStepsUnderFortyWhereItCanAndFlagsWhereItCant() {
        var books = List.of(new EnchantPlanner.Book("Schärfe V", 5, 1), new EnchantPlanner.Book("Haltbarkeit III", 3, 1),
                new EnchantPlanner.Book("Reparatur", 1, 2));
        // The second argument, 0 here and 31 below, is how far the item has been worked already,
        // which drives the step cost.
        EnchantPlanner.Plan p = EnchantPlanner.plan("Schwert", 0, books);
        assertEquals(p.steps().stream().mapToInt(EnchantPlanner.Step::cost).sum(), p.total());
        assertEquals(14, p.total(), "the dearest book first, or the two cheap ones merged first");
        assertTrue(p.steps().get(p.steps().size() - 1).result().startsWith("Schwert + "));
        assertFalse(p.tooExpensive());

        EnchantPlanner.Plan worked = EnchantPlanner.plan("Schwert", 31, books);
        assertTrue(worked.tooExpensive(), "an item worked five times already costs 40+ per step");
        // Twelve copies of the same book; the last result names Haltbarkeit only ten times, so the
        // other two are never merged.
        List<EnchantPlanner.Step> twelve = EnchantPlanner.plan("Schwert", 0, Collections.nCopies(12, books.get(1))).steps();
        assertEquals(10, twelve.get(twelve.size() - 1).result().split("Haltbarkeit").length - 1, "at most 10 books count");
        // An empty book list yields a plan that costs 0.
        assertEquals(0, EnchantPlanner.plan("Schwert", 0, List.of()).total());
    }
}
