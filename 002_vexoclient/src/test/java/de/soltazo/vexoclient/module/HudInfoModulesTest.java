/*
 * Tests the HUD info modules against one client that joins a world once for the class and is reset
 * after each test. Each test turns a module on or fetches it, changes player, inventory or world
 * state, ticks so modules that sample per tick catch up, and then reads either the module's
 * lines(mc) or the texts, items and pixels of a drawn HUD or single widget. The ticks matter:
 * asserting before them would see values from the previous tick. The German strings are the
 * modules' own output.
 */
package de.soltazo.vexoclient.module;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.soltazo.vexoclient.TestGame;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1304;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_642;
import net.minecraft.class_746;
import net.minecraft.class_9334;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** HUD info boxes: what they show for the player and world state. */
class HudInfoModulesTest {

    /**
     * Static, so one directory serves the whole class, matching the single join in init.
     */
    @TempDir
    static Path game;
    private static class_310 mc;

    @BeforeAll
    static void init() {
        mc = TestGame.joinWithoutKeys(game);
    }

    @AfterEach
    void reset() {
        // Every test runs on the same joined client, so it is reset after each one.
        TestGame.reset(mc);
    }

    @AfterAll
    static void stop() {
        TestGame.stop(mc);
    }

    private static class_746 p() {
        return mc.field_1724;
    }

    private static class_1661 inv() {
        return p().method_31548();
    }

    /**
     * Stores damage on the given stack under the shown component key and returns that same stack,
     * so it can be used inline when equipping.
     */
    private static class_1799 damaged(class_1799 s, int damage) {
        s.method_57379(class_9334.field_49629, damage);
        return s;
    }

    @Test
    void performanceHudShowsFpsFrameTimesAndRam() {
        TestGame.on(mc, TestGame.module(PerfMonitor.class));
        TestGame.on(mc, TestGame.module(FpsGraph.class));
        MemoryHud ram = TestGame.on(mc, TestGame.module(MemoryHud.class));
        TestGame.Drawn f = null;
        // Twenty ticks, each followed by a HUD draw, give the FPS widgets frames to measure; only
        // the last draw is checked.
        for (int i = 0; i < 20; i++) {
            mc.standinTick();
            f = TestGame.hud(mc);
        }
        assertTrue(f.shows(" FPS") && f.shows("1%-Low") && f.shows("Lag-Spitzen: 0") && f.shows("Ø "), f.texts.toString());
        // The RAM line must carry used, total and percentage as whole numbers.
        assertTrue(ram.lines(mc).get(0).matches("RAM: \\d+ / \\d+ MB \\(\\d+ %\\)"));
    }

    @Test
    void connectionHudShowsSingleplayerOrTheServerAndItsPing() {
        PingHud ping = TestGame.on(mc, TestGame.module(PingHud.class));
        // Before any server is joined the line names singleplayer.
        assertEquals(List.of("Ping: Einzelspieler"), ping.lines(mc));

        mc.standinJoinWorld(new class_642("Test", "play.example.net", class_642.class_8678.field_45611));
        // SERVER_INFO is switched on so that the drawn HUD also shows the address checked below.
        TestGame.on(mc, ModuleManager.SERVER_INFO);
        // The latency is set on the player's own list entry, and the ping line reports it.
        mc.method_1562().method_2871(p().method_5667()).standinSetLatency(75);
        assertEquals(List.of("Ping: 75 ms  ◐"), ping.lines(mc));
        TestGame.Drawn f = TestGame.hud(mc);
        assertTrue(f.shows("play.example.net") && f.shows("75 ms"), f.texts.toString());
    }

    @Test
    void pingMarkerFollowsTheLatencySteps() {
        PingHud ping = TestGame.module(PingHud.class);
        mc.standinJoinWorld(new class_642("Test", "play.example.net", class_642.class_8678.field_45611));
        var entry = mc.method_1562().method_2871(p().method_5667());
        // Before any latency is set the line shows a question mark.
        assertEquals("Ping: ?", ping.lines(mc).get(0), "no latency yet");
        entry.standinSetLatency(59);
        // 59 ms gets the full marker and 150 ms the empty one; with 75 ms showing the half marker
        // in the connection test, the step limits lie between 59 and 75 and between 75 and 150.
        assertEquals("Ping: 59 ms  ●", ping.lines(mc).get(0));
        entry.standinSetLatency(150);
        assertEquals("Ping: 150 ms  ○", ping.lines(mc).get(0));
    }

    @Test
    void clockShowsTheRealTimeIn12HourFormatWithSeconds() {
        ClockHud clock = TestGame.module(ClockHud.class);
        TestGame.set(clock, "seconds", true);
        TestGame.set(clock, "h12", true);
        // The hour has no leading zero and runs from 1 to 12, followed by minutes, seconds and AM
        // or PM.
        assertTrue(clock.lines(mc).get(0).matches("(1[0-2]|[1-9]):[0-5]\\d:[0-5]\\d (AM|PM)"), clock.lines(mc).get(0));
    }

    @Test
    void betterF3ShowsTheDefaultLinesAsSeparateWidgets() {
        BetterF3 f3 = TestGame.on(mc, ModuleManager.BETTER_F3);
        // Positions -0.5 and 17.25 floor to blocks -1 and 17, which are the texts checked below.
        p().method_5808(-0.5, -60, 17.25, 0, 0);
        mc.standinTick();
        for (F3Item item : f3.items()) {
            // With default settings every widget's enabled flag equals its kind's defOn, and the
            // kind's id names the failure.
            assertEquals(item.kind().defOn, item.enabled, item.kind().id);
        }
        TestGame.Drawn f = TestGame.hud(mc);
        assertTrue(f.shows("X: ") && f.texts.contains("-1") && f.texts.contains("17") && f.shows("FPS: "), f.texts.toString());
    }

    @Test
    void betterF3BlockFormatsCoordinatesFacingAndWorldTime() {
        BetterF3 f3 = TestGame.on(mc, ModuleManager.BETTER_F3);
        // Arrangement 1 draws everything as one block, which is why the first item's widget flag
        // is off at the end.
        TestGame.set(f3, "arrangement", 1);
        TestGame.set(f3, "coordformat", 2);
        TestGame.set(f3, "coordoneline", true);
        TestGame.set(f3, "feat.facing", true);
        TestGame.set(f3, "facing.eight", true);
        TestGame.set(f3, "feat.worldtime", true);
        p().method_5808(-0.5, -60, 17.25, -135, 0);
        mc.standinTick();
        ((class_638.class_5271) mc.field_1687.method_28104()).method_165(30500);
        TestGame.Drawn f = TestGame.hud(mc);
        // Format 2 prints each axis as its block followed by the exact position, all on one line
        // because coordoneline is set.
        assertTrue(f.shows("-1 (-0.50) / -60 (-60.00) / 17 (17.25)") && f.shows("XYZ: "), f.texts.toString());
        // Yaw -135 lies halfway between -90 (+X) and 180 (-Z), so the eight-way facing gives
        // Nordosten.
        assertTrue(f.shows("Nordosten (-Z +X)") && f.shows("12:30 (Tag 2)"), f.texts.toString());
        assertFalse(f3.items().get(0).enabled, "one block: no separate widgets");
    }

    @Test
    void portalCalcConvertsBetweenOverworldAndNetherCoordinates() {
        p().method_5808(-20.5, -60, 100, 0, 0);
        // From the overworld to the Nether the position is divided by 8 and floored: -20.5 / 8 =
        // -2.5625 gives -3, 100 / 8 = 12.5 gives 12, and y stays.
        assertEquals(List.of("Nether: -3 -60 12"), TestGame.module(PortalCalc.class).lines(mc));
        // A teleport with whole numbers puts the player at block centres 10.5 and -3.5, which
        // times 8 give the 84 and -28 asserted.
        mc.method_1562().method_45730("execute in minecraft:the_nether run tp @s 10 -60 -4");
        assertEquals(List.of("Oberwelt: 84 -60 -28"), TestGame.module(PortalCalc.class).lines(mc));
    }

    @Test
    void compassShowsHeadingAndDirection() {
        TestGame.on(mc, ModuleManager.COMPASS);
        p().method_5808(0.5, -60, 0.5, -90, 0);
        // Yaw -90 faces +X, shown as heading 90 with O.
        assertTrue(TestGame.hud(mc).shows("90° O"));
    }

    @Test
    void dayMoonCountsDaysMoonPhaseAndNightsWithoutSleep() {
        DayMoonHud day = TestGame.on(mc, TestGame.module(DayMoonHud.class));
        var props = (class_638.class_5271) mc.field_1687.method_28104();
        // A first tick records the starting day before time jumps ahead.
        mc.standinTick();
        for (int d = 1; d <= 3; d++) {
            // Each step moves one full day of 24000 ticks ahead, landing 100 ticks into the next
            // day, and a tick follows so the module sees every day change.
            props.method_165(d * 24000L + 100);
            mc.standinTick();
        }
        // After three steps the day index is 3, shown as Tag 4, and each night passed counts as
        // one without sleep.
        assertEquals(List.of("Tag 4", "◔ Abnehmende Sichel", "Ohne Schlaf: 3 Nächte"), day.lines(mc));
        // Three nights without sleep also bring up the sleep reminder.
        assertTrue(TestGame.hud(mc).shows("Zeit zu schlafen"));
    }

    @Test
    void dayJumpCountsAtMostFiveNights() {
        DayMoonHud day = TestGame.module(DayMoonHud.class);
        mc.standinTick();
        ((class_638.class_5271) mc.field_1687.method_28104()).method_165(10 * 24000L);
        mc.standinTick();
        assertEquals("Ohne Schlaf: 5 Nächte", day.lines(mc).get(2));
    }

    @Test
    void sessionStatsCountDistanceHeightAndDeathsButNotTeleports() {
        SessionStats s = TestGame.module(SessionStats.class);
        mc.standinTick();
        // Each move is followed by a tick, because distance is taken between consecutive ticks.
        p().method_5814(3.5, -60, 0.5);
        mc.standinTick();
        p().method_5814(3.5, -60, 4.5);
        mc.standinTick();
        // A jump of about 496 blocks within one tick is not counted, so the distance stays at the
        // 7 blocks of the small steps.
        p().method_5814(500, -60, 4.5);
        mc.standinTick();
        // The 20 damage counts one death; height stays -60 to -60 because every move kept y at
        // -60.
        p().standinDamage(20);
        TestGame.ticks(mc, 3);
        List<String> l = s.lines(mc);
        assertEquals(List.of("Strecke: 7 Blöcke", "Höhe: -60 bis -60", "Tode: 1"), l.subList(1, 4));
        // Play time is still under ten seconds, so only its last digit is left open.
        assertTrue(l.get(0).startsWith("Spielzeit: 0:00:0"));
    }

    @Test
    void sessionDistanceTurnsIntoKilometresWithADecimalComma() {
        SessionStats s = TestGame.module(SessionStats.class);
        mc.standinTick();
        for (int i = 1; i <= 60; i++) {
            // Sixty steps of 19 blocks make 1140 blocks, shown as 1,14 km with a decimal comma.
            p().method_5814(0.5 + i * 19, -60, 0.5);
            mc.standinTick();
        }
        assertEquals("Strecke: 1,14 km", s.lines(mc).get(1));
    }

    @Test
    void armorAndHandDurabilityShowWhatIsLeft() {
        ArmorStatus armor = TestGame.on(mc, ModuleManager.ARMOR);
        p().method_5673(class_1304.field_6174, damaged(new class_1799(class_1802.field_8058), 396));
        inv().method_5447(0, damaged(new class_1799(class_1802.field_8802), 203));
        mc.standinTick();
        // The equipped piece has 132 of 528 left after 396 damage, which percentage mode shows as
        // 25%; mode 1 shows the same as remaining over maximum.
        assertTrue(TestGame.hud(mc).shows("25%"));
        TestGame.set(armor, "mode", 1);
        assertTrue(TestGame.hud(mc).shows("132 / 528"));
        // The held item has 1358 left after 203 damage, so 1358 / 1561 = 86.99 % and the line
        // shows 86, rounded down.
        assertEquals(List.of("Haupthand: 86 % (1358)"), TestGame.module(HandDurability.class).lines(mc));
    }

    @Test
    void armorPieceWithAnyDurabilityLeftShowsAtLeastOnePercent() {
        TestGame.on(mc, ModuleManager.ARMOR);
        p().method_5673(class_1304.field_6169, damaged(new class_1799(class_1802.field_8805), 362));
        mc.standinTick();
        ArmorPiece head = ModuleManager.ARMOR.pieces().get(0);
        // Whatever small rest the 362 damage leaves, the widget must show 1% rather than 0%.
        assertTrue(TestGame.draw(mc, head).texts.contains("1%"), head.enabled + " " + TestGame.draw(mc, head).texts);
        // The second piece's slot is empty, so it must not be both enabled and drawing a
        // percentage.
        assertFalse(ModuleManager.ARMOR.pieces().get(1).enabled && TestGame.draw(mc, ModuleManager.ARMOR.pieces().get(1)).shows("%"),
                "an empty slot draws nothing");
    }

    @Test
    void armorWarnWarnsOncePerDipAndAgainAfterRepair() {
        TestGame.on(mc, TestGame.module(ArmorWarn.class));
        class_1799 boots = damaged(new class_1799(class_1802.field_8285), 369);
        p().method_5673(class_1304.field_6166, boots);
        TestGame.ticks(mc, 3);
        // 60 of 429 left is 13.98 %, shown as 13; three ticks below the limit still draw the
        // warning only once.
        assertEquals(1, TestGame.hud(mc).count("Stiefel: nur noch 13 % (60)"));
        // Full repair and new damage in separate ticks make a second dip, which warns again.
        boots.method_57379(class_9334.field_49629, 0);
        mc.standinTick();
        boots.method_57379(class_9334.field_49629, 369);
        mc.standinTick();
        assertEquals(2, TestGame.hud(mc).count("Stiefel: nur noch 13 % (60)"));
    }

    @Test
    void itemCounterCountsTotemsAndEveryKindOfArrow() {
        ItemCounter c = TestGame.module(ItemCounter.class);
        inv().method_5447(9, new class_1799(class_1802.field_8288));
        inv().method_5447(10, new class_1799(class_1802.field_8288));
        inv().method_5447(11, new class_1799(class_1802.field_8107, 5));
        inv().method_5447(12, new class_1799(class_1802.field_8236, 3));
        // The stacks in slots 9 and 10 count as two totems, and those in 11 and 12 add up to 5 + 3
        // = 8 arrows.
        assertEquals(List.of("Totems: 2", "Pfeile: 8"), c.lines(mc));
        TestGame.set(c, "zero", true);
        // With zero on, tracked items are listed even when none are carried.
        assertTrue(c.lines(mc).contains("Enderperlen: 0"));
    }

    @Test
    void bowChargeFillsWhileDrawingAndCountsArrows() throws InterruptedException {
        TestGame.on(mc, ModuleManager.BOW_CHARGE);
        TestGame.on(mc, TestGame.module(BowArrows.class));
        inv().method_5447(0, new class_1799(class_1802.field_8102));
        inv().method_5447(9, new class_1799(class_1802.field_8107, 5));
        // The use key stays held for 21 ticks, enough for the bow to count as fully drawn.
        mc.field_1690.field_1904.method_23481(true);
        TestGame.ticks(mc, 21);
        // The first draw starts the gauge easing; the second one, after the sleep, reads it at
        // full.
        TestGame.hud(mc);
        Thread.sleep(100); // the gauge eases towards the charge over a tenth of a second
        TestGame.Drawn f = TestGame.hud(mc);
        mc.field_1690.field_1904.method_23481(false);
        // A bare "5" is the arrow count drawn on the widget itself.
        assertTrue(f.shows("Voll") && f.shows("5 Pfeile") && f.texts.contains("5"), f.texts.toString());
        p().method_31549().field_7477 = true;
        // The flag set above is what the message calls creative, and with it the widget draws no
        // arrow count.
        assertFalse(TestGame.draw(mc, TestGame.module(BowArrows.class)).texts.contains("5"), "no arrow count in creative");
    }

    @Test
    void bowChargeShowsACrossbowLoadedAfterItsChargeTime() throws InterruptedException {
        TestGame.on(mc, ModuleManager.BOW_CHARGE);
        TestGame.command(mc, "give @s crossbow");
        TestGame.command(mc, "give @s arrow 5");
        mc.field_1690.field_1904.method_23481(true);
        // 26 ticks of holding load the crossbow, and one tick after release lets the module see it
        // loaded.
        TestGame.ticks(mc, 26);
        mc.field_1690.field_1904.method_23481(false);
        mc.standinTick();
        TestGame.hud(mc);
        Thread.sleep(100); // the gauge eases towards the charge over a tenth of a second
        TestGame.Drawn f = TestGame.hud(mc);
        assertTrue(f.shows("Geladen"), f.texts.toString());
    }

    @Test
    void potionHudListsEffectsByTimeLeftWithLevelUntilTheyRunOut() {
        TestGame.on(mc, ModuleManager.POTIONS);
        // Amplifier 1 is level II, hence "Blindness II"; darkness has no amplifier given and so no
        // level suffix.
        mc.method_1562().method_45730("effect give @s blindness 30 1");
        mc.method_1562().method_45730("effect give @s minecraft:darkness 5");
        List<String> t = TestGame.draw(mc, ModuleManager.POTIONS).texts;
        // The 5 s effect is listed before the 30 s one.
        assertTrue(t.indexOf("Darkness") >= 0 && t.indexOf("Darkness") < t.indexOf("Blindness II"), t.toString());
        assertTrue(t.contains("00:05") && t.contains("00:30"), t.toString());
        // 100 ticks are 5 seconds: darkness has run out, and blindness is down from 30 to 25 s.
        TestGame.ticks(mc, 100);
        t = TestGame.draw(mc, ModuleManager.POTIONS).texts;
        assertTrue(!t.contains("Darkness") && t.contains("Blindness II") && t.contains("00:25"), "darkness ran out: " + t);
    }

    @Test
    void potionHudHidesBeaconEffects() {
        // The fourth constructor argument is true here and false in the cleanup test; with it set
        // the potion widget draws nothing at all.
        p().method_6092(new class_1293(class_1294.field_5919, 600, 0, true, true, true));
        assertTrue(TestGame.draw(mc, TestGame.on(mc, ModuleManager.POTIONS)).texts.isEmpty());
    }

    @Test
    void hudCleanupHidesTheHeldItemNameTheEffectIconsAndTheTitle() {
        inv().method_5447(1, new class_1799(class_1802.field_8477, 3));
        inv().method_61496(1);
        p().method_6092(new class_1293(class_1294.field_5919, 600, 0, false, true, true));
        mc.field_1705.method_34004(class_2561.method_43470("Runde 2")); // as the server's title arrives
        mc.standinTick();
        TestGame.Drawn f = TestGame.hud(mc);
        // The pixel 13 from the right edge and 13 down is sampled before cleanup so the same spot
        // can be compared afterwards.
        int iconX = f.method_51421() - 13, icon = f.pixel(iconX, 13);
        assertTrue(f.has("Diamond") && f.has("Runde 2"), f.texts.toString());

        HudCleanup m = TestGame.on(mc, TestGame.module(HudCleanup.class));
        for (String part : List.of("feat.itemname", "feat.effects", "feat.title")) TestGame.set(m, part, true);
        f = TestGame.hud(mc);
        assertFalse(f.has("Diamond") || f.has("Runde 2"), f.texts.toString());
        assertNotEquals(icon, f.pixel(iconX, 13), "no effect icon at the top right");
    }

    @Test
    void saturationHudShowsHungerAndSaturation() {
        p().method_7344().method_7580(14);
        // Only the food level is set to 14; saturation is left unchanged here and prints as 5,0
        // with a decimal comma.
        assertEquals(List.of("Hunger: 14 · Sättigung: 5,0"), TestGame.module(SaturationHud.class).lines(mc));
    }

    @Test
    void inventoryPreviewShowsTheMainInventoryOnly() {
        InventoryHud hud = TestGame.on(mc, ModuleManager.INV_HUD);
        // Slot 20 is in storage and slot 0 in the hotbar; only the storage stack is drawn.
        inv().method_5447(20, new class_1799(class_1802.field_8477, 3));
        inv().method_5447(0, new class_1799(class_1802.field_8229));
        List<class_1799> items = TestGame.draw(mc, hud).items;
        assertEquals(1, items.size(), items.toString());
        assertTrue(items.get(0).method_31574(class_1802.field_8477));
    }

    @Test
    void inventoryPreviewOnlyWithItemsIgnoresTheHotbar() {
        InventoryHud hud = TestGame.on(mc, ModuleManager.INV_HUD);
        TestGame.set(hud, "only", true);
        TestGame.set(hud, "hotbar", true);
        inv().method_5447(0, new class_1799(class_1802.field_8229));
        // With "only" on, the preview draws nothing while storage is empty, even though the hotbar
        // is on and slot 0 holds an item.
        assertTrue(TestGame.draw(mc, hud).items.isEmpty());
        inv().method_5447(9, new class_1799(class_1802.field_8477));
        // Once storage holds a stack the hotbar row is drawn as well, so the slot 9 and slot 0
        // stacks make 2.
        assertEquals(2, TestGame.draw(mc, hud).items.size());
    }

    @Test
    void farmCounterShowsWhatCameIntoACollectionChestSinceItWasOpened() throws Exception {
        TestGame.on(mc, ModuleManager.FARM_COUNTER);
        class_2338 pos = new class_2338(2, -60, 0);
        TestGame.place(mc, "chest", pos);
        // The first fill of 10 paper starts the measurement instead of showing a gain.
        fillChest(pos, 10);
        Thread.sleep(450); // the chest is counted 400 ms after the click
        assertTrue(TestGame.frame(mc).has("Messung gestartet - öffne die Kiste später nochmal."));
        mc.field_1755.method_25419();

        fillChest(pos, 20); // the farm drops more into it
        mc.field_1755.method_25419();
        // As if the first count had been a minute ago.
        @SuppressWarnings("unchecked")
        Map<String, Record> snaps = (Map<String, Record>) TestGame.get(null, FarmCounter.class, "SNAPS");
        // Each snapshot record is rebuilt through its first declared constructor, keeping its
        // first component and moving its time one minute back, so the next count sees a
        // measurement one minute old.
        for (Map.Entry<String, Record> e : snaps.entrySet()) {
            Record old = e.getValue();
            var make = old.getClass().getDeclaredConstructors()[0];
            make.setAccessible(true);
            e.setValue((Record) make.newInstance(old.getClass().getRecordComponents()[0].getAccessor().invoke(old),
                    System.currentTimeMillis() - 60_000));
        }
        TestGame.useOn(mc, pos);
        Thread.sleep(450);
        TestGame.Drawn f = TestGame.frame(mc);
        // Only the 20 added since the first count appear as a gain.
        assertTrue(f.has("Seit 1 Min.:") && f.shows("+20 Paper"), f.texts.toString());
    }

    /** Gets that much paper, opens the chest and shift-clicks the paper into it. */
    private static void fillChest(class_2338 pos, int paper) {
        TestGame.command(mc, "give @s paper " + paper);
        TestGame.useOn(mc, pos);
        TestGame.shiftClick(mc, class_1802.field_8407);
    }

    @Test
    void pickupFeedShowsMergedGains() {
        PickupFeed feed = TestGame.on(mc, ModuleManager.PICKUPS);
        // 21 ticks let the feed settle after the join, so that the changes that follow count as
        // pickups.
        TestGame.ticks(mc, 21);
        inv().method_7394(new class_1799(class_1802.field_8229, 3));
        mc.standinTick();
        inv().method_7394(new class_1799(class_1802.field_8229, 2));
        mc.standinTick();
        TestGame.Drawn f = TestGame.draw(mc, feed);
        // Pickups of 3 and then 2 in consecutive ticks merge into one +5 line.
        assertTrue(f.texts.contains("+5") && f.texts.contains("Bread"), f.texts.toString());
    }

    @Test
    void pickupFeedSwallowsTheInventorySyncAfterJoiningAndShowsLossesOnlyWhenAsked() {
        PickupFeed feed = TestGame.on(mc, ModuleManager.PICKUPS);
        inv().method_5447(9, new class_1799(class_1802.field_8477, 4));
        TestGame.ticks(mc, 21);
        // A stack set before settling ends produces no entry.
        assertTrue(TestGame.draw(mc, feed).texts.isEmpty(), "what arrives while settling is no pickup");
        inv().method_5447(9, new class_1799(class_1802.field_8477, 3));
        mc.standinTick();
        // Going from 4 to 3 is a loss, hidden while losses are off.
        assertTrue(TestGame.draw(mc, feed).texts.isEmpty());
        TestGame.set(feed, "losses", true);
        inv().method_5447(9, new class_1799(class_1802.field_8477, 1));
        mc.standinTick();
        // With losses on, going from 3 to 1 shows as -2.
        assertTrue(TestGame.draw(mc, feed).texts.contains("-2"));
    }
}
