/*
 * Tests the world and navigation modules on one game joined lazily in freshWorld. Before each
 * test, freshWorld returns to the same world, puts the player at x 0.5, y -60, z 0.5 with yaw and
 * pitch 0, and switches five modules off. Each test then turns on only the module it checks,
 * places blocks with set or runs commands, ticks, and reads the drawn HUD texts, the toasts or the
 * tooltips. Tests that change shared state, such as the time of day or the itemtips setting, set
 * it back at their end.
 */
package de.soltazo.vexoclient.module;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.soltazo.vexoclient.TestGame;
import de.soltazo.vexoclient.map.MapStore;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1836;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2741;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_642;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** World and navigation: what the modules record, draw and add to tooltips around the player. */
class WorldTest {
    /**
     * One folder for the whole class, since the game stays up across tests.
     */
    @TempDir
    static Path game;
    static class_310 mc;

    @BeforeEach
    void freshWorld() {
        // Joining happens only before the first test; later tests reuse the game and only re-enter
        // the world.
        if (mc == null) mc = TestGame.joinWithoutKeys(game);
        mc.standinJoinWorld(null);
        mc.field_1724.method_5808(0.5, -60, 0.5, 0, 0);
        // Without this, a module switched on in one test would still draw in the next one and add
        // texts to its HUD checks.
        for (Class<? extends Module> c : List.of(Minimap.class, PingMarker.class, BuildHelper.class, MobSpawn.class, VillagerInfo.class)) {
            TestGame.module(c).enabled = false;
        }
    }

    @AfterAll
    static void stop() {
        TestGame.stop(mc);
    }

    static void set(int x, int y, int z, class_2248 block) {
        // Places the block's default state at the given spot, passing 3 as the flag value.
        mc.field_1687.method_8652(new class_2338(x, y, z), block.method_9564(), 3);
    }

    /** A command typed in chat, which the server runs. */
    static void command(String c) {
        mc.method_1562().method_45730(c);
    }

    @Test
    void theMinimapRecordsTheChunksAroundThePlayer() {
        TestGame.module(Minimap.class).enabled = true;
        TestGame.ticks(mc, 3); // the 3x3 chunks around go first, a few a tick
        // After three ticks, the spot (5, 9) must have a colour, while the chunk at (40, 40) must
        // have nothing stored.
        assertNotEquals(0, MapStore.color(5, 9), "explored");
        assertTrue(MapStore.chunk(40, 40) == null, "far away stays unknown");
    }

    @Test
    void aFriendsPingShowsNameAndDistanceUntilItExpires() {
        TestGame.module(PingMarker.class).enabled = true;
        // Example: a ping at (0.5, -60, 8.5) is 8 blocks along z from the player at z 0.5, which
        // is shown as 8 m.
        PingMarker.remote("Max", 0.5, -60, 8.5, 3); // what the relay's friend updates hand over
        assertTrue(TestGame.hud(mc).has("Max  ·  8 m"));
        // The same ping sent again with 16 as the last argument must leave no drawn text that
        // starts with Max.
        PingMarker.remote("Max", 0.5, -60, 9.5, 16);
        assertFalse(TestGame.hud(mc).texts.stream().anyMatch(t -> t.startsWith("Max")), "15 s are over");
    }

    @Test
    void buildHelperShowsTheBlockLightOfSpotsAround() {
        BuildHelper m = TestGame.module(BuildHelper.class);
        m.enabled = true;
        set(3, -60, 3, class_2246.field_10336);
        TestGame.ticks(mc, 10);
        List<String> dark = TestGame.hud(mc).texts;
        // By default only spots with light 0 are shown. The block placed at (3, -60, 3) makes 13
        // appear only once onlydark is false.
        assertTrue(dark.contains("0") && !dark.contains("13"), "only dark spots by default");
        TestGame.set(m, "onlydark", false);
        TestGame.ticks(mc, 10);
        assertTrue(TestGame.hud(mc).has("13"), "next to the torch");
    }

    @Test
    void mobSpawnSaysWhetherMonstersCanSpawnWhereYouStand() {
        TestGame.module(MobSpawn.class).enabled = true;
        TestGame.ticks(mc, 10);
        assertTrue(TestGame.hud(mc).has("Hier: nur nachts Monster"), "open sky by day");
        ((class_638.class_5271) mc.field_1687.method_28104()).method_165(18000);
        // The world time was just moved to 18000, so the same spot must now report that monsters
        // can spawn.
        TestGame.ticks(mc, 10);
        assertTrue(TestGame.hud(mc).has("Hier: Monster können JETZT spawnen"));
        set(1, -60, 0, class_2246.field_10336);
        // A block placed one step away must make the spot count as safe with light 13.
        TestGame.ticks(mc, 10);
        assertTrue(TestGame.hud(mc).has("Hier: sicher (Licht 13)"));
        ((class_638.class_5271) mc.field_1687.method_28104()).method_165(1000);
    }

    @Test
    void villagerInfoNamesTheJobAndMarksFreeWorkstations() {
        TestGame.module(VillagerInfo.class).enabled = true;
        // One villager and two lecterns: one right next to it, one farther off at (-3, -60, 10).
        // The HUD must show one lectern label plain and one marked free.
        command("summon villager 2.5 -60 6.5");
        command("setblock 3 -60 7 lectern");
        command("setblock -3 -60 10 minecraft:lectern[facing=east]");
        TestGame.ticks(mc, 2);
        List<String> hud = TestGame.hud(mc).texts;
        // The joined HUD texts serve as the failure message, so a failing run shows everything
        // that was drawn.
        assertTrue(hud.contains("Bibliothekar · Lv 1"), String.join("|", hud));
        assertTrue(hud.contains("Lesepult") && hud.contains("Lesepult · frei"));
    }

    @Test
    void worldMemoriesKeepTheFirstVisitToTheNetherAndTheFirstDiamond() {
        // The test runs under its own server entry; the first diamond and the first nether visit
        // are both brought about by commands.
        mc.standinJoinWorld(new class_642("Erinnerungen", "erinnerungen.example", class_642.class_8678.field_45611));
        command("give @s diamond");
        command("execute in minecraft:the_nether run tp @s 3 -60 -4");
        TestGame.ticks(mc, 10);
        assertTrue(TestGame.toast("Erinnerung: Erster Diamant"), TestGame.toasts().toString());
        assertTrue(TestGame.toast("Erinnerung: Erstes Mal im Nether · 3 -60 -4"), TestGame.toasts().toString());
        TestGame.clearToasts();
        // Leaving and entering the nether again must bring no toast matching Erinnerung.
        command("execute in minecraft:overworld run tp @s 0 -60 0");
        command("execute in minecraft:the_nether run tp @s 3 -60 -4");
        TestGame.ticks(mc, 10);
        assertFalse(TestGame.toast("Erinnerung"), "once per world");
    }

    @Test
    void theRedstoneInfoboxShowsTheSignalOfTheTargetedWire() throws InterruptedException {
        // A wire block, with the property set to 7, is placed two blocks along z in front of the
        // player.
        mc.field_1687.method_8652(new class_2338(0, -60, 2), class_2246.field_10091.method_9564().method_11657(class_2741.field_12511, 7), 3);
        // Pitch 38.5 tilts the view down toward that block from the start spot.
        mc.field_1724.method_5808(0.5, -60, 0.5, 0, 38.5f);
        TestGame.ticks(mc, 3);
        Thread.sleep(60); // the box's lines are read at most every 50 ms
        List<String> hud = TestGame.hud(mc).texts;
        assertTrue(hud.contains("Redstone Wire") && hud.contains("Signalstaerke") && hud.contains("7/15"), String.join("|", hud));
    }

    @Test
    void redstoneItemsTellTheirPulseInTheTooltip() {
        RedstoneToolTip m = TestGame.module(RedstoneToolTip.class);
        // Tooltips are built directly through tooltip(), without drawing a frame.
        assertTrue(tooltip(class_1802.field_8781).contains("Aktivierungsdauer: 1 s (10 Redstone-Ticks)"));
        assertTrue(tooltip(class_1802.field_8619).contains("Verzoegerung: 1-4 Redstone-Ticks (Rechtsklick +1)"));
        TestGame.set(m, "itemtips", false);
        // With itemtips off, only the item name is left. The setting is turned back on afterwards,
        // so later tests see it on.
        assertEquals(List.of("Stone Button"), tooltip(class_1802.field_8781));
        TestGame.set(m, "itemtips", true);
    }

    static List<String> tooltip(class_1792 item) {
        // Builds a stack of the item and maps each tooltip line to its plain text.
        return new class_1799(item).method_7950(new class_1792.class_9635() { }, mc.field_1724, class_1836.field_41070)
                .stream().map(class_2561::getString).toList();
    }

    @Test
    void digWarningStopsDiggingNextToLavaOnceAndReportsHoles() {
        set(0, -59, 2, class_2246.field_10340);
        set(0, -59, 3, class_2246.field_10164);
        // The second block sits behind the first along z. One tick with this key held must raise
        // the lava toast and release the key.
        mc.field_1690.field_1886.method_23481(true);
        mc.standinTick();
        assertTrue(TestGame.toasts().contains("Vorsicht beim Graben: Lava direkt dahinter - nicht weitergraben!"));
        assertFalse(mc.field_1690.field_1886.method_1434(), "digging stopped");
        // The warning comes only once: pressing again and ticking keeps the key held.
        mc.field_1690.field_1886.method_23481(true);
        mc.standinTick();
        assertTrue(mc.field_1690.field_1886.method_1434(), "a second try goes through");

        set(0, -57, 0, class_2246.field_10340); // standing on a pillar, 3 blocks above the ground
        // The player is placed on top of the pillar block at y -57 and looks straight down with
        // pitch 90.
        mc.field_1724.method_5808(0.5, -56, 0.5, 0, 90);
        mc.standinTick();
        // The key is let go after the check tick, so later tests start without it held.
        mc.field_1690.field_1886.method_23481(false);
        assertTrue(TestGame.toasts().contains("Vorsicht beim Graben: Loch unter dir: 3 Blöcke tief"));
    }
}
