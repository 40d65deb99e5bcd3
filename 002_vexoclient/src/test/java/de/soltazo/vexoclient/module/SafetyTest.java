/*
 * Drives each safety and automation module through one shared client: mc() starts it once, then
 * joins a fresh world before every test. Each test switches a module on through TestGame.module or
 * TestGame.set, sets up items, mobs or blocks with direct calls or chat commands, and moves the
 * game on with standinTick or TestGame.ticks. It then checks the world, the open screen, the
 * inventory or the toasts that TestGame collects. Behaviour that only happens on a server is
 * reached by rejoining with the entry from server(). stop() closes the one client after all tests.
 */
package de.soltazo.vexoclient.module;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.soltazo.vexoclient.TestGame;

import java.nio.file.Path;

import net.minecraft.class_1268;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3730;
import net.minecraft.class_3965;
import net.minecraft.class_418;
import net.minecraft.class_419;
import net.minecraft.class_642;
import net.minecraft.class_746;
import net.minecraft.class_9334;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Safety and automation: each module driven through the game's ticks, screens and clicks. */
class SafetyTest {
    @TempDir
    static Path game;
    /**
     * Set by the first mc() call and shared by every test in the class; it stays null until then.
     */
    static class_310 mc;

    /** The started mod on a client with its accessor mixin (fast place reaches the item-use cooldown through it), in a fresh world. */
    static class_310 mc() {
        // Only the first call starts the game and the mod; later calls reuse the running client.
        if (mc == null) {
            TestGame.joinWithoutKeys(game);
            mc = new Mixed.Client();
            mc.standinStarted();
        }
        // Every call, the first included, joins a fresh world with no server entry, so each test
        // begins in single player.
        mc.standinJoinWorld(null);
        return mc;
    }

    /** Stopping saves and waits for the map's background writes, so the temp dir can go. */
    @AfterAll
    static void stop() {
        TestGame.stop(mc);
    }

    /**
     * Builds a one-item stack with its field_49629 component set to the given value; the elytra
     * and tool tests read that value back through method_7919 to compare wear, e.g. 400 against
     * 420.
     */
    static class_1799 stack(class_1792 item, int damage) {
        class_1799 s = new class_1799(item);
        s.method_57379(class_9334.field_49629, damage);
        return s;
    }

    /**
     * A server entry for rejoining as if on a multiplayer server, which SafeAfk and AutoReconnect
     * need; the reconnect test expects to see this address again after its button is clicked.
     */
    static class_642 server() {
        return new class_642("Server", "mc.example.net", class_642.class_8678.field_45611);
    }

    @Test
    void safeAfkLeavesTheServerOnceAtLowHealthUnlessATotemSaves() {
        class_310 mc = mc();
        TestGame.module(SafeAfk.class).enabled = true;
        mc.field_1724.method_6033(2);
        mc.standinTick();
        assertNotNull(mc.field_1687, "in single player there is nothing to leave");

        mc.standinJoinWorld(server());
        // p is read after the rejoin, so it is the player in the server world and not the one from
        // before.
        class_746 p = mc.field_1724;
        // The totem goes into that slot before the value drops, so the module sees the totem on
        // the same tick as the low health.
        p.method_5673(class_1304.field_6171, new class_1799(class_1802.field_8288));
        p.method_6033(5);
        mc.standinTick();
        assertNotNull(mc.field_1687, "a totem in hand saves you");
        // With that slot emptied and the health still low, the next tick leaves: the world is gone
        // and a class_419 screen shows the reason.
        p.method_5673(class_1304.field_6171, class_1799.field_8037);
        mc.standinTick();
        assertNull(mc.field_1687);
        assertInstanceOf(class_419.class, mc.field_1755);
        // The value 5 passed to method_6033 above shows up halved in the text, as 2,5 hearts.
        assertTrue(String.join(" ", TestGame.drawn(mc, mc.field_1755).texts).contains("wenig Leben (2,5 Herzen)"));
    }

    @Test
    void autoRespawnStandsUpOnTheDeathScreenAfterTheDelay() {
        class_310 mc = mc();
        AutoRespawn m = TestGame.module(AutoRespawn.class);
        m.enabled = true;
        mc.field_1724.method_6033(0);
        mc.standinTick();
        assertInstanceOf(class_418.class, mc.field_1755, "the 1 s delay keeps the death screen");
        // With the delay at 0 the very next tick respawns: the player is alive again and no screen
        // is left open.
        TestGame.set(m, "delay", 0);
        mc.standinTick();
        assertTrue(mc.field_1724.method_5805());
        assertNull(mc.field_1755);
    }

    @Test
    void theDisconnectedScreenGetsAReconnectButtonThatJoinsTheLastServer() {
        class_310 mc = mc();
        TestGame.module(AutoReconnect.class).enabled = true;
        mc.standinJoinWorld(server());
        mc.standinTick();
        mc.method_73360(class_2561.method_43470("Zeitüberschreitung"));
        // While an automatic retry is pending, the reconnect button carries a countdown, here
        // starting at 5.
        assertEquals("Neu verbinden (5)", TestGame.button(mc.field_1755, "Neu verbinden").method_25369().getString());

        // Cancelling stops only the automatic retry; the manual button stays.
        TestGame.click(mc.field_1755, "Abbrechen");
        assertEquals("Neu verbinden", TestGame.button(mc.field_1755, "Neu verbinden").method_25369().getString(), "no countdown after cancelling");
        // A manual click joins again, and method_1558 then reports the same address as server().
        TestGame.click(mc.field_1755, "Neu verbinden");
        assertNotNull(mc.field_1687);
        assertEquals("mc.example.net", mc.method_1558().field_3761);

        mc.standinTick();
        // A reason that reads as a ban gets no countdown and an extra button labelled "Gebannt -
        // kein Auto".
        mc.method_73360(class_2561.method_43470("You are banned from this server."));
        assertEquals("Neu verbinden", TestGame.button(mc.field_1755, "Neu verbinden").method_25369().getString(), "no automatic try");
        TestGame.button(mc.field_1755, "Gebannt - kein Auto");
    }

    @Test
    void autoTotemRefillsTheOffhandAfterTheDelayAndWarnsWhenTotemsRunLow() {
        class_310 mc = mc();
        class_746 p = mc.field_1724;
        TestGame.module(AutoTotem.class).enabled = true;
        class_1661 inv = p.method_31548();
        // Totems sit in slots 20 and 3; the test expects slot 20 to be used first, because slot 3
        // is in the hotbar.
        inv.method_5447(20, new class_1799(class_1802.field_8288));
        inv.method_5447(3, new class_1799(class_1802.field_8288));
        p.method_5673(class_1304.field_6171, new class_1799(class_1802.field_8255));
        TestGame.ticks(mc, 4);
        assertTrue(p.method_6079().method_31574(class_1802.field_8255), "\"only when the offhand is empty\" keeps the shield");

        // Emptying the offhand starts the delay: after two ticks it is still empty, and the third
        // tick fills it.
        p.method_5673(class_1304.field_6171, class_1799.field_8037);
        TestGame.ticks(mc, 2);
        assertTrue(p.method_6079().method_7960(), "waits 2 ticks");
        mc.standinTick();
        assertTrue(p.method_6079().method_31574(class_1802.field_8288));
        assertTrue(inv.method_5438(20).method_7960(), "the inventory is used before the hotbar");

        // The totem leaves the player at 1 and is used up; only the one in slot 3 is left, which
        // the next tick reports as running low.
        mc.method_1562().method_45730("damage @s 25"); // the totem saves and is used up
        assertEquals(1, p.method_6032());
        mc.standinTick();
        assertTrue(TestGame.toasts().contains("Wenige Totems: Nur noch 1 Totem übrig."));
    }

    @Test
    void elytraSwapWearsTheElytraThenTheBestChestplateAndWarnsBeforeItBreaks() {
        class_310 mc = mc();
        ElytraSwapModule m = TestGame.module(ElytraSwapModule.class);
        class_1661 inv = mc.field_1724.method_31548();
        // Slot 38 starts with an unworn chestplate, slots 10 and 11 hold elytras with 420 and 400
        // wear, and slot 12 holds a chestplate worn down to 500.
        inv.method_5447(38, stack(class_1802.field_8058, 0));
        inv.method_5447(10, stack(class_1802.field_8833, 420));
        inv.method_5447(11, stack(class_1802.field_8833, 400));
        inv.method_5447(12, stack(class_1802.field_8058, 500));
        // The first act picks the less worn elytra (400 beats 420) and swaps it with slot 38, so
        // the chestplate lands in slot 11.
        m.act(mc);
        assertEquals(400, inv.method_5438(38).method_7919(), "the elytra with the most durability left");
        assertTrue(inv.method_5438(11).method_31574(class_1802.field_8058), "the chestplate goes where the elytra was");

        // 32 left after 400 wear means a maximum of 432, and 32 / 432 rounds to the 7 % in the
        // warning.
        mc.standinTick();
        assertTrue(TestGame.toasts().contains("Elytra fast kaputt: Noch 32 Haltbarkeit (7 %). Lande bald!"));
        // The second act goes back to a chestplate and takes the unworn one in slot 11 over the
        // one at 500 in slot 12.
        m.act(mc);
        assertEquals(0, inv.method_5438(38).method_7919(), "the chestplate in better shape");
    }

    @Test
    void endlessGlideTakesOverAfterARocketClimbsAndDivesInTurnAndEndsOnLanding() {
        class_310 mc = mc();
        ElytraSwapModule m = TestGame.module(ElytraSwapModule.class);
        // glideauto lets the endless glide take over by itself after a rocket.
        TestGame.set(m, "glideauto", true);
        class_746 p = mc.field_1724;
        mc.method_1562().method_45730("item replace entity @s armor.chest with elytra");
        mc.method_1562().method_45730("give @s firework_rocket 3");
        mc.method_1562().method_45730("tp @s 0.5 200 0.5"); // up on a tower, looking ahead
        mc.standinTick();
        // field_1903 is pressed for a single tick and released at once, so it counts as one press
        // in mid-air.
        mc.field_1690.field_1903.method_23481(true);
        mc.standinTick();
        mc.field_1690.field_1903.method_23481(false);
        assertTrue(p.method_6128(), "a jump in the air opens the elytra");
        // field_1904 held for one tick fires a rocket from slot 0, taking the count from 3 down to
        // 2.
        mc.field_1690.field_1904.method_23481(true);
        mc.standinTick();
        mc.field_1690.field_1904.method_23481(false);
        assertEquals(2, p.method_31548().method_5438(0).method_7947(), "one rocket fired");
        // One counter is shared by all the loops below, so the 6000 cap covers the whole flight
        // and not each phase.
        int ticks = 0;
        while (!m.gliding() && ticks++ < 40) mc.standinTick();
        assertTrue(TestGame.toasts().contains("Endlos-Flug an: Lenken mit der Maus. Gleiche Taste = aus."));
        TestGame.ticks(mc, 12);
        // After 12 more ticks the value from method_36455 must be below -40, which is the climb.
        assertTrue(p.method_36455() < -40, "climbs while fast: " + p.method_36455());
        while (p.method_36455() < 0 && ticks++ < 400) mc.standinTick();
        assertTrue(p.method_18798().method_1033() < 0.75 + 0.1, "dives once slow");
        while (p.method_6128() && ticks++ < 6000) mc.standinTick();
        assertTrue(TestGame.toast("Endlos-Flug: zu tief"), "warned below Y 120");
        assertTrue(TestGame.toast("Endlos-Flug beendet: Gelandet."));
        assertTrue(p.method_6118(class_1304.field_6174).method_7919() > 0, "the flight wore the elytra");
    }

    @Test
    void fastPlacePlacesABlockEveryTickWhileUseIsHeld() {
        class_310 mc = mc();
        class_746 p = mc.field_1724;
        mc.method_1562().method_45730("give @s dirt 64");
        mc.method_1562().method_45730("setblock 0 -59 4 stone"); // a wall ahead, at eye height
        mc.standinTick();
        FastPlace m = TestGame.module(FastPlace.class);
        m.enabled = true;
        // Use is held for 3 ticks with dirt in slot 0; each tick places against the block before
        // it, filling z 3, 2 and 1 from the wall at z 4.
        mc.field_1690.field_1904.method_23481(true);
        TestGame.ticks(mc, 3);
        mc.field_1690.field_1904.method_23481(false);
        m.enabled = false;
        for (int z = 3; z >= 1; z--) {
            assertTrue(mc.field_1687.method_8320(new class_2338(0, -59, z)).method_27852(class_2246.field_10566), "a block each tick, not every 4th");
        }
        // 64 dirt minus the 3 placed leaves 61.
        assertEquals(61, p.method_31548().method_5438(0).method_7947());
    }

    @Test
    void toolProtectionRefusesALowToolAndSwitchesToAnother() {
        class_310 mc = mc();
        ToolsModule m = TestGame.module(ToolsModule.class);
        m.enabled = true;
        // With safety.action at 0, the protection refuses the break outright.
        TestGame.set(m, "safety.action", 0);
        class_1661 inv = mc.field_1724.method_31548();
        inv.method_61496(0);
        // Slot 0 holds the tool heavily worn (1555 wear), and slot 4 holds the same tool unworn.
        inv.method_5447(0, stack(class_1802.field_8377, 1555));
        inv.method_5447(4, stack(class_1802.field_8377, 0));
        class_2338 stone = new class_2338(0, -59, 2);
        mc.field_1687.method_8652(stone, class_2246.field_10340.method_9564(), 3);

        assertFalse(mc.field_1761.method_2910(stone, class_2350.field_11043), "6 uses left is under the limit of 10");
        // At 1 the module switches tools instead: after one tick slot 4 is selected and the same
        // break goes ahead.
        TestGame.set(m, "safety.action", 1);
        mc.standinTick();
        assertEquals(4, inv.method_67532(), "switched to the same tool in good shape");
        assertTrue(mc.field_1761.method_2910(stone, class_2350.field_11043));
    }

    @Test
    void autoToolPicksTheToolForTheBlockAndSwitchesBack() {
        class_310 mc = mc();
        ToolsModule m = TestGame.module(ToolsModule.class);
        m.enabled = true;
        // Auto tool is one of the module's cards and is switched on by its id.
        m.cards().stream().filter(c -> c.id.equals("autotool")).findFirst().orElseThrow().setOn(true);
        class_1661 inv = mc.field_1724.method_31548();
        // Slot 1 is selected with a non-tool item, so both the switch to the tool and the switch
        // back can be seen.
        inv.method_61496(1);
        inv.method_5447(1, new class_1799(class_1802.field_8831));
        inv.method_5447(6, stack(class_1802.field_8377, 0));
        mc.field_1687.method_8652(new class_2338(0, -59, 2), class_2246.field_10340.method_9564(), 3);
        mc.field_1724.method_5808(0.5, -60, 0.5, 0, 0);
        mc.standinTick();

        // Holding field_1886 at the stone selects the tool in slot 6 within 2 ticks; 8 ticks after
        // release the selection is back on slot 1.
        mc.field_1690.field_1886.method_23481(true);
        TestGame.ticks(mc, 2);
        assertEquals(6, inv.method_67532());
        mc.field_1690.field_1886.method_23481(false);
        TestGame.ticks(mc, 8);
        assertEquals(1, inv.method_67532());
    }

    @Test
    void smartPlaceWantsSneakingForValuableBlocks() {
        class_310 mc = mc();
        TestGame.module(SmartPlace.class).enabled = true;
        class_746 p = mc.field_1724;
        p.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8545));
        class_2338 ground = new class_2338(0, -61, 2);
        // The hit is on the top face of the ground block, so a placed block would appear one above
        // it, which is what both checks read.
        class_3965 top = new class_3965(new class_243(0.5, -60, 2.5), class_2350.field_11036, ground, false);
        mc.field_1761.method_2896(p, class_1268.field_5808, top);
        assertTrue(mc.field_1687.method_8320(ground.method_10084()).method_26215(), "not placed without sneaking");
        // The same use with sneaking on places the block.
        p.method_5660(true);
        mc.field_1761.method_2896(p, class_1268.field_5808, top);
        assertTrue(mc.field_1687.method_8320(ground.method_10084()).method_27852(class_2246.field_10603));
    }

    @Test
    void theAutoclickerHitsTheMobInFrontAndStopsWhenHurt() {
        class_310 mc = mc();
        AutoClicker m = TestGame.module(AutoClicker.class);
        m.enabled = true;
        // The zombie stands two blocks in front of the player, who faces it from 0.5, -60, 0.5.
        class_1308 zombie = class_1299.field_6051.method_5883(mc.field_1687, class_3730.field_52444);
        zombie.method_5808(0.5, -60, 2.5, 0, 0);
        zombie.method_5977(true);
        mc.field_1687.method_8649(zombie);
        mc.field_1724.method_5808(0.5, -60, 0.5, 0, 0);
        mc.standinTick();

        // setRunning starts the clicking on top of the module being enabled.
        m.setRunning(mc, true);
        TestGame.ticks(mc, 12);
        // Dropping from 20 to 18 or lower counts as two hits in 12 ticks.
        assertTrue(zombie.method_6032() <= 18, "two full hits in 12 ticks");
        // Lowering the player's value to 15 counts as being hurt, and the clicker stops on the
        // next tick.
        mc.field_1724.method_6033(15);
        mc.standinTick();
        assertFalse(m.running(), "being hurt stops it");
    }

    @Test
    void theCombatBotFightsTheNearestMonsterButNotAnEnderman() {
        class_310 mc = mc();
        CombatBot m = TestGame.module(CombatBot.class);
        m.enabled = true;
        class_1308 enderman = class_1299.field_6091.method_5883(mc.field_1687, class_3730.field_52444);
        // The enderman stands right in front of the spawn point and must be left at 20 after 10
        // ticks.
        enderman.method_5808(0.5, -60, 2.5, 0, 0);
        enderman.method_5977(true);
        mc.field_1687.method_8649(enderman);
        TestGame.ticks(mc, 10);
        assertEquals(20, enderman.method_6032(), "endermen are left alone");

        class_1308 zombie = class_1299.field_6051.method_5883(mc.field_1687, class_3730.field_52444);
        // The zombie stands off to the side and behind the enderman, so the bot has to turn to it.
        zombie.method_5808(-1.5, -60, 1.5, 0, 0);
        zombie.method_5977(true);
        mc.field_1687.method_8649(zombie);
        TestGame.ticks(mc, 12);
        m.enabled = false;
        assertTrue(zombie.method_6032() < 20, "turned to it and hit it");
        assertEquals(20, enderman.method_6032());
    }

    @Test
    void theCombatBotLowersItsShieldWhenSwitchedOff() {
        class_310 mc = mc();
        CombatBot m = TestGame.module(CombatBot.class);
        TestGame.command(mc, "item replace entity @s weapon.offhand with shield");
        class_1308 zombie = class_1299.field_6051.method_5883(mc.field_1687, class_3730.field_52444);
        zombie.method_5808(0.5, -60, 2.5, 0, 0);
        zombie.method_5977(true);
        mc.field_1687.method_8649(zombie);
        mc.field_1724.method_5808(0.5, -60, 0.5, 0, 0);
        m.enabled = true;
        // Ticks until field_1904 reads pressed, at most 20; the bot holds that key to keep the
        // shield up between hits.
        for (int i = 0; i < 20 && !mc.field_1690.field_1904.method_1434(); i++) mc.standinTick();
        assertTrue(mc.field_1690.field_1904.method_1434(), "the shield is up while the next hit charges");
        // Switching the bot off must release the key on the very next tick.
        m.enabled = false;
        mc.standinTick();
        assertFalse(mc.field_1690.field_1904.method_1434(), "and goes down with the bot");
    }
}
