/*
 * Checks the jobs the bootstrap does itself: that the client commands are registered, that a
 * waypoint shared in chat can be added through its button command, that the tick loop switches off
 * a failing module, and how Safe counts, pauses and logs failures. One game is joined in the
 * static temp directory before all tests and stopped after them. No reset runs in between, so the
 * tests share the toast list, Safe's counters, the module list and the error log.
 */
package de.soltazo.vexoclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.soltazo.vexoclient.module.FeatureModule;
import de.soltazo.vexoclient.module.Module;
import de.soltazo.vexoclient.module.ModuleManager;
import de.soltazo.vexoclient.module.Waypoints;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.minecraft.class_310;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The bootstrap's own jobs: client commands, chat waypoints, the tick loop's guard and Safe. */
class CoreJobsTest {

    /**
     * Static so that one game directory serves every test; both
     * fiveFailuresSwitchAStepOffAndWriteTheErrorLog and fullErrorLogIsMovedAsideBeforeTheNextEntry
     * work on config/vexoclient-fehler.log in it.
     */
    @TempDir
    static Path game;
    private static class_310 mc;

    @BeforeAll
    static void start() {
        mc = TestGame.join(game);
    }

    @AfterAll
    static void clear() {
        TestGame.stop(mc);
    }

    @Test
    void bootstrapRegistersTheClientCommands() {
        var root = ClientCommandManager.getActiveDispatcher().getRoot();
        // The assert message is the command name, so a failure names the missing command.
        for (String c : List.of("vexowp", "blockuser", "replay", "chatsuche")) assertNotNull(root.getChild(c), c);
    }

    @Test
    void waypointSharedInChatIsAddedByItsButtonCommand() {
        // ChatHudMixin hands every incoming line to fromChat, and its button runs /vexowp add <id>.
        Waypoints.fromChat("<Alex> [Wegpunkt] Basis: X 10 Y 64 Z -5 (Oberwelt)");
        // fromChat leaves the id of the line it recognised here, and the assert below requires it
        // to be non-negative before the button command is tried.
        int id = Waypoints.lastChatId;
        assertTrue(id >= 0);
        // Runs the text as a typed command, as TestGame.command does, so the add goes through the
        // registered vexowp command tree.
        mc.method_1562().method_45730("vexowp add " + id);
        assertTrue(Waypoints.LIST.stream().anyMatch(w -> w.name.equals("Basis") && w.x == 10 && w.z == -5));
        assertTrue(TestGame.toast("Wegpunkt hinzugefügt: Basis"));

        // The same id a second time must not add a copy; the command answers with the "already on
        // your map" toast instead.
        mc.method_1562().method_45730("vexowp add " + id);
        assertTrue(TestGame.toast("Wegpunkt: Basis ist schon auf deiner Karte."), "a second click adds no copy");
    }

    @Test
    void negativeWaypointIdIsRejectedByTheCommand() {
        mc.method_1562().method_45730("vexowp add -1");
        assertFalse(TestGame.toast("Wegpunkt: Nicht mehr verfügbar."), "Brigadier stops the command before it runs");
        // 999 parses as an argument but no shared waypoint has that id, so the command body itself
        // reports that it is no longer available.
        mc.method_1562().method_45730("vexowp add 999");
        assertTrue(TestGame.toast("Wegpunkt: Nicht mehr verfügbar."));
    }

    /** A module whose tick fails while it is on. */
    static final class Broken extends FeatureModule {
        Broken() {
            super("kaputt", "Kaputt");
        }

        @Override
        public void tick(class_310 mc) {
            // Throws only while enabled, so once the loop has switched it off the next tick
            // passes; the second standinTick relies on that.
            if (enabled) throw new IllegalStateException("kaputt");
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void tickLoopSwitchesOffAFailingModuleAndSaysSo() throws ReflectiveOperationException {
        Broken broken = new Broken();
        // ALL is private, so it is reached by reflection and the module is added to it, where the
        // test expects the tick loop to find it. The module stays in that list after this test.
        Field all = ModuleManager.class.getDeclaredField("ALL");
        all.setAccessible(true);
        ((List<Module>) all.get(null)).add(broken);
        broken.enabled = true;
        mc.standinTick();
        assertFalse(broken.enabled);
        assertTrue(TestGame.toast("Kaputt ausgeschaltet"));
        mc.standinTick();
        // The Safe key is "Modul " followed by the module's name, so a single failure switches off
        // only the module and leaves this key running.
        assertFalse(Safe.disabled("Modul Kaputt"), "one failure is no reason to stop it for the session");
    }

    @Test
    void fiveFailuresSwitchAStepOffAndWriteTheErrorLog() throws IOException {
        AtomicInteger runs = new AtomicInteger();
        Runnable fails = () -> {
            runs.incrementAndGet();
            throw new IllegalStateException("Test-Fehler");
        };
        // Four failures leave the step running. The fifth, on the next line, switches it off, so
        // the call after it is skipped and runs stays at 5.
        for (int i = 0; i < 4; i++) Safe.run("de.soltazo.vexoclient.test.Probe.tick", fails);
        assertFalse(Safe.disabled("de.soltazo.vexoclient.test.Probe.tick"));
        Safe.run("de.soltazo.vexoclient.test.Probe.tick", fails);
        Safe.run("de.soltazo.vexoclient.test.Probe.tick", fails);
        assertEquals(5, runs.get(), "after the switch-off the step no longer runs");
        assertTrue(TestGame.toasts().contains("Funktion pausiert: Probe hatte einen Fehler und ist bis zum Neustart aus. "
                + "Das Spiel läuft normal weiter."));

        String log = Files.readString(game.resolve("config/vexoclient-fehler.log"));
        // Splitting with limit -1 keeps trailing empty pieces, so the number of pieces minus one
        // is the number of occurrences even when the log ends with the name; two occurrences give
        // three pieces. Entries under other names do not count.
        assertEquals(2, log.split("VexoClient de.soltazo.vexoclient.test.Probe.tick", -1).length - 1,
                "the first failure and the switch-off are written, not every failure");
        assertTrue(log.contains("Probe.tick ABGESCHALTET\njava.lang.IllegalStateException: Test-Fehler"));
    }

    @Test
    void fullErrorLogIsMovedAsideBeforeTheNextEntry() throws IOException {
        Path log = game.resolve("config/vexoclient-fehler.log");
        Files.createDirectories(log.getParent());
        // A 300 KiB log (307200 'x' bytes) must count as full: Safe.failed moves it to
        // vexoclient-fehler.alt.log unchanged, as the size check shows, and starts a new log whose
        // first entry begins with "[".
        Files.writeString(log, "x".repeat(300 * 1024));
        Safe.failed("Rotation", new IllegalStateException("neu"));
        assertEquals(300 * 1024, Files.size(game.resolve("config/vexoclient-fehler.alt.log")));
        assertTrue(Files.readString(log).startsWith("["));
    }
}
