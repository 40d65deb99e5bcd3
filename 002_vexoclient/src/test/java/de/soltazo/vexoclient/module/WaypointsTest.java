/*
 * Checks the Waypoints module on a game joined lazily through mc(). Before joining, mc() writes a
 * waypoints file for the single-player world, and after joining it enables the module. All tests
 * share that one game and the static state of Waypoints, so points added in one test stay visible
 * to the next, and the assertions look up points by name or position. Chat lines go straight to
 * fromChat, and the chat command is sent through method_45730.
 */
package de.soltazo.vexoclient.module;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.soltazo.vexoclient.TestGame;
import de.soltazo.vexoclient.config.VexoPaths;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_310;
import net.minecraft.class_642;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Waypoints: set, listed per world, saved; shared in chat and taken over; death points; arriving. */
class WaypointsTest {
    /**
     * Shared by all tests; mc() writes the saved file into it before the game starts.
     */
    @TempDir
    static Path game;
    static class_310 mc;

    static class_310 mc() throws IOException {
        // Every test calls this. Only the first call prepares the file and joins; later calls
        // return the same game.
        if (mc != null) return mc;
        // A saved file with one good point and one without coordinates.
        Files.createDirectories(game.resolve("config"));
        // The file has to be in place before joining, so its points are loaded under the world key
        // sp:Neue Welt.
        Files.writeString(game.resolve("config/waypoints.json"),
                "{\"sp:Neue Welt\":[{\"name\":\"Haus\",\"x\":5,\"y\":-60,\"z\":7},{\"name\":\"kaputt\",\"y\":3}]}");
        mc = TestGame.joinWithoutKeys(game);
        // The module is switched on by setting its field, then one tick passes before the tests
        // read the list.
        Waypoints.get().enabled = true;
        mc.standinTick();
        return mc;
    }

    /** Stopping saves and waits for the map's background writes, so the temp dir can go. */
    @AfterAll
    static void stop() {
        TestGame.stop(mc);
    }

    @Test
    void savedPointsLoadPerWorldAndNewOnesAreSavedUnderThatWorld() throws IOException {
        class_310 mc = mc();
        assertEquals("Haus", Waypoints.LIST.get(0).name);
        assertTrue(Waypoints.LIST.stream().noneMatch(p -> p.name.equals("kaputt")), "a point without coordinates is skipped");

        mc.field_1724.method_5814(-0.5, -60, 10.2);
        Waypoints.Wp w = Waypoints.addHere(mc);
        // Example: x -0.5 floors to -1, where a cast would give 0; z 10.2 gives 10.
        assertEquals("-1 10", w.x + " " + w.z, "floored, not cut towards 0");
        assertTrue(Files.readString(VexoPaths.file("waypoints.json")).contains("\"" + w.name + "\""));

        // The address has spaces and capitals; the world key comes out trimmed, lower-cased and
        // prefixed with mp:.
        mc.standinJoinWorld(new class_642("Server", " Play.Example.NET ", class_642.class_8678.field_45611));
        mc.standinTick();
        assertEquals("mp:play.example.net", Waypoints.worldKey(mc));
        assertTrue(Waypoints.LIST.isEmpty(), "another world has its own points");
        // Joining null goes back to the first world, whose list must again hold the point just
        // added.
        mc.standinJoinWorld(null);
        mc.standinTick();
        assertTrue(Waypoints.LIST.stream().anyMatch(p -> p.name.equals(w.name) && p.x == -1), "back in the world, its points return");
    }

    @Test
    void aPointSharedInChatIsAddedByTheChatCommand() throws IOException {
        class_310 mc = mc();
        // What the chat mixin hands the module for each incoming line.
        Waypoints.fromChat("<Max> [Wegpunkt] Basis: X 100 Y 64 Z -20 (Nether)");
        // The id of the last chat line that carried a point; the add command refers to it.
        int id = Waypoints.lastChatId;
        assertTrue(TestGame.toasts().contains("Wegpunkt im Chat: Basis: Im Chat auf „+ Hinzufügen“ klicken."));

        // The command is sent as if typed. Afterwards the new point is last in the list, and
        // RECEIVED holds nothing anymore.
        mc.method_1562().method_45730("vexowp add " + id);
        Waypoints.Wp w = Waypoints.LIST.get(Waypoints.LIST.size() - 1);
        // (Nether) in the line becomes the dimension id minecraft:the_nether.
        assertEquals("Basis 100 64 -20 minecraft:the_nether", w.name + " " + w.x + " " + w.y + " " + w.z + " " + w.dim);
        assertTrue(Waypoints.RECEIVED.isEmpty());

        // Adding the same id again, and adding an id that was never handed out, each end in their
        // own toast instead of a new point.
        mc.method_1562().method_45730("vexowp add " + id);
        assertTrue(TestGame.toasts().contains("Wegpunkt: Basis ist schon auf deiner Karte."));
        mc.method_1562().method_45730("vexowp add 999");
        assertTrue(TestGame.toasts().contains("Wegpunkt: Nicht mehr verfügbar."));
        Waypoints.fromChat("kein Wegpunkt hier");
        assertEquals(-1, Waypoints.lastChatId, "a plain line gets no add button");
    }

    @Test
    void foreignMapCodesAreRewrittenAndTakenOverWhenAutoIsOn() throws IOException {
        class_310 mc = mc();
        String code = "[Tom] xaero-waypoint:Farm:F:10:~:-5:12:false:0:Internal-the-nether-waypoints";
        // With ~ as the height, the rewritten line carries -60, the y the player stands at.
        assertEquals("[Tom] [Wegpunkt] Farm: X 10 Y -60 Z -5 (Nether)", Waypoints.rewriteForeign(code),
                "\"~\" takes the player's height");
        Waypoints.Wp w = Waypoints.parseForeign(code);
        assertEquals(0xFFFF5555, w.color, "colour 12 is red");
        assertEquals("[Tom]", w.from, "what came before the code names the sender");
        // A line with no name before the coordinates is not parsed as a point.
        assertNull(Waypoints.parse("[Wegpunkt] X 1 Y 2 Z 3"));

        // autoForeign is static, so the finally block turns it off again even if fromChat throws.
        Waypoints.autoForeign = true;
        try {
            Waypoints.fromChat(code.replace("Farm", "Auto"));
        } finally {
            Waypoints.autoForeign = false;
        }
        assertTrue(Waypoints.LIST.stream().anyMatch(p -> p.name.equals("Auto") && p.dim.equals("minecraft:the_nether")));
    }

    @Test
    void dyingSetsADeathPointAndOnlyTheNewestAreKept() throws IOException {
        class_310 mc = mc();
        // With deaths set to 1, two deaths must leave exactly one death point.
        TestGame.set(Waypoints.get(), "deaths", 1);
        for (int i = 0; i < 2; i++) {
            // Each pass dies one block further along z, so the kept point shows which death it
            // came from: 3.5 + 1 floors to 4.
            mc.field_1724.method_5814(3.5, -60, 3.5 + i);
            mc.field_1724.method_6033(0);
            mc.standinTick();
            mc.field_1724.method_7331();
            mc.standinTick();
        }
        var deaths = Waypoints.LIST.stream().filter(p -> p.death).toList();
        assertEquals(1, deaths.size());
        assertEquals(4, deaths.get(0).z, "the newest death point stays");
        assertTrue(deaths.get(0).name.startsWith("Tod "));
    }

    @Test
    void reachingTheTargetEndsTheWay() throws IOException {
        class_310 mc = mc();
        // setTarget takes x, y and z; a tick alone, with the player far away, must not clear it.
        Waypoints.setTarget(mc, 40, 70, 0);
        mc.standinTick();
        assertEquals(40, Waypoints.target.x, "still 40 blocks away");
        // Example: target (40, 70, 0) and player (38, -60, 1) are 2 and 1 blocks apart sideways,
        // about 2.24 in all, while 130 blocks apart in height.
        mc.field_1724.method_5814(38, -60, 1);
        mc.standinTick();
        assertNull(Waypoints.target);
        assertTrue(TestGame.toasts().contains("Ziel erreicht: Ziel"), "height doesn't count, 3 blocks away is there");
    }
}
