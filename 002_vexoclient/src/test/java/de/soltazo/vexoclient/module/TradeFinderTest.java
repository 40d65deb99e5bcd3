/*
 * Exercises the trade finder: it opens a villager's trades and stops when an offer matches a
 * wanted enchantment within the price. Otherwise it closes the trades and rerolls them by breaking
 * and placing the lectern again. Both tests share one client, and fresh() gives each a new world.
 * The first test scripts the offers by hand through offer(). The second lets a real librarian roll
 * its own, follows the finder through breaking, pickup and placing, then moves the player away
 * mid-dig to see the dig cancelled.
 */
package de.soltazo.vexoclient.module;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonPrimitive;

import de.soltazo.vexoclient.TestGame;
import de.soltazo.vexoclient.config.VexoPaths;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_1299;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1887;
import net.minecraft.class_1914;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_492;
import net.minecraft.class_6880;
import net.minecraft.class_7924;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TradeFinderTest {

    @TempDir
    static Path game;
    /**
     * Built by the first fresh() call and closed by stop() after both tests.
     */
    static class_310 mc;

    /** The client in a fresh flat world (one client for the class). */
    static void fresh() {
        // The first call joins a world; later calls rejoin a new world on the same client.
        if (mc == null) mc = TestGame.join(game);
        else mc.standinJoinWorld(null);
    }

    @AfterAll
    static void stop() {
        TestGame.stop(mc);
    }

    @Test
    void stopsAtTheWantedBookWithinPriceAndGoesOnOtherwise() throws IOException {
        fresh();
        class_2338 spawn = mc.field_1687.method_43126();
        class_1646 villager = new class_1646(class_1299.field_6077, mc.field_1687);
        // The villager stands two blocks east of spawn with a lectern beside it, which makes it a
        // librarian on the next tick.
        villager.method_5808(spawn.method_10263() + 2.5, spawn.method_10264(), spawn.method_10260() + 0.5, 0, 0);
        mc.field_1687.method_53875(villager);
        mc.field_1687.method_8652(spawn.method_10069(2, 0, 2), class_2246.field_16330.method_9564(), 3);
        mc.standinTick();
        assertTrue(villager.method_7231().comp_3521().method_55840().endsWith("librarian"));

        // The host applies no mixins, so Auto-Trade's button on trade screens (placed through a
        // mixin accessor) stays off.
        ModuleManager.AUTO_TRADE.setting("button").fromJson(new JsonPrimitive(false));
        TradeFinder finder = ModuleManager.TRADE_FINDER;
        finder.setting("want1").fromJson(new JsonPrimitive(0)); // Reparatur (mending)
        finder.setting("want2").fromJson(new JsonPrimitive(2)); // oder Haltbarkeit (unbreaking)
        finder.setting("maxprice").fromJson(new JsonPrimitive(20f)); // "Nur höchste Stufe" stays on

        // Unbreaking II is below its highest level and mending costs too much; unbreaking III fits.
        villager.method_8264().clear();
        offer(villager, "unbreaking", 2, 10);
        offer(villager, "mending", 1, 30);
        offer(villager, "unbreaking", 3, 15);
        finder.setEnabled(mc, true);
        // The finder switches itself off when it finds a match, so the loop ends there or after
        // 100 ticks.
        for (int i = 0; i < 100 && finder.enabled; i++) mc.standinTick();
        assertFalse(finder.enabled, "found: the finder stops");
        assertInstanceOf(class_492.class, mc.field_1755, "and leaves the trades open");
        mc.field_1724.method_7346();

        // Removing index 2, the unbreaking III offer, leaves nothing that passes both the level
        // and the price rule.
        villager.method_8264().remove(2);
        finder.setEnabled(mc, true);
        boolean traded = false;
        // Runs until the trade screen has been seen open at least once and is closed again; traded
        // remembers that it was seen.
        for (int i = 0; i < 100 && !(traded && mc.field_1755 == null); i++) {
            mc.standinTick();
            traded |= mc.field_1755 instanceof class_492;
        }
        assertTrue(traded && mc.field_1755 == null, "nothing fits: trades closed again");
        assertTrue(finder.enabled, "and the search goes on (lectern next)");
        finder.setEnabled(mc, false);
        // Passes when the log file is missing or names no failure of the Trade-Finder module.
        Path log = VexoPaths.file("vexoclient-fehler.log");
        assertFalse(Files.exists(log) && Files.readString(log).contains("Modul Trade-Finder"), "the finder never failed");
    }

    @Test
    void rerollsThroughTheLecternAndCancelsItsDigWhenItStops() {
        fresh();
        mc.field_1761 = new Mixed.Interaction(mc); // with the mod's hook that spares the finder's break
        mc.field_1724.method_5808(0.5, class_1937.GROUND_Y + 1, 0.5, 0, 0);
        class_2338 lectern = new class_2338(1, class_1937.GROUND_Y + 1, 0);
        TestGame.place(mc, "lectern", lectern);
        TestGame.command(mc, "summon villager 1.5 " + (class_1937.GROUND_Y + 1) + " 2.5");
        class_1646 villager = TestGame.entity(mc, class_1646.class);
        mc.standinTick();
        // The first offers are copied so a reroll can be told apart: none of them may show up
        // again.
        List<class_1914> first = List.copyOf(villager.method_8264());
        assertFalse(first.isEmpty(), "a librarian at the lectern");

        ModuleManager.AUTO_TRADE.setting("button").fromJson(new JsonPrimitive(false));
        TradeFinder finder = ModuleManager.TRADE_FINDER;
        finder.setting("want1").fromJson(new JsonPrimitive(36)); // Dichte: no librarian sells it
        finder.setting("want2").fromJson(new JsonPrimitive(0));
        finder.setEnabled(mc, true);
        // Stops when the finder switches off, or when the trade screen is open with offers that no
        // longer hold the first old one, which means after a reroll; 600 ticks cap it.
        for (int i = 0; i < 600 && finder.enabled && !(mc.field_1755 instanceof class_492 && !villager.method_8264().contains(first.get(0))); i++) {
            mc.standinTick();
        }
        assertFalse(TestGame.toast("Trade-Finder: Lesepult lässt sich nicht abbauen"));
        assertTrue(finder.enabled, "still searching");
        assertInstanceOf(class_492.class, mc.field_1755, "the trades open again");
        assertTrue(villager.method_8264().stream().noneMatch(first::contains), "with offers rolled anew");
        assertSame(class_2246.field_16330, mc.field_1687.method_8320(lectern).method_26204(), "the lectern is back");
        // No lectern left in the inventory means the broken one was picked up and placed back.
        assertEquals(0, mc.field_1724.method_31548().method_18861(class_1802.field_16312), "picked up and placed again");

        // Waits for the finder's next dig, read through the interaction's breaking field.
        for (int i = 0; i < 100 && !(Boolean) TestGame.get(mc.field_1761, "breaking"); i++) mc.standinTick();
        TestGame.command(mc, "tp @s 10.5 " + (class_1937.GROUND_Y + 1) + " 0.5"); // the player walks off mid-dig
        mc.standinTick();
        assertTrue(TestGame.toast("Trade-Finder: Zu weit vom Lesepult weg"));
        assertFalse((Boolean) TestGame.get(mc.field_1761, "breaking"), "the finder's own dig is cancelled at once");
    }

    /**
     * Looks the enchantment up by id in the world's registry and stores it at the given level on a
     * new book. It then adds an offer whose first item has a count of price, the number the finder
     * compares with maxprice.
     */
    private static void offer(class_1646 villager, String enchantment, int level, int price) {
        class_6880<class_1887> entry = mc.field_1687.method_30349().method_30530(class_7924.field_41265).method_42017()
                .filter(e -> e.method_55840().equals("minecraft:" + enchantment)).findFirst().orElseThrow();
        class_9304.class_9305 stored = new class_9304.class_9305(class_9304.field_49385);
        stored.method_57550(entry, level);
        class_1799 book = new class_1799(class_1802.field_8598);
        book.method_57379(class_9334.field_49643, stored.method_57549());
        villager.method_8264().add(new class_1914(new class_1799(class_1802.field_8687, price), new class_1799(class_1802.field_8529), book, 0, 12));
    }
}
